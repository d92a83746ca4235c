package com.zenrono.android.starterkit.to;

import java.util.ArrayList;

/**
 * The user's answer to one quiz question as uploaded; Gson writes the field names as the JSON
 * keys ("questionId", "correct", "time", "response": the chosen option indices).
 */
public class UserResponse {

	private String questionId;
	private boolean correct;
	private String time;
	private ArrayList<String> response;

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public void setCorrect(boolean correct) {
		this.correct = correct;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setResponse(ArrayList<String> response) {
		this.response = response;
	}
}
