/*
 * Reads and writes flash cards through the inherited mDb, selecting by project and topic. The
 * private query and count are the shared paths. List methods add conditions to PROJECT_TOPIC and
 * map each row to a Question in _id order. Count methods run select count(*) with the same
 * filters. The two Cursor-returning methods group counts per topic and leave closing the cursor to
 * the caller. Updates and deletes bind every id as text.
 */
package com.zenrono.flashlib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.flashlib.data.QUES_FAV;
import com.zenrono.flashlib.data.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * The flash cards in the "questions" table: question_type holds the project id, question_topicid
 * the topic, question_seen and question_favourite are 0 or 1.
 */
public class QuestionDAO extends FlashLibDAO {

	private static final String TABLE = "questions";
	/**
	 * Every variant appends " and ..." after this, so its two placeholders always come first and
	 * match args(projectId, topicId).
	 */
	private static final String PROJECT_TOPIC = "question_type = ? and question_topicid = ?";

	public QuestionDAO(Context ctx) {
		super(ctx);
	}

	public long insert(Question question) {
		ContentValues values = new ContentValues();
		values.put("question_id", question.getqId());
		values.put("question_story", question.getQuestionStory());
		values.put("question_review", question.getReview());
		values.put("question_answer", question.getAnswer());
		values.put("question_type", question.getProjectId());
		values.put("question_seen", question.getIsQuestionSeen());
		values.put("question_template", question.getQuestionTemplate());
		values.put("answer_template", question.getAnswerTemplate());
		values.put("question_topicid", question.getTopicId());
		// TRUE is stored as 1 and anything else as 0; query maps the column back the same way.
		values.put("question_favourite", question.getQuestionFavorite() == QUES_FAV.TRUE ? 1 : 0);
		values.put("question_company", question.getCompany());
		return mDb.insert(TABLE, null, values);
	}

	public List<Question> getQuestionsByProject(int projectId, int topicId) {
		return query(PROJECT_TOPIC, args(projectId, topicId));
	}

	public List<Question> getFavouriteQuestion(int projectId, int topicId) {
		return query(PROJECT_TOPIC + " and question_favourite = 1", args(projectId, topicId));
	}

	/** The cards of the project and topic not seen yet. */
	public List<Question> getUnknownQuestionsByProject(int projectId, int topicId) {
		// Without the null test, rows whose question_seen is null would be left out, because
		// comparing null with 0 is not true in SQL.
		return query(PROJECT_TOPIC + " and (question_seen is null or question_seen = 0)", args(projectId, topicId));
	}

	/** The stored record of the question's project, topic and question id, or null. */
	public Question getQuestion(Question question) {
		// The project id is turned into decimal text and the topic and question ids are passed as
		// stored. If several rows match, the one with the lowest _id is returned.
		List<Question> found = query(PROJECT_TOPIC + " and question_id = ?",
				new String[] { "" + question.getProjectId(), question.getTopicId(), question.getqId() });
		return found.isEmpty() ? null : found.get(0);
	}

	public List<String> getQuestionIdForProject(int projectId, int topicId) {
		List<String> ids = new ArrayList<String>();
		// Only question_id is selected, so column 0 is that id.
		Cursor cursor = mDb.query(TABLE, new String[] { "question_id" }, PROJECT_TOPIC, args(projectId, topicId), null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				ids.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return ids;
	}

	public Integer getQuestionsCountByProject(int projectId, int topicId) {
		return count(PROJECT_TOPIC, args(projectId, topicId));
	}

	public Integer getFavQuestionsCountByProject(int projectId, int topicId) {
		return count(PROJECT_TOPIC + " and question_favourite = 1", args(projectId, topicId));
	}

	/**
	 * Only rows with exactly 1 are counted, so a null value counts as unseen, as in
	 * getUnknownQuestionsByProject.
	 */
	public Integer getSeenQuestionsCountByProject(int projectId, int topicId) {
		return count(PROJECT_TOPIC + " and question_seen = 1", args(projectId, topicId));
	}

	/** Rows of (topic id, card count) for the project. */
	public Cursor getQuestionsCountByProject(int projectId) {
		// Returns an open cursor that the caller must close. Column 0 is the topic id and column 1
		// its count. A topic with no cards has no row at all rather than a zero.
		return mDb.rawQuery("select question_topicid, count(*) from questions where question_type = ? group by question_topicid",
				new String[] { "" + projectId });
	}

	/** Rows of (topic id, seen card count) for the project. */
	public Cursor getSeenQuestionsCountByProject(int projectId) {
		// A topic with no seen card has no row, so a caller pairing this with
		// getQuestionsCountByProject(int) must treat a missing topic as 0 seen.
		return mDb.rawQuery("select question_topicid, count(*) from questions where question_type = ? and question_seen = 1 group by question_topicid",
				new String[] { "" + projectId });
	}

	public void markQuestionSeen(int projectId, int topicId, int questionId) {
		ContentValues values = new ContentValues();
		values.put("question_seen", 1);
		// The int questionId is converted to decimal text for binding, like the project and topic
		// ids.
		mDb.update(TABLE, values, PROJECT_TOPIC + " and question_id = ?", new String[] { "" + projectId, "" + topicId, "" + questionId });
	}

	public void markFavourite(Question question, QUES_FAV fav) {
		ContentValues values = new ContentValues();
		// Writing 0 for FALSE clears the mark, so this one method both sets and unsets it.
		values.put("question_favourite", fav == QUES_FAV.TRUE ? 1 : 0);
		mDb.update(TABLE, values, PROJECT_TOPIC + " and question_id = ?",
				new String[] { "" + question.getProjectId(), question.getTopicId(), question.getqId() });
	}

	/**
	 * Runs one delete per id within the project. The topic is not part of the filter, so an id is
	 * removed from every topic of the project. An empty list deletes nothing.
	 */
	public void delete(List<String> questionIds, int projectId) {
		for (String questionId : questionIds) {
			mDb.delete(TABLE, "question_type = ? and question_id = ?", new String[] { "" + projectId, questionId });
		}
	}

	public void delete(int projectId) {
		// Removes every card of the project, across all of its topics.
		mDb.delete(TABLE, "question_type = ?", new String[] { "" + projectId });
	}

	private static String[] args(int projectId, int topicId) {
		// Converts both ints to decimal strings, since selection arguments are bound as text.
		return new String[] { "" + projectId, "" + topicId };
	}

	private Integer count(String where, String[] args) {
		Cursor cursor = mDb.rawQuery("select count(*) from questions where " + where, args);
		try {
			// count(*) returns one row. The 0 branch only matters if the cursor has no row.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	private List<Question> query(String where, String[] args) {
		List<Question> questions = new ArrayList<Question>();
		// Ordering by _id gives the cards in insertion order.
		Cursor cursor = mDb.query(TABLE, null, where, args, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				Question question = new Question();
				question.setqId(cursor.getString(cursor.getColumnIndexOrThrow("question_id")));
				question.setQuestionStory(cursor.getString(cursor.getColumnIndexOrThrow("question_story")));
				question.setReview(cursor.getString(cursor.getColumnIndexOrThrow("question_review")));
				question.setAnswer(cursor.getString(cursor.getColumnIndexOrThrow("question_answer")));
				question.setProjectId(cursor.getInt(cursor.getColumnIndexOrThrow("question_type")));
				question.setIsQuestionSeen(cursor.getInt(cursor.getColumnIndexOrThrow("question_seen")));
				question.setQuestionTemplate(cursor.getString(cursor.getColumnIndexOrThrow("question_template")));
				question.setAnswerTemplate(cursor.getString(cursor.getColumnIndexOrThrow("answer_template")));
				question.setTopicId(cursor.getString(cursor.getColumnIndexOrThrow("question_topicid")));
				// Any stored value other than 1 maps to FALSE.
				question.setQuestionFavorite(cursor.getInt(cursor.getColumnIndexOrThrow("question_favourite")) == 1 ? QUES_FAV.TRUE : QUES_FAV.FALSE);
				question.setCompany(cursor.getString(cursor.getColumnIndexOrThrow("question_company")));
				questions.add(question);
			}
		} finally {
			cursor.close();
		}
		return questions;
	}
}
