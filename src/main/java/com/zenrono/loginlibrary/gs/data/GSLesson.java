/*
 * Holds one lesson as a Serializable bean with plain getters and setters, so it can travel inside
 * GSBookContent's lesson list. It nests StoreBook's enums, a CompleteVideoContentData and GSTopic
 * objects, each of which is itself serializable.
 */
package com.zenrono.loginlibrary.gs.data;

import com.zenrono.loginlibrary.data.StoreBook;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One lesson of a chapter: its topics (cards), how it opens and its read status.
 */
public class GSLesson implements Serializable {

	/**
	 * Fixed at 1; changing it makes objects serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * An int here, while GSTopic keeps lessonId as a String, so matching a lesson to its topics
	 * needs a conversion.
	 */
	private int lessonId;
	private String lessonTitle;
	private String chapterId;
	private String subjectId;
	/**
	 * Both enums are null until set.
	 */
	private StoreBook.OpenAction actionType;
	private StoreBook.TestType testType;
	/** The lesson's videos as JSON (a CompleteVideoContentData written by Gson). */
	private String videoJson;
	/**
	 * Nothing in this class keeps this parsed object in step with videoJson; setting one leaves
	 * the other unchanged.
	 */
	private CompleteVideoContentData completeVideoContentData;
	private ArrayList<GSTopic> topicArray;
	/**
	 * Defaults to 0 until setReadStatus is called.
	 */
	private int readStatus;

	public int getLessonId() {
		return lessonId;
	}

	public void setLessonId(int lessonId) {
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

	public CompleteVideoContentData getCompleteVideoContentData() {
		return completeVideoContentData;
	}

	public void setCompleteVideoContentData(
			CompleteVideoContentData completeVideoContentData) {
		this.completeVideoContentData = completeVideoContentData;
	}

	public ArrayList<GSTopic> getTopicArray() {
		return topicArray;
	}

	public void setTopicArray(ArrayList<GSTopic> topicArray) {
		this.topicArray = topicArray;
	}

	public int getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}
}
