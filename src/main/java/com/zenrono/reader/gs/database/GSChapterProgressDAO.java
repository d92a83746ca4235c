/*
 * Stores one percentage per chapter, mode and user in table chapter_progress, and reads it back
 * for one chapter or for every chapter of a subject. The mode is stored as the integer code of a
 * UserSelection, written by toValues and keyOf and turned back by UserSelection.getValue in query.
 * updateChapterProgress is the write path that keeps one row per key: it updates first and inserts
 * only when nothing matched.
 */
package com.zenrono.reader.gs.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.commonlibrary.page.data.GSChapterProgress;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.database.CommonDAO;

import java.util.ArrayList;

/**
 * A chapter's progress in percent per user and mode (table chapter_progress).
 */
public class GSChapterProgressDAO extends CommonDAO {

	/**
	 * Positions used by query; _id at index 0 is selected but never read.
	 */
	private static final String[] COLUMNS = { "_id", "user_id", "type",
			"chapter_id", "subject_id", "progress" };

	public GSChapterProgressDAO(Context ctx) {
		super(ctx);
	}

	public long insert(GSChapterProgress gsChapterProgress) {
		if (mDb == null) {
			open();
		}
		// Adds a row without checking the key; to keep one row per chapter, mode and user, callers
		// go through updateChapterProgress.
		return mDb.insert("chapter_progress", null, toValues(gsChapterProgress));
	}

	/** Updates the row of the chapter, mode and user, or inserts it when there is none. */
	public void updateChapterProgress(GSChapterProgress gsChapterProgress) {
		if (mDb == null) {
			open();
		}
		// update returns how many rows matched the key; a first save for chapter 12 in one mode
		// affects 0 rows, so the row is inserted, and a later save affects 1 and only changes the
		// values.
		int count = mDb.update("chapter_progress", toValues(gsChapterProgress),
				"chapter_id = ? and type = ? and user_id = ? ", keyOf(gsChapterProgress));
		if (count == 0) {
			insert(gsChapterProgress);
		}
	}

	public boolean delete(GSChapterProgress gsChapterProgress) {
		if (mDb == null) {
			open();
		}
		// Removes the rows with the same key; true when any existed.
		return mDb.delete("chapter_progress",
				"chapter_id = ? and type = ? and user_id = ? ", keyOf(gsChapterProgress)) > 0;
	}

	public GSChapterProgress getChapterProgress(String chapterId, String userId, int courseCode) {
		ArrayList<GSChapterProgress> list = query("chapter_id = ? and user_id = ? and type = ? ",
				new String[] { chapterId, userId, courseCode + "" });
		// Null when no row matches.
		return list.isEmpty() ? null : list.get(0);
	}

	public ArrayList<GSChapterProgress> getAllChapterProgress(String subjectId, String userId, int courseCode) {
		// Every chapter of the subject for this user and mode, in _id order; an empty list when
		// there are none.
		return query("subject_id = ? and user_id = ? and type = ? ",
				new String[] { subjectId, userId, courseCode + "" });
	}

	private ArrayList<GSChapterProgress> query(String where, String[] args) {
		if (mDb == null) {
			open();
		}
		ArrayList<GSChapterProgress> list = new ArrayList<GSChapterProgress>();
		Cursor c = mDb.query("chapter_progress", COLUMNS, where, args, null, null, "_id");
		try {
			while (c.moveToNext()) {
				GSChapterProgress progress = new GSChapterProgress();
				progress.setUserId(c.getString(1));
				// Rebuilds the mode from its stored code.
				progress.setContentType(LoginLibUtils.UserSelection.getValue(c.getInt(2)));
				progress.setChapterId(c.getString(3));
				progress.setSubjectId(c.getString(4));
				progress.setProgress(c.getInt(5));
				list.add(progress);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private static String[] keyOf(GSChapterProgress p) {
		// The order chapter, mode, user matches the placeholders of the update and delete clauses;
		// a null content type makes getCode throw here.
		return new String[] { p.getChapterId(), p.getContentType().getCode() + "", p.getUserId() };
	}

	private static ContentValues toValues(GSChapterProgress p) {
		ContentValues cv = new ContentValues();
		cv.put("user_id", p.getUserId());
		cv.put("type", p.getContentType().getCode());
		cv.put("chapter_id", p.getChapterId());
		cv.put("subject_id", p.getSubjectId());
		cv.put("progress", p.getProgress());
		return cv;
	}
}
