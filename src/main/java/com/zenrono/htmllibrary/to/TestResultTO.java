package com.zenrono.htmllibrary.to;

/**
 * One of the user's last test attempts as the server lists them.
 */
public class TestResultTO {

	private String testName;
	private String userScore;
	private String userPercentage;

	public String getTestName() {
		return testName;
	}

	public void setTestName(String testName) {
		this.testName = testName;
	}

	public String getUserScore() {
		return userScore;
	}

	public void setUserScore(String userScore) {
		this.userScore = userScore;
	}

	public String getUserPercentage() {
		return userPercentage;
	}

	public void setUserPercentage(String userPercentage) {
		this.userPercentage = userPercentage;
	}
}
