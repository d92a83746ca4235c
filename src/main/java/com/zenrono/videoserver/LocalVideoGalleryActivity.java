/*
 * Plays a list of VideoData items passed in the Intent, one at a time, in full-screen landscape,
 * with previous, next and reload buttons. onCreate reads the list and its ids, then getVideoData
 * rewrites each entry's image field to a local file path or a web path, and then myPlay(0) starts
 * the first item. myPlay is the single place where the video changes: it sets
 * currentPlayingVideoIndex, the status text and button visibility, and it re-binds the touch,
 * completion, prepared and error listeners on the shared VideoView. When a video finishes, a
 * pulsing circle appears; after the last one, the reload button restarts from index 0.
 */
package com.zenrono.videoserver;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.PathEffect;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.zenrono.commonlibrary.objects.VideoData;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.bribelia.android.exceltutorial.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalVideoGalleryActivity extends Activity {

	/**
	 * Filled from the Intent and then changed in place by getVideoData, so afterwards each image
	 * holds a full path or URL.
	 */
	private List<VideoData> videoDatas;
	/**
	 * A zero-based index set only by myPlay and read by the button and player listeners.
	 */
	private int currentPlayingVideoIndex = 0;
	private TextView statusTxt;
	private VideoView videoView;
	/**
	 * Holds the display's widthPixels and is used only for the width-in-inches check in onCreate.
	 */
	private int screenHeight;
	/**
	 * Null from the start of each myPlay until the first touch creates a controller, so every
	 * video starts without visible controls.
	 */
	private MediaController mc;
	private View loadingProgressBar;
	private View nextVideoBtn;
	private View previousVideoBtn;
	private View reloadVideoGalleryBtn;
	private String bookId;
	private String userId;
	private String projectId;
	/**
	 * Shared by all videos. It is reset to 0 only when the error listener gives up.
	 */
	private int errorCount = 0;
	private View nextOuterCircle;

	/**
	 * Shows a one-based position; for example, index 2 in a list of 5 shows "3/5".
	 */
	private void setStatusText() {
		statusTxt.setText((currentPlayingVideoIndex + 1) + "/"
				+ videoDatas.size());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LoginLibUtils.trackEvent(this, "VideoGallery Activity", "Launched", "",
				1);
		screenHeight = getResources().getDisplayMetrics().widthPixels;

		int scaledDensityDpi = getResources().getDisplayMetrics().densityDpi;

		// For example, 1080 px at 480 dpi gives 2.25 inches, so the repeat fullscreen call is
		// skipped; a screen under 2 inches sets the same flag again.
		float widthInch = (float) screenHeight / (float) scaledDensityDpi;

		if (widthInch < 2f) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.video_gallery);
		// The extra must be an ArrayList, or this cast throws.
		videoDatas = (ArrayList<VideoData>) getIntent().getExtras()
				.getSerializable("videoDatas");
		bookId = getIntent().getExtras().getString("bookId");
		userId = getIntent().getExtras().getString("userId");
		projectId = getIntent().getExtras().getString("projectId");

		// This must run after the three ids are read and before myPlay, because playback reads the
		// rewritten image and the availableLocally flag.
		getVideoData();

		videoView = (VideoView) findViewById(R.id.videoView);
		statusTxt = (TextView) findViewById(R.id.statusTxt);
		loadingProgressBar = findViewById(R.id.videoViewProgressBar);
		LoginLibUtils.setProgressAnimation(loadingProgressBar);
		videoView.requestFocus();
		// Both helpers must run before myPlay, which uses nextVideoBtn, reloadVideoGalleryBtn and
		// nextOuterCircle.
		setButtonListeners();
		setCircle();
		if (videoDatas.size() <= 1) {
			findViewById(R.id.buttonLayout).setVisibility(View.GONE);
		}

		// An empty list finishes the activity without playing, because myPlay(0) would call
		// get(0).
		if (videoDatas.size() < 1) {
			finish();
		} else {
			myPlay(0);
		}
	}

	private void setCircle() {
		nextOuterCircle = findViewById(R.id.nextOuterCircle);

	}

	private void setButtonListeners() {
		previousVideoBtn = findViewById(R.id.previousVideoBtn);
		nextVideoBtn = findViewById(R.id.nextVideoBtn);
		reloadVideoGalleryBtn = findViewById(R.id.reloadVideoGalleryBtn);

		previousVideoBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// On the first video the index becomes -1, which fails the bounds check and shows
				// a toast instead.
				if (checkIfVideoExists(currentPlayingVideoIndex - 1)) {
					myPlay(currentPlayingVideoIndex - 1);
					nextOuterCircle.clearAnimation();
				} else {
					Toast.makeText(LocalVideoGalleryActivity.this,
							"First Video.", Toast.LENGTH_SHORT).show();
				}

			}
		});

		nextVideoBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				nextOuterCircle.clearAnimation();

				if (checkIfVideoExists(currentPlayingVideoIndex + 1)) {
					myPlay(currentPlayingVideoIndex + 1);
				} else {
					Toast.makeText(LocalVideoGalleryActivity.this,
							"Last Video.", Toast.LENGTH_SHORT).show();
				}

			}
		});

		// The reload button stays hidden until the last video completes.
		reloadVideoGalleryBtn.setVisibility(View.GONE);

		reloadVideoGalleryBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				nextOuterCircle.clearAnimation();
				myPlay(0);

			}
		});
		Path path = new Path();
		path.addCircle(0, 0, 0, Direction.CW);
		Canvas canvas = new Canvas();
		PathEffect pe = new DashPathEffect(new float[] { 10, 5, 5, 5 }, 0);
		Paint p = new Paint();
		p.setPathEffect(pe);
		p.setColor(Color.GREEN);
		canvas.drawPath(path, p);
	}

	/**
	 * Returns true only for indices from 0 to size - 1.
	 */
	private boolean checkIfVideoExists(int videoIndex) {
		if ((videoIndex >= 0) && (videoIndex < videoDatas.size()))
			return true;

		return false;

	}

	/**
	 * Entries that already have a complete URL keep their image and are marked remote. Any other
	 * entry is looked up as <chapter root>/videos/<image>. If found, image becomes that local
	 * path; if not, image gets the web prefix built from userId and projectId. image is rewritten
	 * in place, so this must run only once per list, or names would be prefixed twice.
	 */
	private void getVideoData() {

		String downloadedFilePath = FileUtils.getRootPathOfChapter(this,
				bookId);
		downloadedFilePath = FileUtils
				.getRootPathOfChapterWithoutZip(downloadedFilePath);
		String path = downloadedFilePath + "/videos/";

		String webpath = "http://files.example/user_files/" + userId + "/"
				+ projectId + "/videos/";
		for (VideoData videoData : videoDatas) {
			if (videoData.isCompleteUrlAvailable()) {
				videoData.setAvailableLocally(false);
				continue;
			}

			File f = new File(path + videoData.getImage());
			boolean exists = f.exists();

			if (exists) {

				videoData.setImage(path + videoData.getImage());
				videoData.setAvailableLocally(true);

			} else {

				LoginLibUtils.log("videopath", videoData.getImage() + "112");
				videoData.setImage(webpath + videoData.getImage());
				videoData.setAvailableLocally(false);
			}
		}

	}

	private void myPlay(int currentVideoIndex) {
		nextOuterCircle.setVisibility(View.GONE);
		currentPlayingVideoIndex = currentVideoIndex;

		LoginLibUtils.trackEvent(this, "VideoGallery Activity", "Video Played",
				"", 1);

		setStatusText();

		// The last video hides the next button. Any other video shows it and hides reload, in case
		// reload was showing from an earlier pass.
		if ((currentPlayingVideoIndex + 1) == videoDatas.size()) {
			nextVideoBtn.setVisibility(View.GONE);
		} else {
			nextVideoBtn.setVisibility(View.VISIBLE);
			reloadVideoGalleryBtn.setVisibility(View.GONE);
		}

		final VideoData videoData = videoDatas.get(currentPlayingVideoIndex);
		try {

			// Any controller left from the previous video is detached and hidden. The touch
			// listener below creates a new one on the first ACTION_DOWN and consumes that event;
			// later touches return false.
			videoView.setMediaController(null);
			if (mc != null) {
				mc.hide();
				mc = null;
			}
			videoView.requestFocus();
			videoView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {

						boolean mediaControllerExists = (mc != null);

						if (!mediaControllerExists) {
							mc = new MediaController(
									LocalVideoGalleryActivity.this);

							videoView.setMediaController(mc);
							mc.show();

							return true;
						}
					}
					return false;
				}
			});
			// The video stays hidden and the spinner stays visible until onPrepared hides the
			// spinner.
			videoView.setVisibility(View.GONE);
			loadingProgressBar.setVisibility(View.VISIBLE);
			if (videoData.isAvailableLocally()) {
				videoView.setVideoPath(videoData.getImage());
			} else {

				LoginLibUtils.log("url",videoData.getImage());
				videoView.setVideoURI(Uri.parse(videoData.getImage()));

			}
			videoView.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// On the last video, completion swaps the next button for reload. For every
					// video it starts the pulsing circle.
					if ((currentPlayingVideoIndex + 1) == videoDatas.size()) {
						nextVideoBtn.setVisibility(View.GONE);
						reloadVideoGalleryBtn.setVisibility(View.VISIBLE);

					}
					animateCircle();
				}
			});
			videoView.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mediaplayer) {
					loadingProgressBar.setVisibility(View.GONE);

				}
			});
			videoView
					.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {

						@Override
						public boolean onError(MediaPlayer mediaplayer,
								int what, int extra) {
							// The same index is retried while errorCount <= 3. Starting from 0,
							// errors one to four each retry, and the fifth shows the toast and
							// resets the count. Returning true marks the error as handled, so
							// MediaPlayer does not go on to call the completion listener.
							if (errorCount <= 3) {
								errorCount++;
								myPlay(currentPlayingVideoIndex);
							} else {
								errorCount = 0;
								LoginLibUtils
										.showToastInCenter(
												LocalVideoGalleryActivity.this,
												"Unable to load video. Please try again later.");
							}
							return true;
						}
					});
			videoView.setVisibility(View.VISIBLE);
			videoView.start();
		} catch (Exception e) {
			// Any failure while setting up playback is only logged, and the index and buttons keep
			// the values already set above.
			LoginLibUtils.logException(e);
		}
	}

	private void animateCircle() {

		// Fades from fully opaque to transparent over 500 ms, reverses, and repeats forever, until
		// a button handler calls clearAnimation.
		Animation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(500);
		anim.setInterpolator(new LinearInterpolator());

		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.REVERSE);

		nextOuterCircle.setVisibility(View.VISIBLE);
		nextOuterCircle.startAnimation(anim);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The tracker is started and stopped in pairs across onStart and onStop.
		LoginLibUtils.startEasyTracker(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		LoginLibUtils.stopEasyTracker(this);
	}
}
