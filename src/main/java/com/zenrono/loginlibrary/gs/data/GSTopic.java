/*
 * Holds one topic as a Serializable bean with plain getters and setters, and it can be carried
 * inside GSLesson's topic list. It reuses StoreBook's OpenAction and TestType and
 * LoginLibUtils.UserSelection for how the topic opens and which content type it belongs to. The
 * nuggets exist twice, as raw text in nuggetsJSON and as a parsed list in gsNugget.
 */
package com.zenrono.loginlibrary.gs.data;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One topic (card) of a lesson; a row of topic_data. The content is loaded on demand.
 */
public class GSTopic implements Serializable {

	/**
	 * Fixed at 1 so topics serialized earlier can still be read back.
	 */
	private static final long serialVersionUID = 1L;

	private String topicId;
	/**
	 * A String here, while GSLesson keeps lessonId as an int, so the two must be converted before
	 * they are compared.
	 */
	private String lessonId;
	private String lessonTitle;
	private String chapterId;
	private String subjectId;
	private LoginLibUtils.UserSelection contentType;
	/**
	 * Null until the content is set; the bean itself never loads anything.
	 */
	private String topicContent;
	/**
	 * Raw nugget text; setting it does not fill gsNugget, which setgsNugget sets on its own.
	 */
	private String nuggetsJSON;
	private ArrayList<GSNugget> gsNugget;
	/**
	 * Both enums stay null until their setters run.
	 */
	private StoreBook.OpenAction actionType;
	private StoreBook.TestType testType;
	private String videoJson;

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getLessonId() {
		return lessonId;
	}

	public void setLessonId(String lessonId) {
		this.lessonId = lessonId;
	}

	public String getLessonTitle() {
		return lessonTitle;
	}

	public void setLessonTitle(String lessonTitle) {
		this.lessonTitle = lessonTitle;
	}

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

	public LoginLibUtils.UserSelection getContentType() {
		return contentType;
	}

	public void setContentType(LoginLibUtils.UserSelection contentType) {
		this.contentType = contentType;
	}

	public String getTopicContent() {
		return topicContent;
	}

	public void setTopicContent(String topicContent) {
		this.topicContent = topicContent;
	}

	public String getNuggetsJSON() {
		return nuggetsJSON;
	}

	public void setNuggetsJSON(String nuggetsJSON) {
		this.nuggetsJSON = nuggetsJSON;
	}

	public void setgsNugget(ArrayList<GSNugget> gsNugget) {
		this.gsNugget = gsNugget;
	}

	public StoreBook.OpenAction getActionType() {
		return actionType;
	}

	public void setActionType(StoreBook.OpenAction actionType) {
		this.actionType = actionType;
	}

	public StoreBook.TestType getTestType() {
		return testType;
	}

	public void setTestType(StoreBook.TestType testType) {
		this.testType = testType;
	}

	public String getVideoJson() {
		return videoJson;
	}

	public void setVideoJson(String videoJson) {
		this.videoJson = videoJson;
	}
}
