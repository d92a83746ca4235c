/*
 * Pairs a user score with the test's total, so callers can form a ratio, e.g. 7 of 10 gives 0.7.
 * Both are doubles, so fractional marks are kept. It is Serializable for passing between
 * components.
 */
package com.zenrono.commonlibrary.objects;

import java.io.Serializable;

/**
 * The last score of a chapter's test (topic id "0") or of one of its lessons' tests.
 */
public class TestScoreTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String bookId;
	private String topicId;
	private double userScore;
	/**
	 * Defaults to 0 when unset. Dividing userScore by it then yields NaN or Infinity in double
	 * arithmetic.
	 */
	private double totalScore;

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

	public double getUserScore() {
		return userScore;
	}

	public void setUserScore(double userScore) {
		this.userScore = userScore;
	}

	public double getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(double totalScore) {
		this.totalScore = totalScore;
	}
}
