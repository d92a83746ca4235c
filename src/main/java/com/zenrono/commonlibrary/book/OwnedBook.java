/*
 * Carries a downloaded chapter's id, display name, stored location and version as a Serializable
 * bean, so it can travel in intents or be written with Java serialization. Every field is a plain
 * string and nothing is checked.
 */
package com.zenrono.commonlibrary.book;

import java.io.Serializable;

/**
 * A downloaded chapter: its id, name, file path and version.
 */
public class OwnedBook implements Serializable {

	private static final long serialVersionUID = 1L;

	private String bookId;
	private String bookName;
	/**
	 * The location is kept as a plain string, not as an android.net.Uri.
	 */
	private String uri;
	private String version;

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
