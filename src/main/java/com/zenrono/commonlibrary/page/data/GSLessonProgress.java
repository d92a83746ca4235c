/*
 * Holds one row of lesson progress. The row is keyed by chapter, lesson, subject, user and content
 * type, and carries a read status and its own row id. It is Serializable for passing between
 * components.
 */
package com.zenrono.commonlibrary.page.data;

import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.io.Serializable;

/**
 * A user's read status of one lesson for one content type; a row of lesson_progress.
 */
public class GSLessonProgress implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The row's id. An object built in memory and not read back from storage carries 0.
	 */
	private int progressId;
	private String chapterId;
	private String lessonId;
	private String subjectId;
	private String userId;
	/**
	 * An int rather than a boolean, and nothing here restricts its values; it reads as 0 when
	 * unset.
	 */
	private int readStatus;
	/**
	 * Null until set. Without it, the row cannot be told apart from the same lesson's rows for
	 * other content types.
	 */
	private LoginLibUtils.UserSelection contentType;

	public int getProgressId() {
		return progressId;
	}

	public void setProgressId(int progressId) {
		this.progressId = progressId;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getLessonId() {
		return lessonId;
	}

	public void setLessonId(String lessonId) {
		this.lessonId = lessonId;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}

	public LoginLibUtils.UserSelection getContentType() {
		return contentType;
	}

	public void setContentType(LoginLibUtils.UserSelection contentType) {
		this.contentType = contentType;
	}
}
