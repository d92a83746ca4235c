package com.zenrono.flashlib.data;

/**
 * A topic of a chapter's flash cards (JSON keys "topicId", "projectId", "topicName").
 */
public class FlashTopic {

	private String topicId;
	private String projectId;
	private String topicName;

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}
}
