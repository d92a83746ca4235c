package com.zenrono.reader.pdfhandler;

/**
 * A link tapped in a lesson and the action JSON the server resolved it to (kept in link_action).
 */
public class AppLinkData {

	private String link;
	private String resultJSON;

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getResultJSON() {
		return resultJSON;
	}

	public void setResultJSON(String resultJSON) {
		this.resultJSON = resultJSON;
	}
}
