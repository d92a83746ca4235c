/*
 * Holds one nugget's three strings as a Serializable bean, so a topic's nugget list can be
 * serialized along with the topic.
 */
package com.zenrono.loginlibrary.gs.data;

import java.io.Serializable;

/**
 * A short note attached to a topic (JSON keys "type", "title", "description").
 */
public class GSNugget implements Serializable {

	/**
	 * Fixed at 1 so serialized nuggets stay readable.
	 */
	private static final long serialVersionUID = 1L;

	private String type;
	private String title;
	private String description;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
