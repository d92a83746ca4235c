package com.zenrono.loginlibrary.gs.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The videos of a lesson. Gson writes it as the lesson's videoJson, which HTMLListTopicFragment
 * reads back under the key "videoList".
 */
public class CompleteVideoContentData implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<VideoContentData> videoList;

	public ArrayList<VideoContentData> getVideoList() {
		return videoList;
	}

	public void setVideoList(ArrayList<VideoContentData> videoList) {
		this.videoList = videoList;
	}
}
