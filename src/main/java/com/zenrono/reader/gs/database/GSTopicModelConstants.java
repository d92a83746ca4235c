package com.zenrono.reader.gs.database;

/** Columns of the table topic_data (created by CommonDAO). */
public class GSTopicModelConstants {

	public static final String[] TOPIC_ALL_COLUMNS = { "_id", "chapter_id",
			"topic_id", "subject_id", "lesson_id", "lesson_title",
			"topic_nuggets", "topic_type", "topic_action_type",
			"topic_test_type", "topic_content", "topi_video_json" };
}
