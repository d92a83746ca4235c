/*
 * Carries a chapter test's identity, limits and questions, together with values that are filled in
 * while the test is taken. The ids and the totals for marks and questions are kept as the strings
 * they were parsed from, not as numbers. totalTime is an int and timeTaken is a long, and they use
 * different units, so one must be converted before comparing them. Fields stay at their Java
 * defaults until set, except equalMarks, which starts true.
 */
package com.zenrono.htmllibrary.to;

import java.util.ArrayList;

/**
 * A chapter test as parsed from its topic JSON, plus what the screens add while it is taken.
 */
public class TestTO {

	private String testId;
	private String testName;
	private String bookId;
	private String topicId;
	private String userId;
	private String projectId;
	/**
	 * Limit for the whole test; its unit is given on getTotalTime.
	 */
	private int totalTime;
	/**
	 * The total marks, kept as a string and not parsed to a number here.
	 */
	private String totalMarks;
	private String totalQues;
	private long timeTaken;
	/** True until the parser finds a question whose marks differ from the previous one's. */
	private boolean equalMarks = true;
	/**
	 * Stays null until setQuestionList is called; the getter returns this same list.
	 */
	private ArrayList<TestQuestionTO> questionList;

	public String getTestId() {
		return testId;
	}

	public void setTestId(String testId) {
		this.testId = testId;
	}

	public String getTestName() {
		return testName;
	}

	public void setTestName(String testName) {
		this.testName = testName;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	/** Minutes allowed for the test. */
	public int getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}

	public String getTotalMarks() {
		return totalMarks;
	}

	public void setTotalMarks(String totalMarks) {
		this.totalMarks = totalMarks;
	}

	public String getTotalQues() {
		return totalQues;
	}

	public void setTotalQues(String totalQues) {
		this.totalQues = totalQues;
	}

	/** Milliseconds the user took. */
	public long getTimeTaken() {
		return timeTaken;
	}

	public void setTimeTaken(long timeTaken) {
		this.timeTaken = timeTaken;
	}

	public boolean isEqualMarks() {
		return equalMarks;
	}

	/**
	 * The parser sets this to false once, and nothing here sets it back to true.
	 */
	public void setEqualMarks(boolean equalMarks) {
		this.equalMarks = equalMarks;
	}

	public ArrayList<TestQuestionTO> getQuestionList() {
		return questionList;
	}

	public void setQuestionList(ArrayList<TestQuestionTO> questionList) {
		this.questionList = questionList;
	}
}
