/*
 * Holds one test question: its content, its marking and the user's answer state. The class only
 * stores values and checks no answers itself. The setters replace each reference as given, and the
 * getters return the stored object, so a caller that changes a returned list changes this
 * question.
 */
package com.zenrono.htmllibrary.to;

import java.util.ArrayList;

/**
 * A question of a chapter test and the user's answer to it. Answers are option indexes as
 * strings ("0" is the first option); a fill-in question is matched against matchStr.
 */
public class TestQuestionTO {

	/**
	 * The question kind; it decides whether answers, userAnswers or matchStr holds the answer.
	 */
	public enum QUESTION_TYPE {
		/** single choice */
		SCQ,
		/** multiple choice */
		MCQ,
		/** fill in the blank */
		FILL
	}

	public enum QUESTION_STATUS {
		/** not attempted */
		NA,
		/** attempted */
		ATT
	}

	private String questionInstruction;
	private String questionTxt;
	/**
	 * Marks given for a correct answer. negativeMarks holds the separate value for a wrong one.
	 */
	private double positiveMarks;
	private double negativeMarks;
	private QUESTION_TYPE type;
	private String matchStr;
	private ArrayList<String> options;
	/**
	 * The correct option indexes. userAnswers is compared with them outside this class.
	 */
	private ArrayList<String> answers;
	private String solution;
	/**
	 * A new question starts as not attempted.
	 */
	private QUESTION_STATUS status = QUESTION_STATUS.NA;
	/**
	 * Starts as an empty list, so it is never null unless setUserAnswers is given null.
	 */
	private ArrayList<String> userAnswers = new ArrayList<String>();
	/**
	 * The user's typed answer for a fill-in question; it is null until set.
	 */
	private String userAnswerForFill;
	/**
	 * False until some other class sets it after checking the answer.
	 */
	private boolean hasUserAnsweredCorrectly;

	public void setQuestionInstruction(String questionInstruction) {
		this.questionInstruction = questionInstruction;
	}

	public String getQuestionTxt() {
		return questionTxt;
	}

	public void setQuestionTxt(String questionTxt) {
		this.questionTxt = questionTxt;
	}

	public double getPositiveMarks() {
		return positiveMarks;
	}

	public void setPositiveMarks(double positiveMarks) {
		this.positiveMarks = positiveMarks;
	}

	public double getNegativeMarks() {
		return negativeMarks;
	}

	public void setNegativeMarks(double negativeMarks) {
		this.negativeMarks = negativeMarks;
	}

	public QUESTION_TYPE getType() {
		return type;
	}

	public void setType(QUESTION_TYPE type) {
		this.type = type;
	}

	public String getMatchStr() {
		return matchStr;
	}

	public void setMatchStr(String matchStr) {
		this.matchStr = matchStr;
	}

	public ArrayList<String> getOptions() {
		return options;
	}

	public void setOptions(ArrayList<String> options) {
		this.options = options;
	}

	public ArrayList<String> getAnswers() {
		return answers;
	}

	public void setAnswers(ArrayList<String> answers) {
		this.answers = answers;
	}

	public String getSolution() {
		return solution;
	}

	public void setSolution(String solution) {
		this.solution = solution;
	}

	public QUESTION_STATUS getStatus() {
		return status;
	}

	public void setStatus(QUESTION_STATUS status) {
		this.status = status;
	}

	/**
	 * Returns the live list, so callers can add or remove answers in place.
	 */
	public ArrayList<String> getUserAnswers() {
		return userAnswers;
	}

	public void setUserAnswers(ArrayList<String> userAnswers) {
		this.userAnswers = userAnswers;
	}

	public String getUserAnswerForFill() {
		return userAnswerForFill;
	}

	public void setUserAnswerForFill(String userAnswerForFill) {
		this.userAnswerForFill = userAnswerForFill;
	}

	public boolean isHasUserAnsweredCorrectly() {
		return hasUserAnsweredCorrectly;
	}

	public void setHasUserAnsweredCorrectly(boolean hasUserAnsweredCorrectly) {
		this.hasUserAnsweredCorrectly = hasUserAnsweredCorrectly;
	}
}
