/*
 * Builds the WebView that shows one lesson's topics as HTML cards. For video lessons it also
 * places the WebView under a JazzyViewPager of the lesson's videos, which the user can drag down
 * to shrink. The newInstance and newVideoInstance methods store the lesson context and then call
 * onCreateView. onCreateView fills an asset template with a previous-lesson link, the topic cards
 * and a footer, then loads the result with a JavaScript bridge named "Android". Page scripts call
 * back through WebAppInterface to navigate, report card positions, play videos and open a
 * report-error popup, and these callbacks share fields such as overrideBack, cardPositionJson and
 * the layout views. Orientation sets the pager height and the values the drag gesture uses, so
 * setViewForPortait must run before the first drag.
 */
package com.weldavio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.jfeinstein.jazzyviewpager.JazzyViewPager.TransitionEffect;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.zenrono.commonlibrary.objects.ImageData;
import com.zenrono.commonlibrary.objects.VideoData;
import com.zenrono.htmllibrary.HTMLBookActivity;
import com.zenrono.htmllibrary.adapter.VideoGalleryPageAdapter;
import com.zenrono.htmllibrary.gs.adapter.VideoContentFragment;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook.OpenAction;
import com.zenrono.loginlibrary.gs.data.CompleteVideoContentData;
import com.zenrono.loginlibrary.gs.data.GSLesson;
import com.zenrono.loginlibrary.gs.data.GSTopic;
import com.zenrono.loginlibrary.gs.data.VideoContentData;
import com.zenrono.loginlibrary.popup.GeneralPopup;
import com.zenrono.loginlibrary.util.ReportTask;
import com.bribelia.android.exceltutorial.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plain object, not a view or fragment. Its context is cast to Activity and to HTMLBookActivity
 * in many places, so it must be created with that activity as its context.
 */
@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
public final class HTMLListTopicFragment {

	// widthScale starts in pixels (half the screen width, set in setViewForPortait). On the first
	// touch it is divided by the WebView height and becomes a shrink rate per pixel dragged: width
	// 1080 gives 540, and 540 / 1200 gives 0.45. initialMargin is the portrait pager height.
	public float widthScale = 0, initialMargin = 0;
	// Parsed video list; it is created only when the lesson has none yet, and it is also stored on
	// the lesson so later instances reuse it.
	private CompleteVideoContentData completeVideoContentData;
	// Registered on the WebView under the name "Android" in onCreateView, before the page loads.
	public WebAppInterface webAppInterface = new WebAppInterface();
	private GSLesson lesson, prevLesson;
	GSLesson nextLesson;
	private NewHTMLWebView eulaWebView;
	// When there is no next lesson, this decides between a Practice button and an END OF CHAPTER
	// line at the bottom of the page.
	private boolean hasTestFlag;
	private Context context;
	// cardPositionJson holds the last card-position array reported by the page.
	// overrideBackFunction holds the script function the page asked to run on back.
	private String cardPositionJson, overrideBackFunction;
	private boolean overrideBack = false;
	private String bookId;
	private VideoGalleryPageAdapter videoGalleryPageAdapter;
	// webViewHeight is measured lazily on the first touch, and zero means not yet measured. scaleY
	// becomes initialMargin / webViewHeight, which maps drag distance onto how far the content
	// moves back up.
	int webViewHeight;
	float scaleY;
	// Release threshold in pixels: a drag that ends farther down than this snaps to the docked,
	// shrunk state, and a shorter one snaps back.
	private float floatingHeight = 0;
	public float portraitTranslationY = 0, viewPagerScaleX = 1;
	// Raw touch coordinates minus the view's translation at ACTION_DOWN, so a later raw Y minus
	// _yDelta is the pager's new translation.
	private int _xDelta;
	private int _yDelta;
	// Holds the WebView below the pager. Its top offset moves between topMargin (at rest) and
	// translationY (while dragging or animating).
	private ViewGroup contentViewLayout;
	private RelativeLayout scrollBarCutLayout;
	private View scrollBarView, scrollParentLayout, videoMainView, topShadow;
	private JazzyViewPager videoViewPager;
	// Index of the last selected page, whose video is paused when another page is selected. A
	// value of -1 skips the pause.
	private int previousPage = 0;
	boolean layoutSet = false;
	boolean noteFlag = false;

	// Must be called before any other method, because context, lesson and the layouts are null
	// until these assignments run. The scroll parent's layout params are cast to
	// RelativeLayout.LayoutParams, so its parent must be a RelativeLayout.
	public WebView newInstance(String bookId, Context context, GSLesson lesson,
			GSLesson prevLesson, GSLesson nextLesson, View scrollBarView,
			boolean hasTestFlag, RelativeLayout scrollBarCutLayout,
			View scrollParentLayout) {

		this.bookId = bookId;
		this.lesson = lesson;
		this.context = context;
		this.prevLesson = prevLesson;
		this.nextLesson = nextLesson;
		this.scrollBarView = scrollBarView;
		this.hasTestFlag = hasTestFlag;
		this.scrollBarCutLayout = scrollBarCutLayout;
		this.scrollParentLayout = scrollParentLayout;
		// onCreateView reads every field assigned above, which is why it comes after them.
		WebView webView = onCreateView();

		RelativeLayout.LayoutParams scrollLayoutParams = (LayoutParams) scrollParentLayout
				.getLayoutParams();
		// Starts the scroll parent at the top. For video lessons, newVideoInstance later overrides
		// this through setViewForOrientation.
		scrollLayoutParams.topMargin = 0;
		return webView;
	}

	// Does anything only for OPEN_VIDEO lessons. In portrait, a vertical drag pushes the pager
	// down while shrinking it toward its bottom-right corner and slides the content up. On release
	// it animates either to the docked state or back to full size.
	private void makeDraggableView(View view) {

		if (lesson.getActionType() == OpenAction.OPEN_VIDEO) {
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LoginLibUtils.log("clicked","sasa");
					
				}
			});
			view.setOnTouchListener(new View.OnTouchListener() {
				// listenTouch stays false while the release animation runs, so new touches are
				// ignored until onAnimationEnd. downEvent makes MOVE and UP act only after this
				// listener has seen a DOWN.
				boolean listenTouch = true, downEvent = false;

				@Override
				public boolean onTouch(final View view, MotionEvent event) {
					// Landscape is ignored here; in that orientation setViewForLandscape gives the
					// pager the full screen.
					if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE && listenTouch) {
						final int Y = (int) event.getRawY();
						final int X = (int) event.getRawX();
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN:
							downEvent = true;
							// The guard on webViewHeight == 0 makes widthScale turn from pixels
							// into a ratio exactly once. The same block appears in ACTION_UP in
							// case DOWN was never seen.
							if (webViewHeight == 0) {
								webViewHeight = eulaWebView.getMeasuredHeight();
								LoginLibUtils.log("webviewheight", webViewHeight
										+ "");
								LoginLibUtils.log("initialMargin", initialMargin
										+ "");
								scaleY = initialMargin/ webViewHeight;

								widthScale = widthScale / webViewHeight;
							}
							RelativeLayout.LayoutParams contentViewLayoutParams = (RelativeLayout.LayoutParams) contentViewLayout
									.getLayoutParams();
							LoginLibUtils.log("contentViewLayoutParams.topMargin",contentViewLayoutParams.topMargin+"s");
							LoginLibUtils.log("contentViewLayout.translation",ViewHelper.getTranslationY(contentViewLayout)+"s");
							
							// Moves the content's top margin into translationY so the drag and the
							// animation can work only on translation. onAnimationEnd moves it back
							// into the margin.
							ViewHelper.setTranslationY(contentViewLayout, contentViewLayoutParams.topMargin);
							
							contentViewLayoutParams.topMargin = 0;
							contentViewLayout.setLayoutParams(contentViewLayoutParams);
							contentViewLayout.invalidate();
							// The margin was just set to zero, so only the current translation
							// offsets the raw Y.
							_yDelta = (int) (Y - ViewHelper.getTranslationY(view) + contentViewLayoutParams.topMargin);
							_xDelta = (int) (X - ViewHelper.getTranslationX(view));
							break;

						case MotionEvent.ACTION_UP:
							if (!downEvent) {
								return false;
							}
							downEvent = false;
							listenTouch = false;
							final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
									.getLayoutParams();
							int tempTopMargin = 0;
							if (webViewHeight == 0) {
								webViewHeight = eulaWebView.getMeasuredHeight();
								LoginLibUtils.log("webviewheight", webViewHeight
										+ "");
								LoginLibUtils.log("initialMargin", initialMargin
										+ "");
								scaleY = initialMargin / webViewHeight;

								widthScale = widthScale / webViewHeight;
							}
							// Past floatingHeight the target translation is the full webViewHeight
							// (docked); otherwise it is 0 (full size).
							if (ViewHelper.getTranslationY(view) > floatingHeight) {
								tempTopMargin = webViewHeight;
							}
							if (ViewHelper.getTranslationY(view) == 0) {
							}
							// With no offset the scale is 1. With webViewHeight 1200 and
							// widthScale 0.45, docking gives (1200 - 0.45 * 1200) / 1200 = 0.55.
							final float tempScale = (webViewHeight - widthScale
									* tempTopMargin) / webViewHeight;
							LoginLibUtils.log("tempScale",tempScale+"s");
							// Pivoting at the right edge and at the view's layout height keeps the
							// shrinking pager anchored at its bottom-right corner.
							ViewHelper.setPivotX(view, context.getResources().getDisplayMetrics().widthPixels);
							ViewHelper.setPivotY(view, layoutParams.height);
							ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(
									view, "scaleY", tempScale);
							ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(
									view, "scaleX", tempScale);
							// The content sits at pager height minus scaleY times the offset. With
							// a pager height of 604 and initialMargin 604, docking at 1200 gives
							// 604 - 604 = 0, so the content reaches the top, and a zero offset
							// leaves it at 604.
							float tempTranslationY = layoutParams.height
									- (int) (scaleY * tempTopMargin);
							ObjectAnimator scaleDown2 = ObjectAnimator
									.ofFloat(contentViewLayout, "translationY",
											tempTranslationY);
							ObjectAnimator translationY = ObjectAnimator
									.ofFloat(view, "translationY",
											tempTopMargin);
							AnimatorSet scaleDown = new AnimatorSet();
							// Duration scales with the target size: 400 ms back to full size, 220
							// ms for a scale of 0.55.
							long timeMs = (long) (400 * tempScale);
							scaleDown.setDuration(timeMs);
							scaleDown.play(scaleDownY).with(scaleDownX).with(
									scaleDown2).with(translationY);

							scaleDown.start();
							scaleDown
									.addListener(new Animator.AnimatorListener() {

										@Override
										public void onAnimationStart(
												Animator arg0) {
										}

										@Override
										public void onAnimationRepeat(
												Animator arg0) {
										}

										@Override
										public void onAnimationEnd(Animator arg0) {
											// Turns the final translation back into topMargin so
											// layout and drawing agree. It then re-enables touches
											// and asks the page to re-report card sizes.
											RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) contentViewLayout.getLayoutParams();
											LoginLibUtils.log("layoutParams2.topMargin",layoutParams2.topMargin+"s");
											LoginLibUtils.log("layoutParams2.translation",ViewHelper.getTranslationY(contentViewLayout)+"s");
											float totalTranslationY = contentViewLayout
													.getTranslationY();
											contentViewLayout
													.setTranslationY(0);
											layoutParams2.topMargin = (int) totalTranslationY;
											contentViewLayout
													.setLayoutParams(layoutParams2);
											contentViewLayout.invalidate();
											listenTouch = true;
											resetHeight();
										}

										@Override
										public void onAnimationCancel(
												Animator arg0) {
										}
									});
							break;
						// Applies the same scale and translation formulas live, but only for drags
						// that are more vertical than horizontal and inside (0, webViewHeight).
						case MotionEvent.ACTION_MOVE:
							if (!downEvent) {
								return false;
							}
							if (Math.abs(Y - _yDelta) > Math.abs(X - _xDelta)) {
								LoginLibUtils.log("userA", "conditiom");
								if (Y - _yDelta > 0
										&& Y - _yDelta < webViewHeight) {
									LoginLibUtils.log("userB", "conditiom");
									RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) view
											.getLayoutParams();
									int tempTopMargin1 = Y - _yDelta;
									final float tempScale1 = (webViewHeight - widthScale
											* tempTopMargin1)
											/ webViewHeight;
									ViewHelper.setTranslationY(view,
											tempTopMargin1);
									LoginLibUtils.log("tempScale",
											tempScale1 + "s");
									ViewHelper.setPivotX(view, context
											.getResources()
											.getDisplayMetrics().widthPixels);
									ViewHelper.setScaleX(view, tempScale1);
									ViewHelper.setPivotY(view,
											layoutParams1.height);
									ViewHelper.setScaleY(view, tempScale1);
									final float tempTranslationY1 = layoutParams1.height
											- (int) (scaleY * tempTopMargin1);
									ViewHelper.setTranslationY(contentViewLayout, tempTranslationY1);

								}
							}
							// The event is consumed only once the drag exceeds 40 px. Smaller
							// moves fall through to the view's own touch handling, such as pager
							// swipes.
							if (Y - _yDelta > 0
									&& Y - _yDelta < webViewHeight
									&& Y - _yDelta > 40) {
								return true;
							}
							break;
						}
					}
					return false;
				}
			});
		}

	}

	// Resizes recursively and ignores null. A SurfaceView is assumed to sit in a FrameLayout (its
	// params are cast). A FrameLayout is resized itself without visiting its children. Other
	// ViewGroups, except AdapterViews, pass the size down to each child.
	public void changeVideoSize(View v, int width, int height) {
		if (v != null) {
			if (v instanceof SurfaceView) {
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v
						.getLayoutParams();
				lp.width = width;
				lp.height = height;
				v.setLayoutParams(lp);
				v.requestLayout();
				v.invalidate();
			} else if (v instanceof FrameLayout) {
				ViewGroup.LayoutParams lp = v.getLayoutParams();
				lp.width = width;
				lp.height = height;
				v.setLayoutParams(lp);
				v.requestLayout();
				v.invalidate();
			} else if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
				for (int _i = 0; _i < ((ViewGroup) v).getChildCount(); _i++) {
					changeVideoSize(((ViewGroup) v).getChildAt(_i), width,
							height);
				}
			}
		}
	}

	// Builds the WebView through newInstance, then inflates the video layout, parses the lesson's
	// video JSON once per lesson, sets up the pager and puts the WebView into the content layout.
	// The drag handling is attached 2 seconds later on the UI thread.
	public View newVideoInstance(String bookId, Context context,
			GSLesson lesson, GSLesson prevLesson, GSLesson nextLesson,
			View scrollBarView, boolean hasTestFlag,
			RelativeLayout scrollBarCutLayout, View scrollParentLayout,
			String userId, String projectId) {
		WebView web = newInstance(bookId, context, lesson, prevLesson,
				nextLesson, scrollBarView, hasTestFlag, scrollBarCutLayout,
				scrollParentLayout);
		videoMainView = View.inflate(context, R.layout.video_content_activity, null);
		contentViewLayout = (ViewGroup) videoMainView.findViewById(R.id.contentViewLayout);
		topShadow = videoMainView.findViewById(R.id.topShadow);
		String videoJson = lesson.getVideoJson();
		LoginLibUtils.log("videoList", videoJson + "sssss");

		// Parsing is skipped when the lesson already carries video data, so a lesson's list is
		// built only once.
		if ((lesson.getActionType() == OpenAction.OPEN_VIDEO || lesson.getActionType()==OpenAction.OPEN_VIDEO_ONLY )
				&& lesson.getCompleteVideoContentData() == null) {
			JSONObject jsonObject;
			try {
				// The data object is attached to the lesson before parsing. If a JSONException
				// occurs, the lesson keeps the entries parsed up to that point.
				completeVideoContentData = new CompleteVideoContentData();
				lesson.setCompleteVideoContentData(completeVideoContentData);
				completeVideoContentData.setVideoList(new ArrayList<VideoContentData>());
				jsonObject = new JSONObject(videoJson);
				JSONArray videoListArray = jsonObject.getJSONArray("videoList");

				for (int i = 0; i < videoListArray.length(); i++) {
					// Each entry is added before its fields are set; keys missing from the JSON
					// leave those fields unset.
					VideoContentData contentData = new VideoContentData();
					completeVideoContentData.getVideoList().add(contentData);
					JSONObject videoObject = videoListArray.getJSONObject(i);
					if (videoObject.has("caption")) {
						contentData.setCaption(videoObject.getString("caption"));
					}
					if (videoObject.has("type")) {
						contentData.setType(videoObject.getString("type"));
					}
					if (videoObject.has("img")) {
						String downloadedFilePath = FileUtils
								.getRootPathOfChapter(context, bookId);

						downloadedFilePath = FileUtils
								.getRootPathOfChapterWithoutZip(downloadedFilePath);
						String path = downloadedFilePath;
						String data = videoObject.getString("img");
						data = data.replaceAll("REL_BASE", path);
						contentData.setImg(data);
					}

					if (videoObject.has("webPath")) {
						String downloadedFilePath = FileUtils
								.getRootPathOfChapter(context, bookId);

						downloadedFilePath = FileUtils
								.getRootPathOfChapterWithoutZip(downloadedFilePath);
						// A copy in the chapter's videos folder is used when it exists. Otherwise
						// the entry gets a remote URL built from userId and projectId.
						String path = downloadedFilePath + "/videos/";
						String webpath = "http://learnsite.example/user_files/"
								+ userId + "/" + projectId + "/videos/";
						File file = new File(path
								+ videoObject.getString("webPath"));
						if (file.exists()) {
							contentData.setWebPath(path
									+ videoObject.getString("webPath"));
						} else {
							contentData
									.setWebPath(webpath
											+ videoObject.getString("webPath"));
						}
						// The raw webPath value is stored as the name; videoGalleryClicked finds
						// entries through the list's contains and indexOf on an entry carrying
						// only this name.
						contentData.setVideoName(videoObject
								.getString("webPath"));
						LoginLibUtils.log("webpath",
								webpath + videoObject.getString("webPath")
										+ "s");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// Must follow the lookup of contentViewLayout, because setViewForPortait edits its layout
		// params.
		setVideoPager(videoMainView);
		contentViewLayout.addView(web);

		// java.util.Timer runs its task on its own thread, so the view work is posted back with
		// runOnUiThread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						makeDraggableView(videoViewPager);
					}
				});
			}
		}, 2000);

		// Called after the WebView is added so the shadow draws above it.
		topShadow.bringToFront();
		return videoMainView;
	}

	// The pager takes the full screen height, and the scroll parent and content are pushed below
	// it by that amount. Any drag translation left on the pager is reset.
	private void setViewForLandscape() {
		LoginLibUtils.log("On Config Change", "LANDSCAPE");

		int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

		ViewGroup.LayoutParams layoutParams = videoViewPager
				.getLayoutParams();
		layoutParams.height = screenHeight;
		RelativeLayout.LayoutParams lp = (LayoutParams) scrollParentLayout
				.getLayoutParams();
		lp.topMargin = screenHeight;
		ViewHelper.setTranslationY(contentViewLayout,
				layoutParams.height);
		ViewHelper.setTranslationY(videoViewPager, 0);
	}

	// For lessons with both video and text, the pager is 56% of the screen width: (int)(0.56 *
	// 1080) = 604. initialMargin is 604, widthScale is 1080 / 2 = 540, and on a 1920 px screen
	// floatingHeight is (1920 - 604) / 2 = 658.
	public void setViewForPortait() {
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		ViewGroup.LayoutParams layoutParams = videoViewPager
				.getLayoutParams();
		if (lesson.getActionType() == OpenAction.OPEN_VIDEO) {
			eulaWebView.setVisibility(View.VISIBLE);
			layoutParams.height = (int) ((0.56f) * screenWidth);
			RelativeLayout.LayoutParams lp = (LayoutParams) scrollParentLayout
					.getLayoutParams();
			lp.topMargin = layoutParams.height;
			ViewHelper.setTranslationY(contentViewLayout, 0);
			RelativeLayout.LayoutParams contentViewLayoutParams = (RelativeLayout.LayoutParams) contentViewLayout.getLayoutParams();
			contentViewLayoutParams.topMargin = layoutParams.height;
			contentViewLayoutParams.height = LayoutParams.MATCH_PARENT;
			
			initialMargin = layoutParams.height;
			widthScale = context.getResources().getDisplayMetrics().widthPixels / 2;
			floatingHeight = (context.getResources().getDisplayMetrics().heightPixels - layoutParams.height) / 2;
		} else
		{
			eulaWebView.setVisibility(View.GONE);
			layoutParams.height = (int) ((0.56f) * screenWidth);
			scrollParentLayout.setVisibility(View.GONE);
		}
	}

	private void setViewForOrientation(int orientation) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setViewForLandscape();
		} else {
			setViewForPortait();
		}
	}

	// Does nothing on the last item.
	public void playNextVideo() {
		// Move the pager to the next video, if there is one
		int currentItemPos = videoViewPager.getCurrentItem();
		if (currentItemPos + 1 < lesson.getCompleteVideoContentData().getVideoList().size()) {
			playVideoAtIndex(currentItemPos + 1, false);
		}
	}

	// Scrolls the pager and then looks up the fragment at that index. A prepared player is
	// toggled, paused if playing and played otherwise; an unprepared one is left alone. Lookup
	// failures such as a bad index or a null view are logged.
	private void playVideoAtIndex(int index, boolean playVideoAfterPreparing) {
		videoViewPager.setCurrentItem(index, true);
		try{
			VideoContentFragment previousPageObject = (VideoContentFragment) getVideoViewPager()
					.getmObjs().get(index);
			previousPageObject.getView().bringToFront();
			if (previousPageObject.isPlayerPrepared) {
				if (previousPageObject.isPlaying()) {
					previousPageObject.pauseVideo();
				} else {
					previousPageObject.playVideo();
				}
			}
		}catch(RuntimeException e){
			LoginLibUtils.logException(e);
		}
	}

	// Finds the pager, sizes it for the current orientation, and gives the adapter this object and
	// the lesson's video data. Transitions are set to None. On every page change the video of the
	// previously selected page is paused.
	private void setVideoPager(View v) {
		setVideoViewPager((JazzyViewPager) v
				.findViewById(R.id.videoViewPager));
		int orientation = context.getResources().getConfiguration().orientation;
		setViewForOrientation(orientation);
		CompleteVideoContentData contentData = lesson
				.getCompleteVideoContentData();
		videoGalleryPageAdapter = new VideoGalleryPageAdapter(
				getVideoViewPager(),
				((HTMLBookActivity) context)
						.getSupportFragmentManager(), contentData, "", context,
				this);
		getVideoViewPager().setAdapter(videoGalleryPageAdapter);
		getVideoViewPager().setTransitionEffect(
				TransitionEffect.None);
		getVideoViewPager().setOnPageChangeListener(
				new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int currentPage) {
						// Failures here, such as the old page's fragment not existing, are printed
						// and do not stop previousPage from being updated.
						if (previousPage != -1) {
							try {
								VideoContentFragment previousPageObject = (VideoContentFragment) getVideoViewPager()
										.getmObjs().get(previousPage);
								previousPageObject.pauseVideo();
								LoginLibUtils.trackPageView(context,
										"Video Page Changed", true);
							} catch (RuntimeException e) {
								e.printStackTrace();
							}
						}
						previousPage = currentPage;
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});

	}

	// Creates the NewHTMLWebView, turns on zoom and JavaScript, and sets the cache mode and render
	// priority. It installs a chrome client for confirm dialogs and a web client for links, then
	// builds the HTML and loads it.
	@SuppressLint("NewApi")
	public WebView onCreateView() {

		setEulaWebView(new NewHTMLWebView(context));
		eulaWebView.setScrollBarView(scrollBarView);
		eulaWebView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		WebSettings webSettings = eulaWebView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);

		eulaWebView.freeMemory();
		eulaWebView.getSettings().setRenderPriority(RenderPriority.HIGH);
		eulaWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		eulaWebView.setAlwaysDrawnWithCacheEnabled(true);
		// Hardware layers are requested only above API 11.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			eulaWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}

		// Script confirm() calls are shown as a native dialog with a fixed "Exit test?" title.
		// Returning true tells the WebView the result will be delivered later.
		eulaWebView.setWebChromeClient(new WebChromeClient() {
			boolean flag = false;

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public boolean onJsConfirm(final WebView view, String url,
					final String message, final JsResult result) {
				// flag records whether Yes was pressed. Any dismissal without Yes, such as back or
				// an outside tap, cancels the result through the dismiss listener.
				flag = false;

				AlertDialog alertDialog = new AlertDialog.Builder(context)
						.create();
				alertDialog.setTitle("Exit test?");
				alertDialog.setMessage(message);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								flag = true;
								result.confirm();
								dialog.dismiss();
							}
						});
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								flag = false;
								result.cancel();
								dialog.dismiss();
							}
						});
				alertDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								if (!flag)
									result.cancel();
							}
						});
				alertDialog.show();
				return true;
			}
		});

		eulaWebView.setWebViewClient(new WebViewClient() {
			// Makes goToStart and the redraw loop start only on the first page load of this
			// WebView.
			boolean flag = false;
			@Override
			public void onScaleChanged(WebView view, float oldScale, float newScale) {
				if(view != null){
					view.invalidate();	
				}
				LoginLibUtils.log("scale", "changes");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Video-only lessons skip goToStart because their WebView is hidden in portrait.
				if (lesson.getActionType() != OpenAction.OPEN_VIDEO_ONLY) {
					if(!flag){
						eulaWebView.loadUrl("javascript:goToStart();");
						forceWebViewRedraw();
						flag = true;
					}
					LoginLibUtils.log("webview", "created");
				}
				// The custom scroll bar height is recomputed after every load.
				eulaWebView.setScrollBarHeight();
			}

			// Every URL is handled here and the WebView never navigates itself. URLs containing
			// the app's own host go to the activity's loadAppLink; all others open through an
			// ACTION_VIEW intent, with a toast when no app can take them.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains("learnsite.example")) {
					((HTMLBookActivity) context).loadAppLink(url);
				} else {

					try {
						view.getContext().startActivity(
								new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						Toast.makeText(
								context,
								"No Application was found to handle the link.",
								Toast.LENGTH_SHORT).show();
					}
				}
				return true;
			}
		});

		// The asset template holds the placeholders ###PREV_TOPIC### and ###BIG_CONTENT###.
		String filePath = "index.html";
		String data = getWebData(filePath);

		String dataToBeReplaced = "";
		String prevTopic = "";
		// The previous-lesson link appears only for HTML, video or video-only lessons; otherwise
		// the placeholder becomes an empty string.
		if (prevLesson != null && (prevLesson.getActionType() == OpenAction.OPEN_HTML
				|| prevLesson.getActionType() == OpenAction.OPEN_VIDEO || prevLesson.getActionType()==OpenAction.OPEN_VIDEO_ONLY)) {
			prevTopic = "<div style=\"margin-left:10px; font-size:25px;margin-top:10px;color:#666;\" id=\"prevVal\" onClick=\"Android.loadPreviousTopic();\"><img height=\"19px\" src=\"file:///android_asset/prev_up_arrow.png\"> <font style=\"font-size:20px\" >PREV ("
					+ prevLesson.getLessonTitle() + ")</font></div>";
		}
		data = data.replace("###PREV_TOPIC###", prevTopic);

		// Each topic becomes a card-wrapper div. Its flag icon's topicId attribute is the list
		// index i.
		for (int i = 0; i < lesson.getTopicArray().size(); i++) {
			// Empty or null content is fetched through the activity and then read again. If it is
			// still null, string concatenation puts the text "null" in the card.
			if (((GSTopic) lesson.getTopicArray().get(i)).getTopicContent() == null
					|| ((GSTopic) lesson.getTopicArray().get(i)).getTopicContent()
							.length() == 0) {
				((HTMLBookActivity) context)
						.getTopicFromDatabase((GSTopic) lesson.getTopicArray().get(i));

			}
			dataToBeReplaced += "<div class=\"card-wrapper\" style=\"position:relative\"><div class='flagTopic'  topicId='"
					+ i
					+ "' style='position:absolute;right:0px;top:0px'><img class=\"defaultImg\" src=\"file:///android_asset/report_flag_grey_icon.png\" style=\"padding:5px\" width=\"12px\" height=\"12px\" /></div>"
					+ ((GSTopic) lesson.getTopicArray().get(i)).getTopicContent() + "</div>";
		}

		// A next lesson of another type adds no footer at all. With no next lesson, hasTestFlag
		// picks the Practice button over END OF CHAPTER.
		if (nextLesson != null) {
			if (nextLesson.getActionType() == OpenAction.OPEN_HTML
					|| nextLesson.getActionType() == OpenAction.OPEN_VIDEO|| nextLesson.getActionType()==OpenAction.OPEN_VIDEO_ONLY) {
				dataToBeReplaced += "<div onClick=\"Android.loadNextTopic();\" class=\"card-wrapper\"><img height=\"19px\" src=\"file:///android_asset/next_down_arrow.png\"> <span style=\"color:#f35761\"><font style=\"font-size:20px\" ><b>NEXT</b></font></span>&nbsp;&nbsp;&nbsp;&nbsp;<span style='color:#666;'>"
						+ nextLesson.getLessonTitle() + "</span></div>";
			}
		} else if (hasTestFlag) {
			dataToBeReplaced += "<div onClick=\"Android.loadTest();\" style='width:100%'> <input type='button' class='practice_btn' value='Practice' style='width:100%;  font-face:Montserrat-Regular;'></div>";
		} else {
			dataToBeReplaced += "<p style=\"color:#999; text-align:center; text-shadow:0 2px 1px #fff; font-size:18px\">END OF CHAPTER</p>";
		}

		// Image paths under /images/newSite are redirected to the app's asset root.
		if (dataToBeReplaced.contains("newSite")) {
			dataToBeReplaced = dataToBeReplaced.replaceAll("/images/newSite",
					"file:///android_asset");
		}
		data = data.replace("###BIG_CONTENT###", dataToBeReplaced);

		String downloadedFilePath = FileUtils.getRootPathOfChapter(context,
				bookId);

		downloadedFilePath = FileUtils
				.getRootPathOfChapterWithoutZip(downloadedFilePath);
		String path = "file://" + downloadedFilePath;
		
		// REL_BASE becomes the chapter folder as a file URL. An &nbsp; directly after a letter or
		// digit becomes a plain space, so "a&nbsp;b" becomes "a b", but the footer's
		// "</span>&nbsp;" keeps its entities because ">" precedes them.
		data = data.replaceAll("REL_BASE", path).replaceAll(
				"(?<=[a-zA-Z0-9])&nbsp;", " ");
		// Added before loading so scripts can reach the bridge during the first run.
		getEulaWebView().addJavascriptInterface(webAppInterface, "Android");

		eulaWebView.getSettings().setUseWideViewPort(true);
		eulaWebView.getSettings().setLoadWithOverviewMode(true);
		// Loaded as a string with a fixed http base URL; asset and chapter files are referenced by
		// absolute URLs.
		eulaWebView.loadDataWithBaseURL("http://bar", data, "text/html",
				"utf-8", "");
		return getEulaWebView();
	}
	// Counts redraw passes for the whole life of this object, shared by every loop
	// forceWebViewRedraw starts.
	int redrawanTimes =0;
	// Invalidates the WebView every 10 ms for the first 100 passes, about one second, then once a
	// second for as long as the activity is not finishing. It stops only when the activity is
	// finishing.
	public void forceWebViewRedraw() {
		eulaWebView.post(new Runnable() {

		    @Override
		    public void run() {
		    	redrawanTimes++;
		        eulaWebView.invalidate();
		        LoginLibUtils.log("webview", "redrwan");
		        if(!((Activity)context).isFinishing() && redrawanTimes < 100){
		        	eulaWebView.postDelayed(this, 10);		            
		        }else if(!((Activity)context).isFinishing()){
		        	eulaWebView.postDelayed(this, 1000);		            
		        }
		    }
		});
	}
	// Reads an asset as UTF-8 and points IMG_BASE/ at the asset root. On any failure it logs and
	// returns null.
	public String getWebData(String fileName) {
		String s = null;
		try {
			s = slurp(context.getAssets().open(fileName), 256);
			s = s.replaceAll("IMG_BASE/", "file:///android_asset/");
			
		} catch (Exception e) {
			LoginLibUtils.logException(e);
		}
		return s;
	}

	// Reads in chunks of bufferSize characters until read returns -1, and closes the reader in
	// finally. On an I/O error it returns whatever was read so far, or an empty string.
	public static String slurp(final InputStream is, final int bufferSize) {
		final char[] buffer = new char[bufferSize];
		final StringBuilder out = new StringBuilder();
		try {
			final Reader in = new InputStreamReader(is, "UTF-8");
			try {
				for (;;) {
					int rsz = in.read(buffer, 0, buffer.length);
					if (rsz < 0)
						break;
					out.append(buffer, 0, rsz);
				}
			} finally {
				in.close();
			}
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return out.toString();
	}

	public NewHTMLWebView getEulaWebView() {
		return eulaWebView;
	}

	public void setEulaWebView(NewHTMLWebView eulaWebView) {
		this.eulaWebView = eulaWebView;
	}

	public boolean isOverrideBack() {
		return overrideBack;
	}

	public void setOverrideBack(boolean overrideBack) {
		this.overrideBack = overrideBack;
	}

	public String getOverrideBackFunction() {
		return overrideBackFunction;
	}

	public void setOverrideBackFunction(String overrideBackFunction) {
		this.overrideBackFunction = overrideBackFunction;
	}

	public String getCardPositionJson() {
		return cardPositionJson;
	}

	public void setCardPositionJson(String cardPositionJson) {
		this.cardPositionJson = cardPositionJson;
	}

	// The WebView calls these methods on its own background thread, not the UI thread, which is
	// why several of them post their view work with runOnUiThread. Most cast context to
	// HTMLBookActivity without checking.
	public class WebAppInterface {
		WebAppInterface() {
		}

		/**
		 * The page asks to handle back itself; the state is then exposed through isOverrideBack
		 * and getOverrideBackFunction.
		 */
		@JavascriptInterface
		public void setOverrideBack(String function) {

			overrideBack = true;
			setOverrideBackFunction(function);
		}
		
		@JavascriptInterface
		public void log(String function) {

			LoginLibUtils.log("heightpf card", "sasasa"+function);
		}
		@JavascriptInterface
		public void unsetOverrideBack() {

			overrideBack = false;
			setOverrideBackFunction("");
		}

		/**
		 * Gives the page the same REL_BASE substitution onCreateView applies, for HTML the page
		 * inserts later.
		 */
		@JavascriptInterface
		public String replaceRELBASE(String dataToBeReplaced) {
			String downloadedFilePath = FileUtils.getRootPathOfChapter(context,
					bookId);

			downloadedFilePath = FileUtils
					.getRootPathOfChapterWithoutZip(downloadedFilePath);
			String path = "file://" + downloadedFilePath;
			return dataToBeReplaced.replaceAll("REL_BASE", path);
		}

		@JavascriptInterface
		public void loadPreviousTopic() {
			((HTMLBookActivity) context).loadPreviousTopic();
		}

		@JavascriptInterface
		public void loadNextTopic() {
			((HTMLBookActivity) context).loadNextTopic();
		}

		@JavascriptInterface
		public void loadAppLink(String json) {
			((HTMLBookActivity) context).loadAppLink(json);
		}

		@JavascriptInterface
		public void loadTest() {
			((HTMLBookActivity) context).startTestForStudy(false);
		}
		@JavascriptInterface
		public void flipCardInteractiveObjectClicked(final String question, final String answer) {
		}
		
		@JavascriptInterface
		public void changeOrientation(int type) {
		}

		/**
		 * The event is tracked for every call. A score of zero is not forwarded, and a non-numeric
		 * score throws NumberFormatException, which is caught and logged.
		 */
		@JavascriptInterface
		public void setScore(String score) {
			LoginLibUtils.trackEvent(context, "HTMLActivity", "Quiz Completed",
					"", 1);

			try {
				if (Integer.parseInt(score) != 0) {
					((HTMLBookActivity) context).setScore(Integer
							.parseInt(score));
				}
			}catch(RuntimeException e){
				LoginLibUtils.logException(e);
			}
		}

		@JavascriptInterface
		public void setRead() {
			((HTMLBookActivity) context).setOpenStatus(1);
		}
		
		@JavascriptInterface
		public void beginClicked() {
			((HTMLBookActivity) context).beginClicked();
		}
		
		@JavascriptInterface
		public void loadSolutionsClicked() {
			((HTMLBookActivity) context).loadSolutionsClicked();
		}
		
		@JavascriptInterface
		public void scoreBoardLoaded(String attemptedQuestions) {
			((HTMLBookActivity) context).scoreBoardLoaded(attemptedQuestions);
		}
		
		@JavascriptInterface
		public void scoreBoardLoaded() {
			((HTMLBookActivity) context).scoreBoardLoaded();
		}

		/**
		 * Expects a JSON array of objects with "image" and "caption". A missing key raises
		 * JSONException, so nothing opens even if earlier items parsed.
		 */
		@JavascriptInterface
		public void imageGalleryClicked(String pathList) {

			LoginLibUtils.log("pathlist", "" + pathList);
			try {
				JSONArray jsonArray = new JSONArray(pathList);
				ArrayList<ImageData> imageDatas = new ArrayList<ImageData>();
				for (int i = 0; i < jsonArray.length(); i++) {
					ImageData imageData = new ImageData();

					JSONObject imageObject = jsonArray.getJSONObject(i);
					imageData.setImage(imageObject.getString("image"));
					imageData.setCaption(imageObject.getString("caption"));

					imageDatas.add(imageData);
				}
				if (context instanceof HTMLBookActivity) {
					((HTMLBookActivity) context)
							.imageGalleryInteractiveObjectClicked(imageDatas);
				}
			} catch (JSONException e) {
				LoginLibUtils.logException(e);
			}
		}
		
		/**
		 * Each item's "video" value is stored in the image field, and a "complete" key marks the
		 * item as a remote full URL rather than a local file. In video lessons, only the first
		 * item is used: if its name matches an entry in the lesson's list, that index is played on
		 * the UI thread. Other lessons open the activity's video gallery.
		 */
		@JavascriptInterface
		public void videoGalleryClicked(String pathList) {
			LoginLibUtils.log("videoData", pathList);
			LoginLibUtils.trackPageView(context, "Video Gallery Clicked", true);
			try {
				JSONArray jsonArray = new JSONArray(pathList);
				ArrayList<VideoData> videoDatas = new ArrayList<VideoData>();
				for (int i = 0; i < jsonArray.length(); i++) {
					VideoData videoItem = new VideoData();

					JSONObject videoObject = jsonArray.getJSONObject(i);
					videoItem.setImage(videoObject.getString("video"));
					videoItem.setCaption(videoObject.getString("caption"));
					if(videoObject.has("complete")){
						videoItem.setAvailableLocally(false);
						videoItem.setCompleteUrlAvailable(true);
					}
					videoDatas.add(videoItem);
				}
				if (context instanceof HTMLBookActivity) {
					if(lesson.getActionType() == OpenAction.OPEN_VIDEO || lesson.getActionType()==OpenAction.OPEN_VIDEO_ONLY){
						
						if(videoDatas.size() > 0){
							VideoData videoData = videoDatas.get(0);
							VideoContentData contentData = new VideoContentData();
							LoginLibUtils.log("videoData.getImage()",videoData.getImage());
							contentData.setVideoName(videoData.getImage());
							try{
								// A lesson with no video data throws here, and that is caught and
								// logged below.
								if(lesson.getCompleteVideoContentData().getVideoList().contains(contentData)){
									LoginLibUtils.log("videoDatafound", videoData.getImage());
									final int index = lesson.getCompleteVideoContentData().getVideoList().indexOf(contentData);
									((Activity)context).runOnUiThread(new Runnable()
									{
										public void run() {
											playVideoAtIndex(index,true);
										}
									});
								}
							}catch(RuntimeException e){
								LoginLibUtils.logException(e);
							}
						}
					}else{
						((HTMLBookActivity) context)
						.videoGalleryInteractiveObjectClicked(videoDatas);
					}
				}
			} catch (JSONException e) {
				LoginLibUtils.logException(e);
			}
		}

		/**
		 * Only the first element of the array is used.
		 */
		@JavascriptInterface
		public void imageClicked(String path) {
			LoginLibUtils.publishMixPanel("Content Image clicked", context);
			try {
				JSONArray jsonArray = new JSONArray(path);
				ImageData imageData = new ImageData();
				JSONObject imageObject = jsonArray.getJSONObject(0);
				imageData.setImage(imageObject.getString("image"));
				imageData.setCaption(imageObject.getString("caption"));

				if (context instanceof HTMLBookActivity) {
					((HTMLBookActivity) context)
							.imageInteractiveObjectClicked(imageData);
				}
			} catch (JSONException e) {
				LoginLibUtils.logException(e);
			}
		}
		@JavascriptInterface
		public void makeFullScreen(final int reduceDelta) {
		}
		/**
		 * Scrolling is turned off while the page handles a gesture itself. stopScrolling turns it
		 * back on and hides the page-change view, ignoring any runtime failure.
		 */
		@JavascriptInterface
		public void startScrolling() {
			eulaWebView.setWebViewScrollable(false);
		}
		
		@JavascriptInterface
		public void stopScrolling() {
			eulaWebView.setWebViewScrollable(true);
			try{
				((HTMLBookActivity)context).hidePageChangeView();
			}catch(RuntimeException e){
				
			}
		}
		
		@JavascriptInterface
		public void closeChapter() {
			((HTMLBookActivity)context).finish();
		}
		
		@JavascriptInterface
		public void hideActionBar() {
			((HTMLBookActivity)context).hideActionBar();
		}
		
		@JavascriptInterface
		public void set(long height, boolean isBottom, boolean isTop) {
		}
		/**
		 * topicId must be an integer string, and the popup receives the lesson's id together with
		 * that topic number.
		 */
		@JavascriptInterface
		public void logErrorReport(String topicId) {

			LoginLibUtils.log("topicId", topicId+"s");
			int lessonId = lesson.getLessonId();
			
			showReportErrorPopup(lessonId, Integer.parseInt(topicId));
		}
		/**
		 * Stores the reported JSON and moves the scroll parent's top margin to the content's
		 * visible top, margin plus translation. It then rebuilds the white 5 dp markers in
		 * scrollBarCutLayout on the UI thread, one per card position, and the first call also runs
		 * goToStart.
		 */
		@JavascriptInterface
		public void logSizeOfViews(final String json, final String contentHeight) {

			cardPositionJson = json;
			if(contentViewLayout!=null){
				try{
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)contentViewLayout.getLayoutParams();
					RelativeLayout.LayoutParams lp = (LayoutParams) scrollParentLayout
							.getLayoutParams();
					lp.topMargin = (int) (layoutParams.topMargin + ViewHelper.getTranslationY(contentViewLayout));
				}catch(RuntimeException e){
					
				}
			}
			LoginLibUtils.log("json",json);
			((Activity)context).runOnUiThread(new Runnable()
			{
				public void run() {
					float scrollRatio = eulaWebView.getTranslationDelataY((int)Double.parseDouble(contentHeight));
					// Old markers are cleared only when the ratio is zero or above; with a
					// negative ratio new markers are added to the old ones.
					if(scrollRatio>=0){
						scrollBarCutLayout.removeAllViews();
					}
					int fiveDp = context.getResources().getDimensionPixelSize(R.dimen.five_dp);
					try {
						JSONArray array = new JSONArray(json);
						for(int i=0;i<array.length();i++){
							// The first entry is skipped when a previous lesson exists, and the
							// last when a next lesson exists.
							if(!((prevLesson != null && i==0) || (nextLesson != null && i==array.length()-1))){
								
								View view = new View(context);
								LayoutParams lp  = new LayoutParams(fiveDp,fiveDp);
								// The position is scaled by screen density and scroll ratio, then
								// lifted by the marker's own size. Position 300, density 2, ratio
								// 0.5 and fiveDp 10 give 300 * 2 * 0.5 - 10 = 290.
								lp.setMargins(0, (int)(Double.parseDouble(array.getString(i))*eulaWebView.getDensity()*scrollRatio)-fiveDp, 0, 0);
								view.setLayoutParams(lp);
								view.setBackgroundColor(Color.WHITE);
								scrollBarCutLayout.addView(view);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			
			if(!gotostartCalled){
				((Activity)context).runOnUiThread(new Runnable()
				{
					public void run() {
						eulaWebView.loadUrl("javascript:goToStart();");
					}
				});
				gotostartCalled = true;
			}
		}

	}
	// Set after the first logSizeOfViews call so goToStart runs from there only once, separately
	// from the onPageFinished flag.
	private boolean gotostartCalled;
	// Called when the drag animation ends; it runs the page's getSizeOfCardWrappers function.
	public void resetHeight() {
		eulaWebView.loadUrl("javascript:getSizeOfCardWrappers();");
	}
	
	private void showReportErrorPopup(int lessonId, int i) {
		
		ErrorPopup errorPopup = new ErrorPopup(context,lessonId, i);
		errorPopup.show();
	}
	
	
	// A 700 by 800 popup with a radio group of reasons and an optional message field. Yes sends
	// the report in the background, No just closes.
	private class ErrorPopup extends GeneralPopup {

		private RadioGroup radioGroup;
		int lessonId, topicId;
		
		public ErrorPopup(Context context, int lessonId, int topicId) {
			super(context);
			setPopupWidthAndHeight(700, 800);
			this.lessonId = lessonId;
			this.topicId = topicId;
		}

		@Override
		protected ViewGroup createView() {
		
			ViewGroup viewGroup = (ViewGroup) View.inflate(context,
					R.layout.study_report_error, null);
			radioGroup = (RadioGroup) viewGroup.findViewById(R.id.radioGroup);
			setButtonView(viewGroup);
			return viewGroup;
		}
		
		private void setButtonView(View view) {
			final View noBtn = view.findViewById(R.id.noBtn);
			final View yesBtn = view.findViewById(R.id.yesBtn);

			noBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			yesBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int checkedRadioButtonId = radioGroup
							.getCheckedRadioButtonId();
					// -1 means no reason is checked, so nothing is sent.
					if (checkedRadioButtonId == -1) {
						LoginLibUtils.showToastInCenter(context,
								"Please select one reason.");
					} else {
						// The message is the chosen reason's label plus any typed text, for
						// example "Typo, User Message: see step 2".
						String message = ((RadioButton) findViewById(checkedRadioButtonId)).getText().toString();
						final EditText optionalMsgEdt = (EditText) findViewById(R.id.optionalMsgEdt);
						if(optionalMsgEdt.getText()!=null && optionalMsgEdt.getText().toString()!=null && optionalMsgEdt.getText().toString().length()>0){
							String text = optionalMsgEdt.getText().toString();
							message += ", User Message: "+text;
						}
						HashMap<String, String> map = new HashMap<String, String>();
						// The lesson id is sent as htmlTopicId and the topic's card index as
						// htmlSubTopicId.
						map.put("htmlTopicId", lessonId+"");
						map.put("htmlMsg", message);
						map.put("htmlSubTopicId", topicId+"");
						ReportTask reportTask = new ReportTask(ReportTask.REPORT_TYPE.HTML, map, context);
						// From API 11 on, plain execute runs tasks one after another, so the
						// thread pool executor is requested explicitly.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){                           
							reportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}else{
							reportTask.execute();                        
						}   
						dismiss();
					}
				}
			});
		}
	}

	public JazzyViewPager getVideoViewPager() {
		return videoViewPager;
	}

	public void setVideoViewPager(JazzyViewPager videoViewPager) {
		this.videoViewPager = videoViewPager;
	}

	public int getPreviousPage() {
		return previousPage;
	}

	// Changes which page's video the next page change pauses; -1 skips that pause.
	public void setPreviousPage(int previousPage) {
		this.previousPage = previousPage;
	}
}
