/*
 * One page of a video pager, showing a single video with its picture, play button and caption.
 * onCreateView reads the video's data from the fragment arguments, wires the listeners and sets
 * the video source, and setting the source starts preparing the video. Tapping play hides the
 * picture and the button and starts the video. When the video ends, the button reappears and the
 * owning topic fragment is asked to play the next video.
 */
package com.zenrono.htmllibrary.gs.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.weldavio.HTMLListTopicFragment;
import com.zenrono.loginlibrary.gs.data.VideoContentData;
import com.bribelia.android.exceltutorial.R;

/**
 * One page of a video lesson's pager: the video (prepared as soon as the page is made), its
 * picture until it plays, a play button and the caption. At its end the pager moves on to the
 * next video.
 */
public class VideoContentFragment extends Fragment {

	/**
	 * Becomes true once the player has prepared the video. Nothing in this class sets it back to
	 * false.
	 */
	public boolean isPlayerPrepared;
	private VideoContentData contentData;
	private HTMLListTopicFragment topicFragment;
	private VideoView videoView;
	private View thumbImg;
	private View playBtn;

	public static VideoContentFragment newInstance(VideoContentData contentData,
			HTMLListTopicFragment topicFragment) {
		VideoContentFragment fragment = new VideoContentFragment();
		Bundle args = new Bundle();
		args.putSerializable("contentData", contentData);
		fragment.setArguments(args);
		// Only contentData goes into the arguments. topicFragment is a plain field, and the
		// completion listener checks it for null.
		fragment.topicFragment = topicFragment;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentData = (VideoContentData) getArguments().getSerializable("contentData");
		View view = inflater.inflate(R.layout.video_content_item, container, false);
		videoView = (VideoView) view.findViewById(R.id.lessonVideoView);
		thumbImg = view.findViewById(R.id.videoThumbImg);
		playBtn = view.findViewById(R.id.videoPlayBtn);
		((TextView) view.findViewById(R.id.videoCaptionTxt)).setText(contentData.getCaption());

		String img = contentData.getImg();
		if (img != null) {
			Bitmap bitmap = BitmapFactory.decodeFile(img.replace("file://", ""));
			if (bitmap != null) {
				((ImageView) thumbImg).setImageBitmap(bitmap);
			}
		}
		playBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playVideo();
			}
		});

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				isPlayerPrepared = true;
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				playBtn.setVisibility(View.VISIBLE);
				if (topicFragment != null) {
					topicFragment.playNextVideo();
				}
			}
		});
		String path = contentData.getWebPath();
		if (path != null) {
			// Sources starting with "http" are set as a URI and all others as a file path. A null
			// path leaves the view without a source.
			if (path.startsWith("http")) {
				videoView.setVideoURI(Uri.parse(path));
			} else {
				videoView.setVideoPath(path);
			}
		}
		return view;
	}

	/**
	 * Returns false before onCreateView has created the view.
	 */
	public boolean isPlaying() {
		return videoView != null && videoView.isPlaying();
	}

	/**
	 * Needs onCreateView to have run first, since it uses the views found there.
	 */
	public void playVideo() {
		thumbImg.setVisibility(View.GONE);
		playBtn.setVisibility(View.GONE);
		videoView.start();
	}

	public void pauseVideo() {
		// Pauses and shows the play button only when the video is playing; otherwise it does
		// nothing.
		if (isPlaying()) {
			videoView.pause();
			playBtn.setVisibility(View.VISIBLE);
		}
	}
}
