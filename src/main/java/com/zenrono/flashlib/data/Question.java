/*
 * A flash-card bean that QuestionDAO fills from the questions table and writes back through its
 * insert. All ids are strings except projectId. isQuestionSeen holds the stored 0/1 flag, and
 * questionFavorite is an enum that the DAO maps to and from 0/1.
 */
package com.zenrono.flashlib.data;

/**
 * A flash card: its question (story) and answer HTML, templates, and the user's marks; a row of
 * the questions table.
 */
public class Question {

	private String qId;
	/**
	 * Stored in the question_type column. QuestionDAO filters on that column as the project.
	 */
	private int projectId;
	private String topicId;
	private String questionStory;
	private String answer;
	private String review;
	private String company;
	private String questionTemplate;
	private String answerTemplate;
	/**
	 * QuestionDAO counts a card as seen only when this is 1, and treats 0 or a null column as
	 * unseen.
	 */
	private int isQuestionSeen;
	/**
	 * Defaults to FALSE, so a card never marked is stored with question_favourite 0.
	 */
	private QUES_FAV questionFavorite = QUES_FAV.FALSE;

	public String getqId() {
		return qId;
	}

	public void setqId(String qId) {
		this.qId = qId;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getQuestionStory() {
		return questionStory;
	}

	public void setQuestionStory(String questionStory) {
		this.questionStory = questionStory;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getReview() {
		return review;
	}

	public void setReview(String review) {
		this.review = review;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getQuestionTemplate() {
		return questionTemplate;
	}

	public void setQuestionTemplate(String questionTemplate) {
		this.questionTemplate = questionTemplate;
	}

	public String getAnswerTemplate() {
		return answerTemplate;
	}

	public void setAnswerTemplate(String answerTemplate) {
		this.answerTemplate = answerTemplate;
	}

	public int getIsQuestionSeen() {
		return isQuestionSeen;
	}

	public void setIsQuestionSeen(int isQuestionSeen) {
		this.isQuestionSeen = isQuestionSeen;
	}

	public QUES_FAV getQuestionFavorite() {
		return questionFavorite;
	}

	public void setQuestionFavorite(QUES_FAV questionFavorite) {
		this.questionFavorite = questionFavorite;
	}
}
