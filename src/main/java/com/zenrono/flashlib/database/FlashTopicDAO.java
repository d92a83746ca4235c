/*
 * Stores flash topics per project in the flash_topic table. open creates the table after the base
 * class opens the database. insert adds one row, getAllTopics reads a project's topics in
 * insertion order, and delete removes all of them. Only open creates the table, so it must run
 * before the other calls on a fresh database.
 */
package com.zenrono.flashlib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.zenrono.flashlib.data.FlashTopic;

import java.util.ArrayList;
import java.util.List;

/**
 * The topics of the flash-card projects, in the "flash_topic" table, which this DAO creates when
 * it opens the shared database.
 */
public class FlashTopicDAO extends FlashLibDAO {

	private static final String TABLE = "flash_topic";

	public FlashTopicDAO(Context ctx) {
		super(ctx);
	}

	@Override
	public FlashLibDAO open() throws SQLException {
		FlashLibDAO dao = super.open();
		// When the base open returns null, the table is not created and the null is passed on.
		if (dao != null) {
			// "if not exists" makes it harmless to call open again.
			mDb.execSQL("create table if not exists flash_topic(_id integer primary key , topic_id text , "
					+ "project_id integer not null , topic_name text );");
		}
		return dao;
	}

	public long insert(FlashTopic topic) {
		ContentValues values = new ContentValues();
		values.put("topic_id", topic.getTopicId());
		values.put("project_id", topic.getProjectId());
		values.put("topic_name", topic.getTopicName());
		return mDb.insert(TABLE, null, values);
	}

	public List<FlashTopic> getAllTopics(int projectId) {
		List<FlashTopic> topics = new ArrayList<FlashTopic>();
		// Ordering by _id returns topics in the order they were inserted. The project id is bound
		// as its decimal string.
		Cursor cursor = mDb.query(TABLE, null, "project_id = ?", new String[] { "" + projectId }, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				FlashTopic topic = new FlashTopic();
				topic.setTopicId(cursor.getString(cursor.getColumnIndexOrThrow("topic_id")));
				// project_id is an integer column read through getString, to match FlashTopic's
				// String projectId.
				topic.setProjectId(cursor.getString(cursor.getColumnIndexOrThrow("project_id")));
				topic.setTopicName(cursor.getString(cursor.getColumnIndexOrThrow("topic_name")));
				topics.add(topic);
			}
		} finally {
			// Closed in finally, so the cursor is released even when getColumnIndexOrThrow throws
			// on a missing column.
			cursor.close();
		}
		return topics;
	}

	public void delete(int projectId) {
		mDb.delete(TABLE, "project_id = ?", new String[] { "" + projectId });
	}
}
