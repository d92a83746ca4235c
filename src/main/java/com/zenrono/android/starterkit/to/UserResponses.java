package com.zenrono.android.starterkit.to;

import java.util.ArrayList;

/**
 * The quiz's answers as uploaded in "responseJson"; Gson writes the field names as the JSON keys
 * ("kitId", "userResponses").
 */
public class UserResponses {

	private String kitId;
	private ArrayList<UserResponse> userResponses;

	public void setKitId(String kitId) {
		this.kitId = kitId;
	}

	public void setUserResponses(ArrayList<UserResponse> userResponses) {
		this.userResponses = userResponses;
	}
}
