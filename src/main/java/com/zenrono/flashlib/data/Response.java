/*
 * A plain bean for one user's response to a flash card, keyed by user, question, project and
 * topic. Unlike Question, topicId here is an int. type is an int code, and this class does not fix
 * its meaning.
 */
package com.zenrono.flashlib.data;

/**
 * A user's response to a flash card; a row of the response table.
 */
public class Response {

	private String userId;
	private String questionId;
	private int type;
	private int projectId;
	private int topicId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public int getTopicId() {
		return topicId;
	}

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}
}
