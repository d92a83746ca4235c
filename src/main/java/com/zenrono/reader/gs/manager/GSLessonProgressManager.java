/*
 * Forwards lesson-progress operations to the DAO fetched from the application singleton at
 * construction. Besides single-entry insert, update, delete and lookup, it supports a send cycle:
 * getProgressForSendingData returns a user's entries to transmit, and setSentStatusDone is then
 * given a list of entries to mark. Opening and closing the database are separate calls the caller
 * makes.
 */
package com.zenrono.reader.gs.manager;

import android.database.SQLException;

import com.zenrono.commonlibrary.page.data.GSLessonProgress;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.gs.data.ProjectData;
import com.zenrono.reader.gs.database.GSLessonProgressDAO;

import java.util.ArrayList;
import java.util.List;

public class GSLessonProgressManager {

	private GSLessonProgressDAO gsLessonProgressDAO;

	public GSLessonProgressManager() {
		gsLessonProgressDAO = ZenroNoApplication.getInstance()
				.getgsLessonProgressDAO();
	}

	/**
	 * Gives false both when open() returns null and when it throws an SQLException, which is
	 * logged instead of propagated.
	 */
	public boolean openGSLessonProgressDB() {
		boolean opened = false;
		try {
			if (gsLessonProgressDAO.open() != null) {
				opened = true;
			}
		} catch (SQLException e) {
			LoginLibUtils.logException(e);
		}
		return opened;
	}

	/**
	 * The DAO receives the whole list in one call.
	 */
	public void setSentStatusDone(List<GSLessonProgress> lessonProgresses) {
		gsLessonProgressDAO.setSentStatusDone(lessonProgresses);
	}

	public List<GSLessonProgress> getProgressForSendingData(String userId) {
		return gsLessonProgressDAO.getProgressForSendingData(userId);
	}

	public void closeGSLessonProgressDB() {
		gsLessonProgressDAO.close();
	}

	public boolean delete(GSLessonProgress gsLessonProgress) {
		return gsLessonProgressDAO.delete(gsLessonProgress);

	}

	/**
	 * Only the entry and the progress value come from the caller.
	 */
	public void updateLessonProgress(GSLessonProgress gsLessonProgress,
			int progress) {
		// The DAO's second and third arguments are always a fixed "0" and a new empty list on this
		// path.
		gsLessonProgressDAO.updateLessonProgress(gsLessonProgress, "0",
				new ArrayList<>(), progress);
	}

	public long insert(GSLessonProgress gsLessonProgress) {
		// The same fixed "0" is passed as the DAO's second argument on insert.
		return gsLessonProgressDAO.insert(gsLessonProgress, "0");
	}

	/**
	 * Both lists go to the DAO unchanged, and the DAO's long result is returned.
	 */
	public long insertAll(List<GSLessonProgress> lessonProgresses,
			List<ProjectData> projectDatas) {
		return gsLessonProgressDAO.insertAll(lessonProgresses, projectDatas);

	}

	public GSLessonProgress getLessonProgress(String lessonId, String userId,
			int courseCode) {
		return gsLessonProgressDAO
				.getLessonProgress(lessonId, userId, courseCode);
	}

}
