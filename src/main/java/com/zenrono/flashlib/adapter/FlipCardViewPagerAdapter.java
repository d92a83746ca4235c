/*
 * Builds the ViewPager pages for a flash-card deck: one flip card per question, plus a closing
 * card at the position just past the last question. Each question page wraps a ViewFlipper whose
 * first child is the question face and whose second is the answer face, each a WebView. The
 * WebView content comes from an asset HTML template with the card text put in, falling back to
 * QuestionManager when the text is empty. A short tap, caught by intercepting touches, flips the
 * card and swaps the activity's seek bar and checkbox layout.
 */
package com.zenrono.flashlib.adapter;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import com.zenrono.flashlib.activity.FlipCardActivity;
import com.zenrono.flashlib.data.Question;
import com.zenrono.flashlib.database.QuestionManager;
import com.zenrono.flashlib.fragment.AnimationFactory;
import com.zenrono.flashlib.utils.FlashLibUtils;
import com.zenrono.flashlib.utils.FlipCardViewUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.bribelia.android.exceltutorial.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class FlipCardViewPagerAdapter extends PagerAdapter {

	/**
	 * Overwritten each time a page is built, so these hold the WebViews of the most recently
	 * instantiated page, not necessarily the visible one.
	 */
	private WebView questionWebview, answerWebview;
	private int currentIndex;

	private List<Question> questions;
	private FlipCardActivity flipCardActivity;
	int topicId;
	private ViewPager pager;

	/**
	 * The context is cast to FlipCardActivity, so any other Context type throws ClassCastException
	 * here.
	 */
	public FlipCardViewPagerAdapter(final int projectId, Context context, List<Question> questions, int topicId, ViewPager pager) {
		this.questions = questions;
		this.topicId = topicId;
		this.flipCardActivity = (FlipCardActivity) context;
		this.pager = pager;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		final RelativeLayout finalLayout;

		final FlipCardViewData flipCardViewData = new FlipCardViewData();
		// Position equal to questions.size() is the extra page counted by getCount and yields the
		// null question that selects the closing card.
		if (position < questions.size())
			flipCardViewData.question = questions.get(position);
		else
			flipCardViewData.question = null;

		if (flipCardViewData.question == null) {
			finalLayout = new RelativeLayout(flipCardActivity);
			flipCardViewData.relativeLayout = new RelativeLayout(flipCardActivity);

			final View view = View.inflate(flipCardActivity, R.layout.flipcard_last_card, null);

			flipCardViewData.relativeLayout.addView(view);

			finalLayout.addView(flipCardViewData.relativeLayout);
		}

		else {
			LoginLibUtils.log("using old view", "faile");

			finalLayout = new RelativeLayout(flipCardActivity);
			final RelativeLayout view = (RelativeLayout) View.inflate(flipCardActivity, R.layout.new_flip_card, null);

			// Both fields get the same view, since a ViewFlipper is a ViewAnimator; the
			// ViewAnimator reference is what AnimationFactory flips.
			flipCardViewData.viewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
			flipCardViewData.viewAnimator = (ViewAnimator) view.findViewById(R.id.viewFlipper);

			// Order matters: the question face is added first, so it is the flipper's first child
			// and shows before the answer.
			getQuestionView(flipCardViewData.question, flipCardViewData.viewFlipper);
			getAnswerView(flipCardViewData.question, flipCardViewData.viewFlipper);

			// This wrapper watches touches that pass through to the WebViews so a tap on the card
			// content can still flip it.
			flipCardViewData.relativeLayout = new RelativeLayout(flipCardActivity) {

				private long eventTime;
				private float yPos;

				@Override
				public boolean onInterceptTouchEvent(MotionEvent ev) {

					if (ev.getAction() == MotionEvent.ACTION_DOWN) {
						// Only the first ACTION_DOWN of a gesture is recorded; later downs are
						// ignored until ACTION_UP clears the stored event.
						if (flipCardViewData.event == null) {
							yPos = ev.getY();
							eventTime = ev.getEventTime();
							flipCardViewData.event = ev;
						}

					}

					if (ev.getAction() == MotionEvent.ACTION_UP) {
						// a short, nearly stationary touch counts as a tap that flips the card
						if (Math.abs(ev.getY() - yPos) < 30 && ev.getEventTime() - eventTime < 200) {
							relativeLayoutClicked(flipCardViewData);
						}
						// Clearing the event lets the next ACTION_DOWN start a new tap
						// measurement.
						flipCardViewData.event = null;
					}
					// Deferring to the default keeps the touch flowing to the children, so
					// scrolling inside the WebViews still works.
					return super.onInterceptTouchEvent(ev);
				}
			};

			flipCardViewData.relativeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					relativeLayoutClicked(flipCardViewData);
				}
			});

			// A view can have only one parent, so the inflated card is detached before being added
			// to the wrapper.
			try {
				ViewGroup viewParent = (ViewGroup) view.getParent();
				if (viewParent != null)
					viewParent.removeView(view);
			} catch (RuntimeException e) {
				LoginLibUtils.logException(e);
			}

			flipCardViewData.relativeLayout.addView(view);
			try {
				finalLayout.removeView(flipCardViewData.relativeLayout);
			} catch (RuntimeException e) {
				LoginLibUtils.logException(e);
			}
			finalLayout.addView(flipCardViewData.relativeLayout);
		}

		// The returned layout is the page key; isViewFromObject matches pages to it by identity.
		container.addView(finalLayout);
		pager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
		return finalLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object obj) {

		View view = (View) obj;

		try {
			// Frees the WebViews of the page being removed; the closing card has none, and errors
			// are ignored so the page is still detached.
			((WebView) view.findViewById(R.id.questionWebView)).freeMemory();
			((WebView) view.findViewById(R.id.answerWebview)).freeMemory();
		} catch (RuntimeException e) {
		}

		container.removeView(view);
	}

	@Override
	public boolean isViewFromObject(View dstView, Object obj) {
		if (dstView == obj) {
			return true;
		}

		return false;
	}

	@Override
	public int getCount() {
		// One page per question plus the closing card; a null list gives no pages.
		return questions != null ? questions.size() + 1 : 0;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	private void getQuestionView(final Question question, final ViewFlipper flipper) {
		String css;
		String data;
		View view = null;
		// Any template string containing "1" (for example "1" or "11") uses layout 1, which wraps
		// the text in a centred, bold 20pt div; other values pass the text through unchanged.
		if (question.getQuestionTemplate().contains("1")) {
			view = View.inflate(flipCardActivity, R.layout.flipcard_question_1, null);

			TextView questionHeadingText = (TextView) view.findViewById(R.id.questionHeadingText);
			FlipCardViewUtils.setQuestionHeading1Size(questionHeadingText, flipCardActivity);
			css = "<style>#content *{text-align:center; font-size:20.0pt !important;}</style>"
					+ "<div id=\"content\" style=\"width:85%; margin-left:7.5%; margin-top:10%; color:#0F243E; text-align: center;line-height:24.0pt;vertical-align: middle; \" ><b>";
			data = css + getQuestionData(question) + "</b></div>";
		} else {
			view = View.inflate(flipCardActivity, R.layout.flipcard_question_2, null);
			data = getQuestionData(question);
		}
		questionWebview = (WebView) view.findViewById(R.id.questionWebView);
		setWebViewClients(questionWebview, data, question);
		flipper.addView(view);
	}

	/**
	 * Mirrors getQuestionView for the answer face, choosing by the answer template instead.
	 */
	private void getAnswerView(final Question question, final ViewFlipper flipper) {
		String css;
		String data;
		View view;
		if (question.getAnswerTemplate().contains("1")) {
			view = View.inflate(flipCardActivity, R.layout.flipcard_answer_1, null);

			TextView answerHeadingText = (TextView) view.findViewById(R.id.answerHeadingText);
			FlipCardViewUtils.setQuestionHeading1Size(answerHeadingText, flipCardActivity);

			css = "<style>#content *{text-align:center; font-size:20.0pt !important;}</style>"
					+ "<div id=\"content\" style=\"width:85%; margin-left:7.5%; margin-top:10%; color:#0F243E; text-align: center;line-height:24.0pt;vertical-align: middle; \" ><b>";

			data = css + getAnswerData(question) + "</b></div>";
		} else {
			view = View.inflate(flipCardActivity, R.layout.flipcard_answer_2, null);
			data = getAnswerData(question);
		}
		answerWebview = (WebView) view.findViewById(R.id.answerWebview);
		setWebViewClients(answerWebview, data, question);
		flipper.addView(view);
	}

	private void setWebViewClients(final WebView webView, String data, final Question question) {
		// Consuming long clicks suppresses the WebView's text-selection behaviour on the card.
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// Links open in an external activity and the WebView never navigates itself; without a
		// handler a toast is shown.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					Toast.makeText(flipCardActivity, "No Application was found to handle the link.", Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		});

		String imagePath = FlashLibUtils.getWebPath(flipCardActivity);
		String baseUrl;

		// For example, with project 12 and topic "5" the base URL is the web path with PROJECT_ID
		// replaced by "12/5" plus a trailing slash; topic "0" drops the topic segment.
		if (!question.getTopicId().equalsIgnoreCase("0")) {
			baseUrl = "file://" + imagePath.replace("PROJECT_ID", question.getProjectId() + "/" + question.getTopicId()) + "/";
		} else {
			baseUrl = "file://" + imagePath.replace("PROJECT_ID", question.getProjectId() + "") + "/";
		}
		// REL_BASE always expands to the project-only path, with no topic segment and no trailing
		// slash.
		if (data.contains("REL_BASE"))

		{
			data = data.replace("REL_BASE", "file://" + imagePath.replace("PROJECT_ID", question.getProjectId() + ""));
		}

		// The asset template is read on every call and its ###TEXT### marker replaced with the
		// card HTML.
		String page = getWebData("flashcard/flashcard.html");
		page = page.replace("###TEXT###", data);

		webView.loadDataWithBaseURL(baseUrl, page, "text/html", "UTF-8", null);
	}

	/**
	 * When the stored story is empty the full record is loaded from the question database.
	 * Stripping "IMG_BASE/" leaves image paths relative to the base URL. Any exception is logged
	 * and null returned.
	 */
	public String getQuestionData(Question question) {
		String data = null;
		try {
			if (question.getQuestionStory().length() == 0) {
				QuestionManager questionManager = new QuestionManager(flipCardActivity);
				questionManager.openQuestionDB();
				question = questionManager.getQuestion(question);
			}

			String questionStory = question.getQuestionStory();
			if (questionStory.contains("IMG_BASE/")) {
				questionStory = questionStory.replace("IMG_BASE/", "");
			}
			data = questionStory;

		} catch (Exception e) {
			LoginLibUtils.logException(e);
		}
		return data;
	}

	/**
	 * Same lookup as getQuestionData but for the answer text; failures log and return null.
	 */
	public String getAnswerData(Question question) {
		String data = null;
		try {
			if (question.getAnswer().length() == 0) {
				QuestionManager questionManager = new QuestionManager(flipCardActivity);
				questionManager.openQuestionDB();
				question = questionManager.getQuestion(question);
			}
			data = question.getAnswer();

			if (data.contains("IMG_BASE/")) {
				data = data.replace("IMG_BASE/", "");
			}

		} catch (Exception e) {
			LoginLibUtils.logException(e);
			data = null;
		}
		return data;
	}

	/**
	 * Returns null if the asset cannot be opened; the stream is closed inside slurp.
	 */
	public String getWebData(String fileName) {
		String data = null;
		try {
			InputStream is = flipCardActivity.getAssets().open(fileName);
			data = slurp(is, 256);
		} catch (Exception e) {
			LoginLibUtils.logException(e);
		}
		return data;
	}

	/**
	 * Reads UTF-8 chars in bufferSize chunks until read returns -1, e.g. 600 chars with a 256
	 * buffer arrive as 256, 256 and 88. On an IO error the text read so far is returned.
	 */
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

	/**
	 * The seek bar's visibility acts as the flip state and is shared by every card, since it lives
	 * in the activity: invisible means the seek bar is shown and the checkboxes hidden, otherwise
	 * the reverse.
	 */
	public void relativeLayoutClicked(final FlipCardViewData cardViewData) {
		flipCardActivity.getAddFlipTxt().setVisibility(View.INVISIBLE);
		AnimationFactory.flipTransition(cardViewData.viewAnimator, AnimationFactory.FlipDirection.RIGHT_LEFT);

		Map<String, String> trackMap = new HashMap<String, String>();
		// Failures in the Flurry tracking are logged so they cannot stop the flip.
		try {
			trackMap.put("Project_ID", cardViewData.question.getProjectId() + "");
			trackMap.put("Action", "Flipped");
			LoginLibUtils.trackFlurryEvent("FlashCard", trackMap);
		} catch (RuntimeException e) {
			LoginLibUtils.logException(e);
		}

		if (flipCardActivity.getSeekBar().getVisibility() == View.INVISIBLE) {
			flipCardActivity.getCheckBoxLayout().setVisibility(View.INVISIBLE);
			flipCardActivity.getSeekBar().setVisibility(View.VISIBLE);

			animateView(flipCardActivity.getSeekBar());
			LoginLibUtils.trackEvent(flipCardActivity, "Flash Card", "Flip", "answer to question", 1L);
		} else {
			flipCardActivity.getCheckBoxLayout().setVisibility(View.VISIBLE);
			flipCardActivity.getSeekBar().setVisibility(View.INVISIBLE);
			animateView(flipCardActivity.getCheckBoxLayout());
			LoginLibUtils.trackEvent(flipCardActivity, "Flash Card", "Flip", "question to answer", 1L);
		}

	}

	/**
	 * Fades the given view in over 500 ms.
	 */
	public void animateView(View view) {
		Animation alphaAnimation;
		alphaAnimation = AnimationUtils.loadAnimation(flipCardActivity, android.R.anim.fade_in);
		alphaAnimation.setDuration(500);
		view.startAnimation(alphaAnimation);
	}

}
