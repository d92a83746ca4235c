package com.zenrono.loginlibrary.gs.data;

import java.io.Serializable;

/**
 * One video of a lesson. The field names are the JSON keys of the lesson's videoJson ("img",
 * "webPath", "caption", "type"). Two entries are equal when they name the same video file.
 */
public class VideoContentData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String img;
	private String webPath;
	private String caption;
	private String type;
	private String videoName;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getWebPath() {
		return webPath;
	}

	public void setWebPath(String webPath) {
		this.webPath = webPath;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof VideoContentData)) {
			return false;
		}
		String other = ((VideoContentData) o).videoName;
		return videoName == null ? other == null : videoName.equals(other);
	}

	@Override
	public int hashCode() {
		return videoName == null ? 0 : videoName.hashCode();
	}
}
