/*
 * A Serializable bean for one user's progress in one chapter of one subject. The content type is
 * part of the key, so a chapter can have a separate progress row for each kind of content.
 */
package com.zenrono.commonlibrary.page.data;

import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.io.Serializable;

/**
 * A user's progress (percent) in one chapter for one content type; a row of chapter progress.
 */
public class GSChapterProgress implements Serializable {

	private static final long serialVersionUID = 1L;

	private String chapterId;
	private String subjectId;
	private String userId;
	/**
	 * The class comment gives this as a percent, but nothing here enforces 0–100, and an unset
	 * value reads as 0.
	 */
	private int progress;
	/**
	 * Selects which content type the percent counts for. It is null until set.
	 */
	private LoginLibUtils.UserSelection contentType;

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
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

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public LoginLibUtils.UserSelection getContentType() {
		return contentType;
	}

	public void setContentType(LoginLibUtils.UserSelection contentType) {
		this.contentType = contentType;
	}
}
