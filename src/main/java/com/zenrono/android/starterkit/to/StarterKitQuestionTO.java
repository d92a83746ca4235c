/*
 * Holds one quiz question with its options, correct answers and explanation, plus the user's
 * answer state. It is Serializable, so a list of these can be passed between screens. Status
 * starts as NA. The answer fields stay null or false until set.
 */
package com.zenrono.android.starterkit.to;

import java.io.Serializable;
import java.util.List;

/**
 * A question of the daily starter-kit quiz and the user's answer to it; the list travels as the
 * "questionList" extra. Answers are option indexes (0 is the first option).
 */
public class StarterKitQuestionTO implements Serializable {

	/**
	 * An explicit serialVersionUID keeps Java serialization from deriving one from the class's
	 * shape.
	 */
	private static final long serialVersionUID = 1L;

	public enum QUESTION_TYPE {
		/** single choice */
		SCQ,
		/** multiple choice */
		MCQ
	}

	public enum QUESTION_STATUS {
		/** not attempted */
		NA,
		/** attempted */
		ATT
	}

	private String kitId;
	private int testId;
	private String questionId;
	private String questionTitle;
	private String questionText;
	/**
	 * It has no default, unlike status, so it is null until setQuestionType is called.
	 */
	private QUESTION_TYPE questionType;
	private String subject;
	/** Share of users (percent, as sent by the server) who answered it wrong. */
	private String wrongAttempt;
	private List<String> options;
	private List<Integer> correctAnswers;
	private String singleAnswer;
	private String explaination;
	/**
	 * A fresh question counts as not attempted until setStatus(ATT) is called.
	 */
	private QUESTION_STATUS status = QUESTION_STATUS.NA;
	/**
	 * Null until the user answers. Like correctAnswers, it holds option indexes.
	 */
	private List<Integer> userAnswers;
	/**
	 * Defaults to false, so a question counts as wrong unless a caller sets this.
	 */
	private boolean userAnsweredCorrectly;
	/** Milliseconds spent on the question, as a string. */
	private String timeTaken;

	public String getKitId() {
		return kitId;
	}

	public void setKitId(String kitId) {
		this.kitId = kitId;
	}

	/**
	 * testId, questionTitle, subject and singleAnswer are only written here. No getter reads them,
	 * but they are still serialized with the object.
	 */
	public void setTestId(int testId) {
		this.testId = testId;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public void setQuestionTitle(String questionTitle) {
		this.questionTitle = questionTitle;
	}

	public String getQuestionText() {
		return questionText;
	}

	public void setQuestionText(String questionText) {
		this.questionText = questionText;
	}

	public QUESTION_TYPE getQuestionType() {
		return questionType;
	}

	public void setQuestionType(QUESTION_TYPE questionType) {
		this.questionType = questionType;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getWrongAttempt() {
		return wrongAttempt;
	}

	public void setWrongAttempt(String wrongAttempt) {
		this.wrongAttempt = wrongAttempt;
	}

	public List<String> getOptions() {
		return options;
	}

	public void setOptions(List<String> options) {
		this.options = options;
	}

	public List<Integer> getCorrectAnswers() {
		return correctAnswers;
	}

	public void setCorrectAnswers(List<Integer> correctAnswers) {
		this.correctAnswers = correctAnswers;
	}

	public void setSingleAnswer(String singleAnswer) {
		this.singleAnswer = singleAnswer;
	}

	public String getExplaination() {
		return explaination;
	}

	public void setExplaination(String explaination) {
		this.explaination = explaination;
	}

	public QUESTION_STATUS getStatus() {
		return status;
	}

	public void setStatus(QUESTION_STATUS status) {
		this.status = status;
	}

	public List<Integer> getUserAnswers() {
		return userAnswers;
	}

	public void setUserAnswers(List<Integer> userAnswers) {
		this.userAnswers = userAnswers;
	}

	public boolean isUserAnsweredCorrectly() {
		return userAnsweredCorrectly;
	}

	public void setUserAnsweredCorrectly(boolean userAnsweredCorrectly) {
		this.userAnsweredCorrectly = userAnsweredCorrectly;
	}

	public String getTimeTaken() {
		return timeTaken;
	}

	public void setTimeTaken(String timeTaken) {
		this.timeTaken = timeTaken;
	}
}
