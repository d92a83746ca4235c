/*
 * Forwards topic and book-content operations to the topic DAO taken from the application singleton
 * at construction, always through getgsTopicDAO, so a DAO set later with setgsTopicDAO is used by
 * all calls after it. Opening and closing are separate calls the caller makes.
 */
package com.zenrono.reader.gs.manager;

import android.database.SQLException;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.gs.data.GSBookContent;
import com.zenrono.loginlibrary.gs.data.GSTopic;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.gs.database.GSTopicDAO;

public class GSTopicManager {

	private GSTopicDAO gsTopicDAO;

	public GSTopicManager() {
		setgsTopicDAO(ZenroNoApplication.getInstance().getgsTopicDAO());
	}

	public GSBookContent getBookContent(String chapterId,
			LoginLibUtils.UserSelection selectedItem) {
		return getgsTopicDAO().getBookContent(chapterId, selectedItem);
	}

	/**
	 * Returns false when open() returns null or throws an SQLException; the exception is logged,
	 * not rethrown.
	 */
	public boolean opengsTopicDAO() {
		boolean opened = false;
		try {
			if (getgsTopicDAO().open() != null) {
				opened = true;
			}
		} catch (SQLException e) {
			LoginLibUtils.logException(e);
		}
		return opened;
	}

	public int getLessonCount(String chapterCode, int courseCode) {
		return getgsTopicDAO().getLessonCount(chapterCode,  courseCode);
	}

	public void closeMeritnatonTopicDAO() {
		getgsTopicDAO().close();

	}

	/**
	 * The second DAO argument is derived from the topic's content type code, so a topic whose
	 * getContentType() returns null makes this throw NullPointerException.
	 */
	public boolean delete(GSTopic topic) {

		return getgsTopicDAO().delete(topic, topic.getContentType().getCode());

	}

	/**
	 * Nothing is returned; callers see only what the DAO does with topicDetails.
	 */
	public void getgsTopic(GSTopic topicDetails) {

		getgsTopicDAO().getGSTopic(topicDetails);

	}

	/**
	 * The flag is passed straight to the DAO's insert.
	 */
	public long insert(GSTopic topic, boolean isLearnMeritnaton) {
		return getgsTopicDAO().insert(topic, isLearnMeritnaton);
	}

	public GSTopicDAO getgsTopicDAO() {
		return gsTopicDAO;
	}

	public void setgsTopicDAO(GSTopicDAO gsTopicDAO) {
		this.gsTopicDAO = gsTopicDAO;
	}

}
