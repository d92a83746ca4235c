package com.zenrono.commonlibrary.objects;

import java.io.Serializable;

/**
 * An image of a lesson's gallery: its path and caption; travels in the "imageDatas" extra.
 */
public class ImageData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String image;
	private String caption;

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
}
