/*
 * Stores and reads the user's flash-card responses in the response table through the inherited mDb
 * handle. Every read goes through query, which turns each row's five columns into a Response. The
 * two filter methods work on responses that are already loaded: each one keeps a response only if
 * its matching row in the questions table also meets an extra SQL condition. Deletes remove either
 * every response of a project or only those for the given question ids.
 */
package com.zenrono.flashlib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.flashlib.data.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The user's responses to flash cards, in the "response" table.
 */
public class ResponseDAO extends FlashLibDAO {

	private static final String TABLE = "response";

	public ResponseDAO(Context ctx) {
		super(ctx);
	}

	/**
	 * Only these five fields are written, and each goes to its own column. The method returns
	 * whatever the inherited handle's insert returns.
	 */
	public long insert(Response response) {
		ContentValues values = new ContentValues();
		values.put("response_user_id", response.getUserId());
		values.put("response_question_id", response.getQuestionId());
		values.put("response_type", response.getType());
		values.put("project_id", response.getProjectId());
		values.put("topic_id", response.getTopicId());
		return mDb.insert(TABLE, null, values);
	}

	/** The response to the question in the project, or null. */
	public Response getResonseForProjectQuestion(int projectId, String questionId) {
		// If several rows match, the method returns the first one the query gives back, because
		// the SQL has no ORDER BY. If no row matches, it returns null rather than throwing.
		List<Response> found = query("select * from response where project_id = ? and response_question_id = ?",
				new String[] { "" + projectId, questionId });
		return found.isEmpty() ? null : found.get(0);
	}

	public List<Response> getAllResonseForProject(int projectId, int topicId) {
		return query("select * from response where project_id = ? and topic_id = ?", new String[] { "" + projectId, "" + topicId });
	}

	public List<Response> getAllResonses() {
		return query("select * from response", null);
	}

	/**
	 * Runs one delete for each question id. An empty list deletes nothing.
	 */
	public void delete(List<String> questionIds, int projectId) {
		for (String questionId : questionIds) {
			mDb.delete(TABLE, "project_id = ? and response_question_id = ?", new String[] { "" + projectId, questionId });
		}
	}

	public void delete(int projectId) {
		mDb.delete(TABLE, "project_id = ?", new String[] { "" + projectId });
	}

	/** Those of the given responses whose card is marked for revision. */
	public List<Response> getFavouriteResponses(Map<Integer, Response> responses) {
		return filter(responses, "question_favourite = 1");
	}

	/** Those of the given responses whose card is marked for revision and not seen yet. */
	public List<Response> getUnknownFavouriteResponses(Map<Integer, Response> responses) {
		return filter(responses, "question_favourite = 1 and (question_seen is null or question_seen = 0)");
	}

	/**
	 * Runs one count query for each value in the map; the map keys are not used. The condition is
	 * added after the final "and", so it must be a valid SQL boolean expression on the questions
	 * table. The result keeps the iteration order of responses.values(), and an empty map gives an
	 * empty list.
	 */
	private List<Response> filter(Map<Integer, Response> responses, String condition) {
		List<Response> result = new ArrayList<Response>();
		for (Response response : responses.values()) {
			// The response's project id is bound to question_type, its topic id to
			// question_topicid and its question id to question_id.
			Cursor cursor = mDb.rawQuery("select count(*) from questions where question_type = ? and question_topicid = ? and question_id = ? and "
					+ condition, new String[] { "" + response.getProjectId(), "" + response.getTopicId(), response.getQuestionId() });
			try {
				// A response is kept only when at least one matching question row meets the
				// condition.
				if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
					result.add(response);
				}
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	private List<Response> query(String sql, String[] args) {
		List<Response> responses = new ArrayList<Response>();
		Cursor cursor = mDb.rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				Response response = new Response();
				// getColumnIndexOrThrow throws if the result has no such column. The finally block
				// still closes the cursor when that happens.
				response.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("response_user_id")));
				response.setQuestionId(cursor.getString(cursor.getColumnIndexOrThrow("response_question_id")));
				response.setType(cursor.getInt(cursor.getColumnIndexOrThrow("response_type")));
				response.setProjectId(cursor.getInt(cursor.getColumnIndexOrThrow("project_id")));
				response.setTopicId(cursor.getInt(cursor.getColumnIndexOrThrow("topic_id")));
				responses.add(response);
			}
		} finally {
			cursor.close();
		}
		return responses;
	}
}
