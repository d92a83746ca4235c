package com.zenrono.commonlibrary.objects;

import java.io.Serializable;

/**
 * A video of a lesson's video gallery; the "image" is the video's file name or path. Travels in
 * the "videoDatas" extra.
 */
public class VideoData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String image;
	private String caption;
	private boolean availableLocally;
	private boolean completeUrlAvailable;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public boolean isAvailableLocally() {
		return availableLocally;
	}

	public void setAvailableLocally(boolean availableLocally) {
		this.availableLocally = availableLocally;
	}

	public boolean isCompleteUrlAvailable() {
		return completeUrlAvailable;
	}

	public void setCompleteUrlAvailable(boolean completeUrlAvailable) {
		this.completeUrlAvailable = completeUrlAvailable;
	}
}
