/*
 * Builds one on-screen test question page inside a container supplied by the caller. Each
 * instantiateItem call throws away the previous layout, fills an HTML template from assets with
 * the question text and a marks label, and shows it in a WebView. Below that it builds either one
 * fill-in text field or a column of lettered option rows, depending on the question type. Input is
 * written straight back into the shared TestQuestionTO objects in questionList, as status and
 * answers. After each change the hosting TestStarterKitActivity is told through
 * setCheckResultStatus, so the context must be that activity, because the listeners cast it.
 */
package com.zenrono.htmllibrary.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenrono.htmllibrary.TestStarterKitActivity;
import com.zenrono.htmllibrary.to.TestQuestionTO;
import com.zenrono.htmllibrary.util.TestViewUtils;
import com.zenrono.htmllibrary.util.WebAppInterface;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.bribelia.android.exceltutorial.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class TestStarterKitQuestionAdapter {

	private Context context;
	private String bookId;
	private ArrayList<TestQuestionTO> questionList;
	/**
	 * When false, the question header shows a bracketed marks label; when true it shows a single
	 * space instead.
	 */
	private boolean equalMarks;
	private WebView questionTxtWebView;
	ViewGroup container;
	private View view;
	private ScrollView testMainScrollView;
	private WebAppInterface webAppInterface;

	/**
	 * These are color resource ids, read through the four index fields below: blue for a pressed
	 * row, red for a selected option letter's cell, white for the normal background, and gray for
	 * unselected letter text.
	 */
	int[] colors = { R.color.testBlue, R.color.testgray, R.color.testRed,
			R.color.testWhite };

	int blueIndex = 0;
	int grayIndex = 1;
	int redIndex = 2;
	int whiteIndex = 3;

	/**
	 * The page is inflated and added to container at once, so container must already be usable
	 * when the adapter is built.
	 */
	public TestStarterKitQuestionAdapter(Context context,
			ArrayList<TestQuestionTO> questionList, String bookId,
			boolean equalMarks, ViewGroup container) {
		this.context = context;
		this.questionList = questionList;
		this.bookId = bookId;
		this.equalMarks = equalMarks;
		this.container = container;
		webAppInterface = new WebAppInterface(context);
		inflateView();

	}

	/**
	 * Removes any page inflated earlier, so the container holds only one question layout at a
	 * time. The new WebView runs JavaScript and gives page scripts a bridge object named
	 * "Android".
	 */
	private void inflateView() {

		if (view != null) {
			container.removeView(view);
		}

		view = View.inflate(context, R.layout.test_question_layout, null);
		testMainScrollView = (ScrollView) view
				.findViewById(R.id.testMainScrollView);
		testMainScrollView.setDrawingCacheEnabled(false);
		questionTxtWebView = (WebView) view
				.findViewById(R.id.questionTxtWebView);
		questionTxtWebView.getSettings().setJavaScriptEnabled(true);
		questionTxtWebView.addJavascriptInterface(webAppInterface, "Android");

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			questionTxtWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}

		// Returning true consumes long presses, so the WebView's own long-press handling, such as
		// text selection, never starts.
		questionTxtWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				return true;
			}
		});
		container.addView(view);
	}

	/**
	 * Rebuilds the whole page for the question at position, which must be a valid index into
	 * questionList. The returned root view is the object that destroyItem later expects.
	 */
	public Object instantiateItem(final int position) {
		inflateView();
		testMainScrollView.scrollTo(0, 0);
		// The WebView is hidden, given an empty document and wrap-content size, filled from the
		// template, and only then made visible again.
		questionTxtWebView.setVisibility(View.GONE);
		questionTxtWebView.loadDataWithBaseURL("http://bar", "", "text/html",
				"utf-8", "");
		questionTxtWebView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		setQuestionTxtView(view, position, questionTxtWebView);
		questionTxtWebView.setVisibility(View.VISIBLE);
		// FILL questions get a text field; every other type gets tappable option rows.
		if (questionList.get(position).getType() == TestQuestionTO.QUESTION_TYPE.FILL) {
			setFillInTheBlanks(view, position);
		} else {
			setTextViewOptionsLayout(view, position, context,
					questionList.get(position));
		}

		return (view);
	}

	private void setFillInTheBlanks(View view, final int position) {

		ViewGroup optionsLayout = (ViewGroup) view
				.findViewById(R.id.optionsLayout);
		if (optionsLayout.getChildCount() > 0) {
			optionsLayout.removeAllViews();
		}

		View optionViewLayout = View.inflate(context, R.layout.fill_in_view,
				null);

		EditText fillInEdt = (EditText) optionViewLayout
				.findViewById(R.id.fillInEdt);

		TestViewUtils.getFillInTheBlanksEditTextView(fillInEdt, context);

		TestQuestionTO questionTO = questionList.get(position);

		// A null or empty stored answer leaves the field blank.
		if (questionTO.getUserAnswerForFill() != null
				&& questionTO.getUserAnswerForFill().length() > 0) {

			fillInEdt.setText(questionTO.getUserAnswerForFill());
		}

		fillInEdt.setImeActionLabel("Done", KeyEvent.KEYCODE_ENTER);

		// Consuming the enter key-down keeps the key from reaching the field.
		fillInEdt.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Swallow key-down events on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {

					return true;
				}
				return false;
			}
		});

		fillInEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A non-empty text moves status from NA to ATT and leaves any other status alone.
				// Clearing the text always resets the status to NA. The current text, even an
				// empty one, is stored on every change.
				TestQuestionTO questionTO = questionList.get(position);
				if (s.length() > 0) {

					if (questionTO.getStatus() == TestQuestionTO.QUESTION_STATUS.NA)
						questionTO.setStatus(TestQuestionTO.QUESTION_STATUS.ATT);
				} else {
					questionTO.setStatus(TestQuestionTO.QUESTION_STATUS.NA);
				}
				questionList.get(position).setUserAnswerForFill(s.toString());
				TestStarterKitActivity activity = (TestStarterKitActivity) context;
				activity.setCheckResultStatus();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		fillInEdt.setFocusable(true);
		fillInEdt.setFocusableInTouchMode(true);
		optionsLayout.addView(optionViewLayout);

	}

	/**
	 * Loads the asset template and replaces its placeholders for the question at index, then hands
	 * the result to the given WebView.
	 */
	@SuppressLint("NewApi")
	public void setQuestionTxtView(View view, int index,
			WebView questionTxtWebView) {
		String filePath = "test/question_item.html";

		String data = TestStarterKitQuestionAdapter.getWebData(filePath,
				context);

		try {
			data = data.replace("###QUESTION_TEXT###", questionList.get(index)
					.getQuestionTxt());

			// Every literal "background:" in the template is deleted, while whatever follows it is
			// kept.
			if (data.contains("background:")) {
				data = data.replaceAll("background:", "");

			}
			// For example, with equalMarks false, an MCQ with 2.0 positive and 0.5 negative marks
			// gives "[Mutliple Choice Correct, 2 marks, -0.5]". A non-MCQ question with 1.5 and 0
			// gives "[1.5 marks]".
			String marksTxt = " ";
			if (!equalMarks) {
				if (questionList.get(index).getType() == TestQuestionTO.QUESTION_TYPE.MCQ) {
					marksTxt = "[Mutliple Choice Correct, ";
				} else {
					marksTxt = "[";
				}

				// The cast-and-subtract result is zero only when the value has no fractional part,
				// so 3.0 prints as "3" and 2.5 stays "2.5".
				if ((((int) (questionList.get(index).getPositiveMarks())) - questionList
						.get(index).getPositiveMarks()) == 0) {
					marksTxt += (int) questionList.get(index)
							.getPositiveMarks()
							+ " marks";
				} else {
					marksTxt += questionList.get(index).getPositiveMarks()
							+ " marks";
				}

				if (questionList.get(index).getNegativeMarks() > 0) {

					if (((int) (questionList.get(index).getNegativeMarks())
							- questionList.get(index).getNegativeMarks()) == 0) {
						marksTxt += ", -"
								+ (int) questionList.get(index)
										.getNegativeMarks();
					} else {
						marksTxt += ", -"
								+ questionList.get(index).getNegativeMarks();
					}
				}
				marksTxt += "]";
			}

			data = data.replace("###MARKS_TEXT###", marksTxt);

			data = commonReplace(data);

		} catch (NullPointerException e) {
			LoginLibUtils.logException(e);
		}

		questionTxtWebView.loadDataWithBaseURL("http://bar", data,
				"text/html", "utf-8", "");
	}

	/**
	 * Builds one row per option. The two arrays are shared with every row's touch listener, so a
	 * single-choice tap can recolor the row chosen before.
	 */
	public void setTextViewOptionsLayout(View view, final int index,
			final Context context, final TestQuestionTO questionTO) {

		ViewGroup optionsLayout = (ViewGroup) view
				.findViewById(R.id.optionsLayout);
		if (optionsLayout.getChildCount() > 0)
			optionsLayout.removeAllViews();

		final View[] optionWebViewLayoutArray = new View[questionTO
				.getOptions().size()];

		final View[] indexViewArray = new View[questionTO.getOptions().size()];

		for (int i = 0; i < questionTO.getOptions().size(); i++) {

			View optionViewLayout = View.inflate(context,
					R.layout.question_option_item_layout, null);

			// Only the first row shows its top line.
			if (i == 0) {

				optionViewLayout.findViewById(R.id.topLineWebView)
						.setVisibility(View.VISIBLE);
			}

			optionsLayout.addView(optionViewLayout);

			final TextView optionWebView = (TextView) optionViewLayout
					.findViewById(R.id.optionWebView);

			final View optionWebViewLayout = optionViewLayout
					.findViewById(R.id.optionWebViewLayout);

			TextView optionIndexView = (TextView) optionViewLayout
					.findViewById(R.id.optionIndexView);

			// Option 0 gets the letter A and option 2 gets C.
			char optionLetter = (char) ('A' + i);
			optionIndexView.setText("" + optionLetter);

			indexViewArray[i] = optionIndexView;
			optionWebViewLayoutArray[i] = optionWebViewLayout;
			String data = questionTO.getOptions().get(i);
			data = optionReplace(data);

			// Opening paragraph tags, with any attributes, and closing tags are removed, so
			// Html.fromHtml adds no paragraph breaks around the option text.
			data = data.replaceAll("<p[^>]*?>", "").replaceAll("</p>", "");

			optionWebView.setText(Html.fromHtml(data, new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {

					LoginLibUtils.log("path", "path"+source);
					// Image sources are read as plain file paths, which is why optionReplace
					// inserts no URL scheme. If an image can't be loaded, null is returned.
					Drawable bmp = Drawable.createFromPath(source);

					if(bmp==null){
						return null;
					}
					else{
					DisplayMetrics dm = context.getResources()
							.getDisplayMetrics();
					// The scale is the density ratio squared. For example, densityDpi 320 gives
					// (320/160)×(320/160) = 4, so a 50×20 image is drawn at 200×80.
					float scale = ((float) dm.densityDpi / DisplayMetrics.DENSITY_DEFAULT)
							* ((float) dm.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
					
					LoginLibUtils.log("xdpi", "" + scale + "s");
					bmp.setBounds(
							0,
							0,

							(int) (bmp.getIntrinsicWidth() * scale),
							(int) (bmp.getIntrinsicHeight() * scale));
					optionWebView.setGravity(Gravity.CENTER_VERTICAL);
					}
					return bmp;
				}
			}, null));

			optionWebView.setGravity(Gravity.CENTER_VERTICAL);

			// userAnswers holds option indices as decimal strings, such as "2" for option C. Rows
			// already selected start out drawn red.
			if (questionTO.getUserAnswers().contains("" + i))
				changeBackgroundColorToRed(optionWebViewLayout, optionIndexView);

			setTextViewTouchListener(optionWebViewLayout, optionIndexView,
					index, i, questionTO, optionWebViewLayoutArray,
					indexViewArray);
		}

	}

	private String optionReplace(String data) {

		String downloadedFilePath = FileUtils.getRootPathOfChapter(context,
				bookId);

		downloadedFilePath = FileUtils
				.getRootPathOfChapterWithoutZip(downloadedFilePath);
		data = data.replaceAll("REL_BASE", downloadedFilePath);

		return data;
	}

	private String commonReplace(String data) {

		String downloadedFilePath = FileUtils.getRootPathOfChapter(context,
				bookId);

		downloadedFilePath = FileUtils
				.getRootPathOfChapterWithoutZip(downloadedFilePath);
		final String path = "file://" + downloadedFilePath;

		data = data.replaceAll("REL_BASE", path);

		return data;
	}

	private void changeBackgroundColorToBlue(View optionWebView,
			View optionIndexView) {
		optionWebView.setBackgroundColor(context.getResources().getColor(
				colors[blueIndex]));
		optionIndexView.setBackgroundColor(context.getResources().getColor(
				colors[blueIndex]));
		((TextView) optionIndexView).setTextColor(context.getResources()
				.getColor(colors[grayIndex]));
	}

	private void changeBackgroundColorToWhite(View optionWebView,
			View optionIndexView) {
		optionWebView.setBackgroundColor(context.getResources().getColor(
				colors[whiteIndex]));
		optionIndexView.setBackgroundColor(context.getResources().getColor(
				colors[whiteIndex]));
		((TextView) optionIndexView).setTextColor(context.getResources()
				.getColor(colors[grayIndex]));
	}

	/**
	 * In the selected look only the letter cell turns red, with white text, and the row body stays
	 * white.
	 */
	private void changeBackgroundColorToRed(View optionWebView,
			View optionIndexView) {
		optionWebView.setBackgroundColor(context.getResources().getColor(
				colors[whiteIndex]));

		optionIndexView.setBackgroundColor(context.getResources().getColor(
				colors[redIndex]));
		((TextView) optionIndexView).setTextColor(context.getResources()
				.getColor(colors[whiteIndex]));
	}

	/**
	 * The touch handling works as a small state machine. Down paints the row blue and asks the
	 * activity for a low-profile window. Up toggles the answer, and cancel repaints the row from
	 * the stored answers. Returning true for every event keeps the row receiving events after
	 * down, so up and cancel still arrive.
	 */
	public void setTextViewTouchListener(final View optionWebView,
			final View optionIndexView, final int index,
			final int optionIndex, final TestQuestionTO questionTO,
			final View[] webViewArray, final View[] indexViewArray) {
		optionWebView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					LoginLibUtils.log("in down", "yeye");
					changeBackgroundColorToBlue(optionWebView, optionIndexView);

					((TestStarterKitActivity) context)
							.setupLowProfileWindow();

				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					LoginLibUtils.log("in up", "yeye");

					// Tapping a selected option deselects it, and the status falls back to NA once
					// no answers remain.
					if (questionTO.getUserAnswers().contains(
							"" + optionIndex)) {
						questionTO.getUserAnswers().remove(
								"" + optionIndex);
						changeBackgroundColorToWhite(optionWebView,
								optionIndexView);
						if (questionTO.getUserAnswers().size() == 0) {
							questionTO.setStatus(TestQuestionTO.QUESTION_STATUS.NA);
						}
					} else {

						// Single choice: clear the previously selected option first
						if (questionTO.getType() == TestQuestionTO.QUESTION_TYPE.SCQ) {
							// For SCQ, the earlier answer at list position 0 is parsed back into a
							// row index so that row turns white before it is replaced. For
							// example, with B ("1") selected, tapping D whitens row 1, removes "1"
							// and adds "3". Other types simply add to the list.
							if (questionTO.getUserAnswers().size() > 0) {
								final String previousAnswer = questionTO
										.getUserAnswers().get(0);

								changeBackgroundColorToWhite(
										webViewArray[Integer
												.parseInt(previousAnswer)],
										indexViewArray[Integer
												.parseInt(previousAnswer)]);
								questionTO.getUserAnswers().remove(0);
							}

						}
						questionTO.getUserAnswers().add("" + optionIndex);
						changeBackgroundColorToRed(optionWebView,
								optionIndexView);

						// Status moves only from NA to ATT; any other status is kept.
						if (questionTO.getStatus() == TestQuestionTO.QUESTION_STATUS.NA) {
							questionTO.setStatus(TestQuestionTO.QUESTION_STATUS.ATT);
						}
					}

					TestStarterKitActivity activity = (TestStarterKitActivity) context;
					activity.setCheckResultStatus();

				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					LoginLibUtils.log("in cancel", "yeye");
					if (questionTO.getUserAnswers().contains(
							"" + optionIndex)) {
						changeBackgroundColorToRed(optionWebView,
								optionIndexView);
					} else {
						changeBackgroundColorToWhite(optionWebView,
								optionIndexView);
					}

				}
				return true;
			}
		});
	}

	/**
	 * obj must be the View that instantiateItem returned.
	 */
	public void destroyItem(ViewGroup container, int position, Object obj) {
		container.removeView((View) obj);
	}

	/**
	 * Reads an asset as UTF-8 text and points "IMG_BASE/" references at the asset folder. If
	 * opening or reading throws, the exception is logged and null is returned.
	 */
	public static String getWebData(String fileName, Context context) {
		String data = null;

		try {
			data = slurp(context.getAssets().open(fileName), 256);

			data = data.replaceAll("IMG_BASE/", "file:///android_asset/");
		} catch (Exception e) {
			LoginLibUtils.logException(e);
		}

		return data;
	}

	/**
	 * Reads in chunks of bufferSize chars until read returns -1, and the reader is closed in
	 * finally. bufferSize must be at least 1, because a zero-length read returns 0 and the loop
	 * never sees the end marker. On an I/O error the stack trace is printed and whatever text was
	 * read so far is returned.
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

}
