package com.zenrono.reader.gs.database;

/** Columns of the table lesson_progress (created by CommonDAO). */
public class GSLessonProgressModelConstants {

	public static final String[] LESSON_PROGRESS_ALL_COLUMNS = { "_id",
			"user_id", "chapter_id", "type", "subject_id", "lesson_id",
			"sent_status", "read_status" };
}
