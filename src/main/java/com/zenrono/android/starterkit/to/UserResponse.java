package com.zenrono.android.starterkit.to;

/**
 * The user's answer to one quiz question as uploaded; Gson writes the field names as the JSON
 * keys ("questionId", "correct", "time").
 */
public class UserResponse {

	private String questionId;
	private boolean correct;
	private String time;

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public void setCorrect(boolean correct) {
		this.correct = correct;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
