/*
 * Stores and reads lesson topics in the topic_data table through the database handle inherited
 * from CommonDAO, opening it lazily whenever mDb is null. insert writes one topic with its content
 * Base64-encoded and then XOR-masked. It first removes any row with the same chapter, lesson,
 * topic and type, and can first clear the chapter's rows of that type. getBookContent builds a
 * chapter's lesson tree: getAllLessons reads distinct lesson rows, each lesson loads its topics
 * without content, and read status is merged in from the lesson progress database. getGSTopic
 * fills a single topic, including its decoded content, on demand.
 */
package com.zenrono.reader.gs.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Base64;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.commonlibrary.page.data.GSLessonProgress;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.gs.data.GSBookContent;
import com.zenrono.loginlibrary.gs.data.GSLesson;
import com.zenrono.loginlibrary.gs.data.GSNugget;
import com.zenrono.loginlibrary.gs.data.GSTopic;
import com.zenrono.reader.database.CommonDAO;
import com.zenrono.reader.gs.manager.GSLessonProgressManager;

import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GSTopicDAO extends CommonDAO
{

	/**
	 * Login data read at construction and re-read in getAllLessons; its user name keys the
	 * progress lookups made for each lesson.
	 */
	private UserLoginData		loginData;

	public GSTopicDAO(Context ctx)
	{
		super(ctx);
		loginData = LoginTask.getBookStoreUserLoginData(ctx);
	}

	/**
	 * Returns -1 for a null topic, otherwise the row id from SQLiteDatabase.insert. With newData
	 * true, every row of the chapter for this content type is wiped first. In every case the rows
	 * matching this topic's four keys are deleted, so inserting the same topic twice leaves one
	 * row.
	 */
	public long insert(GSTopic topic, boolean newData)
	{

		if (topic == null) { return -1; }

		if (mDb == null)
		{
			open();
		}

		ContentValues cv = new ContentValues();
		cv.put("chapter_id", topic.getChapterId());
		cv.put("lesson_id", topic.getLessonId());
		cv.put("subject_id", topic.getSubjectId());
		cv.put("topic_id", topic.getTopicId());
		cv.put("lesson_title", topic.getLessonTitle());
		cv.put("topic_type", topic.getContentType().getCode());
		cv.put("topi_video_json", topic.getVideoJson());
		cv.put("topic_action_type", topic.getActionType().getCode());
		cv.put("topic_test_type",
				topic.getTestType().getCode());
		// Content is stored masked: Base64 first, then every Base64 byte XORed with 64;
		// getDecryptedText undoes both steps in reverse order.
		cv.put("topic_content", getEncryptedText(topic.getTopicContent()));
		cv.put("topic_nuggets", topic.getNuggetsJSON());

		if (newData)
		{
			
			deleteAllTopics(topic.getChapterId(), topic.getContentType().getCode());
		}

		delete(topic, topic.getContentType().getCode());

		return mDb.insert("topic_data", null, cv);
	}

	/**
	 * Removes every row for the chapter and type. Returns true only if at least one row was
	 * deleted, and false for a null chapterId or no match.
	 */
	public boolean deleteAllTopics(String chapterId, int topicType)
	{
		if (mDb == null)
		{
			open();
		}

		if (null != chapterId)
		{

			return mDb.delete(
					"topic_data",
					"chapter_id = ? and "
							+ "topic_type"
							+ " = ? ", new String[]
					{ chapterId, topicType + "" }) > 0;
		}
		else
		{
			return false;
		}

	}

	/**
	 * Matches on chapter, lesson, topic and the given topicType, not the topic's own content type.
	 * Returns true when a row was removed, false for a null topic or no match.
	 */
	public boolean delete(GSTopic topic, int topicType)
	{
		boolean result = true;
		if (mDb == null)
		{
			open();
		}

		if (null != topic)
		{

			result = mDb.delete(
					"topic_data",
					"chapter_id = ? and "
							+ "lesson_id"
							+ " = ? and "
							+ "topic_id"
							+ " = ? and "
							+ "topic_type"
							+ " = ? ", new String[]
					{
							topic.getChapterId(),
							topic.getLessonId(), topic.getTopicId(),
							topicType + "" }) > 0;
		}
		else
		{
			result = false;
		}
		return result;
	}

	/**
	 * Looks up the row for the given topic's ids and content type, writes its values into that
	 * same object (content decoded) and returns it; returns null when nothing matches. The finally
	 * block closes the cursor on every return path.
	 */
	public GSTopic getGSTopic(GSTopic gsTopic)
	{
		if (mDb == null)
		{
			open();
		}

		Cursor cursor = mDb.query("topic_data",
				GSTopicModelConstants.TOPIC_ALL_COLUMNS,
				"topic_id = ? and "
						+ "lesson_id = ? and "
						+ "chapter_id = ? and "
						+ "topic_type = ? ",
				new String[]
				{ gsTopic.getTopicId(), gsTopic.getLessonId() + "",
						gsTopic.getChapterId(),
						gsTopic.getContentType().getCode() + "" }, null, null,
				null);

		try
		{
			LoginLibUtils.log("count", cursor.getCount() + "sa");
			if (cursor != null && cursor.getCount() > 0)
			{
				// The body returns on its first pass, so only the first matching row is ever read.
				while (cursor.moveToNext())
				{
					gsTopic = cursorToGSTopic(cursor, gsTopic);
					return gsTopic;
				}

			}
			else
			{
				return null;
			}

		}
		finally
		{
			cursor.close();
		}

		return null;
	}

	/**
	 * Builds the book content with all lessons of a chapter for the selected
	 * content type.
	 */
	public GSBookContent getBookContent(String chapterId, LoginLibUtils.UserSelection selectedItem)
	{
		GSBookContent bc = new GSBookContent();
		bc.setLessonList(getAllLessons(chapterId, selectedItem));

		return bc;
	}

	/**
	 * DISTINCT over these lesson-level columns collapses the several topic rows of one lesson into
	 * one row, provided the columns agree across its topics. Unlike the other queries, this uses
	 * mDb without opening it, so the database must already be open.
	 */
	private ArrayList<GSLesson> getAllLessons(String chapterId, LoginLibUtils.UserSelection selectedItem)
	{
		ArrayList<GSLesson> lessonArray = new ArrayList<GSLesson>();
		String[] TOPIC_COLUMNS = new String[]
		{ "chapter_id",
				"lesson_id",
				"subject_id",
				"topic_action_type",
				"topic_test_type",
				"topi_video_json",
				"lesson_title" };

		Cursor cursor = mDb.query(true, "topic_data", TOPIC_COLUMNS,
				"chapter_id = ? and "
						+ "topic_type = ? ",
				new String[]
				{ chapterId, selectedItem.getCode() + "" }, null, null,
				"_id", null);

		GSLesson tempLesson;
		// Re-read so progress is looked up for the user signed in now, not the one at
		// construction.
		loginData = LoginTask.getBookStoreUserLoginData(mCtx);

		while (cursor.moveToNext())
		{
			// Each lesson runs its own topic query and opens and closes the progress database, so
			// cost grows with the number of lessons.
			tempLesson = cursorTogsLesson(cursor, selectedItem);

			setProgress(tempLesson, loginData.getUserName(), selectedItem);

			lessonArray.add(tempLesson);
		}
		cursor.close();
		return lessonArray;
	}

	/**
	 * Counts distinct lesson_id values for the chapter and content type. Like getAllLessons, it
	 * assumes mDb is already open.
	 */
	public int getLessonCount(String chapterId, int contentType)
	{
		String[] TOPIC_COLUMNS = new String[]
		{ "lesson_id" };

		Cursor cursor = mDb.query(true, "topic_data", TOPIC_COLUMNS,
				"chapter_id = ? and "
						+ "topic_type = ? ",
				new String[]
				{ chapterId, contentType + "" }, null, null,
				"_id", null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Progress is looked up by lesson id, user and selection code, not by chapter. When no
	 * progress row exists, the lesson keeps its default read status and the progress database is
	 * still closed before returning.
	 */
	private static void setProgress(GSLesson gsLesson,
			String userId, LoginLibUtils.UserSelection userSelection)
	{
		GSLessonProgressManager gsLessonProgressManager = new GSLessonProgressManager();
		gsLessonProgressManager.openGSLessonProgressDB();
		
		GSLessonProgress gsLessonProgress = gsLessonProgressManager
				.getLessonProgress("" + gsLesson.getLessonId(), userId, userSelection.getCode());

		if (gsLessonProgress == null)
		{
			LoginLibUtils.log("gsLessonProgress", "is null 2");
			gsLessonProgressManager.closeGSLessonProgressDB();
			return;
		}

		gsLesson.setReadStatus(gsLessonProgress.getReadStatus());
		
		LoginLibUtils.log("readStatus from dv", "db" + gsLessonProgress.getReadStatus());
		gsLessonProgressManager.closeGSLessonProgressDB();
	}

	private GSLesson cursorTogsLesson(Cursor cursor, LoginLibUtils.UserSelection selectedItem)
	{
		GSLesson gsLesson = new GSLesson();
		gsLesson.setChapterId(cursor.getString(cursor
				.getColumnIndex("chapter_id")));
		// lesson_id is read as text and parsed; a non-numeric value throws NumberFormatException
		// and aborts the whole lesson list.
		gsLesson.setLessonId(Integer.parseInt(cursor.getString(cursor
				.getColumnIndex("lesson_id"))));
		gsLesson.setSubjectId(cursor.getString(cursor
				.getColumnIndex("subject_id")));
		
		gsLesson.setLessonTitle(cursor.getString(cursor
				.getColumnIndex("lesson_title")));
		
		gsLesson.setActionType(StoreBook.OpenAction.getValue(cursor
				.getInt(cursor
						.getColumnIndex("topic_action_type"))));
		gsLesson.setTestType(StoreBook.TestType.getValue(cursor.getInt(cursor
				.getColumnIndex("topic_test_type"))));
		gsLesson.setVideoJson(cursor.getString(cursor
				.getColumnIndex("topi_video_json")));
		// Topics are attached here, so every lesson returned by getAllLessons already carries its
		// topic list.
		gsLesson.setTopicArray(getAllTopicsForLesson(
				gsLesson.getLessonId() + "", gsLesson.getChapterId(), selectedItem));

		return gsLesson;
	}

	/**
	 * Returns the lesson's topics in _id (insertion) order, built without content, or an empty
	 * list when none match.
	 */
	private ArrayList<GSTopic> getAllTopicsForLesson(String lessonId, String chapterId,
			LoginLibUtils.UserSelection selectedType)
	{
		ArrayList<GSTopic> topicArray = new ArrayList<GSTopic>();

		if (mDb == null)
		{
			open();
		}
		String[] TOPIC_COLUMNS = new String[]
		{ "chapter_id",
				"topic_id",
				"lesson_id",
				"topic_nuggets",
				"subject_id",
				"topic_action_type",
				"topic_test_type"                          };

		Cursor cursor = mDb.query("topic_data",
				TOPIC_COLUMNS,
				"lesson_id = ? and "
						+ "chapter_id = ? and "
						+ "topic_type = ? ",
				new String[]
				{ lessonId + "", chapterId,
						selectedType.getCode() + "" }, null, null,
				"_id");
		while (cursor.moveToNext())
		{

			topicArray.add(cursorToGSTopicWithoutContent(cursor, selectedType));
		}
		cursor.close();
		return topicArray;

	}

	private GSTopic cursorToGSTopicWithoutContent(Cursor cursor, LoginLibUtils.UserSelection selection)
	{
		GSTopic gsTopic = new GSTopic();
		gsTopic.setChapterId(cursor.getString(cursor
				.getColumnIndex("chapter_id")));
		gsTopic.setLessonId(cursor.getString(cursor
				.getColumnIndex("lesson_id")));
		gsTopic.setSubjectId(cursor.getString(cursor
				.getColumnIndex("subject_id")));
		gsTopic.setTopicId(cursor.getString(cursor
				.getColumnIndex("topic_id")));
		gsTopic.setActionType(StoreBook.OpenAction.getValue(cursor
				.getInt(cursor
						.getColumnIndex("topic_action_type"))));
		gsTopic.setTestType(StoreBook.TestType.getValue(cursor.getInt(cursor
				.getColumnIndex("topic_test_type"))));
		String nuggetsString = cursor.getString(cursor
				.getColumnIndex("topic_nuggets"));

		JSONArray nuggetArray = null;
		try
		{
			// Strings of four characters or fewer, such as an empty array "[]", count as no
			// nuggets and get an empty list.
			if (nuggetsString != null && nuggetsString.length() > 4)
			{
				nuggetArray = new JSONArray(nuggetsString);
				parseTopic(nuggetArray, gsTopic);
			}
			else
			{
				gsTopic.setgsNugget(new ArrayList<GSNugget>());
			}

		}
		catch (JSONException e)
		{
			// A malformed nugget string ends up here before parseTopic runs, leaving the nugget
			// list unset rather than empty.
			LoginLibUtils.logException(e);
		}
		gsTopic.setContentType(selection);

		// Content is cleared on purpose; a caller needing it fetches the topic through getGSTopic.
		gsTopic.setTopicContent(null);
		
		return gsTopic;
	}

	/**
	 * The list is attached before the loop, so a missing type, title or description key stops
	 * parsing but keeps the nuggets read so far; if the third entry lacks "title", the topic ends
	 * up with two nuggets.
	 */
	private static void parseTopic(JSONArray nuggetArray, GSTopic gsTopic)
	{
		ArrayList<GSNugget> gsNuggetList;
		GSNugget gsNugget;
		JSONObject nuggetObject;
		try
		{

			gsNuggetList = new ArrayList<GSNugget>();
			gsTopic.setgsNugget(gsNuggetList);

			for (int i = 0; i < nuggetArray.length(); i++)
			{
				gsNugget = new GSNugget();
				nuggetObject = (JSONObject) nuggetArray.get(i);
				gsNugget.setType(nuggetObject.getString("type"));
				gsNugget.setTitle(nuggetObject.getString("title"));
				gsNugget.setDescription(nuggetObject.getString("description"));
				gsNuggetList.add(gsNugget);
			}

		}
		catch (JSONException e)
		{
			LoginLibUtils.logException(e);
		}
	}

	/**
	 * Overwrites the ids on the passed object and adds decoded content; nuggets and content type
	 * stay as the caller left them.
	 */
	private GSTopic cursorToGSTopic(Cursor cursor, GSTopic gsTopic)
	{
		gsTopic.setChapterId(cursor.getString(cursor
				.getColumnIndex("chapter_id")));
		gsTopic.setLessonId(cursor.getString(cursor
				.getColumnIndex("lesson_id")));
		gsTopic.setSubjectId(cursor.getString(cursor
				.getColumnIndex("subject_id")));
		gsTopic.setTopicId(cursor.getString(cursor
				.getColumnIndex("topic_id")));
		gsTopic.setTopicContent(getDecryptedText(cursor.getString(cursor.getColumnIndex("topic_content"))));
		gsTopic.setActionType(StoreBook.OpenAction.getValue(cursor
				.getInt(cursor
						.getColumnIndex("topic_action_type"))));
		gsTopic.setTestType(StoreBook.TestType.getValue(cursor.getInt(cursor
				.getColumnIndex("topic_test_type"))));
		return gsTopic;
	}

	// XORs every byte with 0x40 in place
	private byte[] decryptToBytes(byte[] text)
	{
		// XOR with the same value is its own inverse, so this undoes the mask applied by decrypt.
		for (int i = 0; i < text.length; i++)
		{
			int b = text[i];

			text[i] = (byte) (b ^ (char) (64));

		}
		return text;
	}

	/**
	 * Unmasks first, then Base64-decodes, reversing getEncryptedText; a null column yields the
	 * empty string rather than null.
	 */
	private String getDecryptedText(String text)
	{
		String value = "";
		if (text != null)
		{
			value = new String(Base64.decode(decryptToBytes(text.getBytes()), Base64.DEFAULT));
		}
		return value;
	}

	private String getEncryptedText(String text)
	{
		// Base64 output is ASCII, and XOR with 64 keeps every byte below 128, so the masked bytes
		// survive conversion to a String and back. A null content throws NullPointerException
		// here.
		return decrypt(Base64.encode(text.getBytes(), Base64.DEFAULT));
	}

	// XORs every byte with 0x40 and returns the result as a string
	private String decrypt(byte[] text)
	{
		for (int i = 0; i < text.length; i++)
		{
			int b = text[i];

			text[i] = (byte) ((b ^ (char) (64)));

		}
		String decodedMessage = new String(text, Charset.defaultCharset());

		return decodedMessage;
	}

}
