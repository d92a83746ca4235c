/*
 * Forwards chapter-progress reads and writes to a DAO taken from the application singleton when
 * the manager is built. Every method goes through getgsChapterProgressDAO, so a DAO set later with
 * setgsChapterProgressDAO is used by all calls after it. The manager never opens or closes the
 * database around single calls; opening and closing are separate calls the caller makes.
 */
package com.zenrono.reader.gs.manager;

import android.database.SQLException;

import com.zenrono.commonlibrary.page.data.GSChapterProgress;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.gs.database.GSChapterProgressDAO;

import java.util.ArrayList;

/**
 * Class to handle the database operations for GSChapterProgress
 */

public class GSChapterProgressManager {

	/**
	 * Holds the DAO reference fetched in the constructor; it is not fetched again if the
	 * application later changes its DAO.
	 */
	private GSChapterProgressDAO gsChapterProgressDAO;

	public GSChapterProgressManager() {
		setgsChapterProgressDAO(ZenroNoApplication.getInstance()
				.getgsChapterProgressDAO());
	}

	/**
	 * Method to fetch a GSChapterProgress object for a given Chapter
	 * 
	 * @param chapterId
	 * @param userId
	 * @param courseCode
	 * @return
	 */
	public GSChapterProgress getChapterProgress(String chapterId,
			String userId, int courseCode) {
		// Looks up one chapter's progress by chapter, user and course code; any null or
		// missing-row handling is left to the DAO.
		return getgsChapterProgressDAO().getChapterProgress(chapterId, userId,
				courseCode);
	}

	/**
	 * method to get all GSChapterProgress items
	 * 
	 * @param subjectId
	 * @param userId
	 * @param courseCode
	 * @return
	 */
	public ArrayList<GSChapterProgress> getAllChapterProgress(String subjectId,
			String userId, int courseCode) {
		// The subject id, rather than a chapter id, selects the rows to return for the user and
		// course.
		return getgsChapterProgressDAO().getAllChapterProgress(subjectId,
				userId, courseCode);
	}

	/**
	 * Returns true only when open() gives back a non-null value. An SQLException is logged and
	 * turned into false rather than thrown, so callers must check the result before querying.
	 */
	public boolean opengsChapterProgressDB() {
		boolean opened = false;
		try {
			if (getgsChapterProgressDAO().open() != null) {
				opened = true;
			}
		} catch (SQLException e) {
			LoginLibUtils.logException(e);
		}
		return opened;
	}

	public void closeMeritnatonChapterProgressDB() {
		getgsChapterProgressDAO().close();

	}

	public boolean delete(GSChapterProgress gsChapterProgress) {
		// The DAO's boolean result is passed through unchanged.
		return getgsChapterProgressDAO().delete(gsChapterProgress);

	}

	public void updateChapterProgress(GSChapterProgress gsChapterProgress) {
		getgsChapterProgressDAO().updateChapterProgress(gsChapterProgress);
	}

	public long insert(GSChapterProgress gsChapterProgress) {
		// The DAO's long result from the insert is returned as is.
		return getgsChapterProgressDAO().insert(gsChapterProgress);
	}

	public GSChapterProgressDAO getgsChapterProgressDAO() {
		return gsChapterProgressDAO;
	}

	/**
	 * Replaces the DAO that every method uses from this point on.
	 */
	public void setgsChapterProgressDAO(
			GSChapterProgressDAO gsChapterProgressDAO) {
		this.gsChapterProgressDAO = gsChapterProgressDAO;
	}

}
