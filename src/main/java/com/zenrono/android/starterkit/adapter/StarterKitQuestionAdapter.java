/*
 * Drives one reusable interactive question screen inside a caller-given container. Each
 * instantiateItem replaces the previous page, resets that question's answers, loads its HTML text
 * and builds tappable option rows. inflateView must run first because it sets the shared view,
 * scroll view and question WebView fields. Option touches toggle entries in the question's
 * user-answer list: single-choice questions replace the earlier pick, while other question types
 * add to it. The NA/ATT status is updated and the hosting StarterKitActivity is told, so the
 * context must be that activity.
 */
package com.zenrono.android.starterkit.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenrono.android.imageparser.URLImageParser;
import com.zenrono.android.starterkit.activity.StarterKitActivity;
import com.zenrono.android.starterkit.to.StarterKitQuestionTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.bribelia.android.exceltutorial.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Not a ViewPager adapter: pages are added and removed directly on the container passed in.
 */
@SuppressLint("NewApi")
public class StarterKitQuestionAdapter {
	
	private Context context;
	
	private ArrayList<StarterKitQuestionTO> questionList;
	
	private WebView questionTxtWebViewFirst;
	
	private ViewGroup container;
	private boolean equalMarks;
	
	/**
	 * The page currently in the container, replaced on every instantiateItem.
	 */
	private View view;
	
	private ScrollView testMainScrollView;
	
	public StarterKitQuestionAdapter(Context context,ArrayList<StarterKitQuestionTO> questionList,boolean equalMarks, ViewGroup container) {
		this.context = context;
		this.questionList = questionList;
		this.container = container;
		this.equalMarks = equalMarks;
	}
	
	
	
	/**
	 * Removing the previous page first keeps at most one page from this class in the container.
	 * The long-click blocker is set again on each fresh WebView.
	 */
	private void inflateView(){
		if(view!=null){
			container.removeView(view);
		}
		
		view =	View.inflate(context, R.layout.test_question_layout, null);
		testMainScrollView = (ScrollView) view.findViewById(R.id.testMainScrollView);
		testMainScrollView.setDrawingCacheEnabled(false);
		
		questionTxtWebViewFirst = (WebView) view.findViewById(R.id.questionTxtWebView);
		
		// consume long clicks so no text selection or context menu appears
		questionTxtWebViewFirst.setOnLongClickListener(new View.OnLongClickListener() {

		    @Override
		    public boolean onLongClick(View v) {
		        return true;
		    }
		});
		
		container.addView(view);
	}
	
	
	/**
	 * Steps run in order: new page, scroll to top, question text, answer reset, option rows.
	 * Because answers are cleared before the rows are built, no row starts selected on this path.
	 * The returned view has already been added to the container.
	 */
	public Object instantiateItem(int position) {
		
		inflateView();
		
		testMainScrollView.scrollTo(0, 0);
		
		setQuestionTxtView(view, position);
		
			// reset any previous answer state for this question
			StarterKitQuestionTO questionTO = questionList.get(position);
			questionTO.setStatus(StarterKitQuestionTO.QUESTION_STATUS.NA);
			questionTO.setUserAnswers(new ArrayList<>());
			questionTO.setUserAnsweredCorrectly(false);

		LoginLibUtils.log("in set ptions instantiateItem", "in set ptions instantiateItem");
			
		setTextViewOptionsLayout(view, position, context, questionList.get(position));
		
		return view;
	}
	
	
	/**
	 * Every "REL_BASE" in option HTML becomes an absolute content URL prefix; here there is no
	 * trailing slash, unlike getWebData.
	 */
	private String optionReplace(String data){
		return data.replaceAll("REL_BASE","http://content-portal.example/");
	}
	
	
	private String commonReplace(String data){
		return data;
	}

	/**
	 * The marks label is "[Mutliple Choice Correct]" for MCQ and a single space otherwise. Data is
	 * loaded into the WebView field set by inflateView.
	 */
	@SuppressLint("NewApi")
	public void setQuestionTxtView(View view,int index){
		
		String filePath ="test/question_item.html";
		
		
		String data = getWebData(filePath, context);
		
		
		try {
			data = data.replace("###QUESTION_TEXT###", questionList.get(index).getQuestionText());
			
			if(data.contains("background:")){
				data = data.replaceAll("background:", "");
			}
			
			String marksTxt = " ";
				if(questionList.get(index).getQuestionType() == StarterKitQuestionTO.QUESTION_TYPE.MCQ){
			marksTxt = "[Mutliple Choice Correct]";
			
			}
			data = data.replace("###MARKS_TEXT###", marksTxt);

			
			
			data = commonReplace(data);
			
		}catch (NullPointerException  ex) {
			LoginLibUtils.logException(ex);
		}
		
		questionTxtWebViewFirst.loadDataWithBaseURL("http://bar", data,"text/html", "utf-8", "");
	}
	
	
	
	/**
	 * Existing rows are cleared so repeat calls do not stack options. All listeners share the two
	 * arrays, which are full by the time any touch arrives. A single-choice deselect uses them to
	 * find the earlier row by option index.
	 */
	public void setTextViewOptionsLayout(View view, int index,Context context, StarterKitQuestionTO questionTO){
		final ViewGroup optionsLayout = (ViewGroup) view.findViewById(R.id.optionsLayout);
		if(optionsLayout.getChildCount() > 0){
			optionsLayout.removeAllViews();
		}
		View[] optionWebViewLayoutArray = new View[questionTO.getOptions().size()];
		View[] indexViewArray = new View[questionTO.getOptions().size()];
		for(int i = 0;i<questionTO.getOptions().size();i++){
			
			View optionViewLayout = View.inflate(context, R.layout.question_option_item_layout, null);
			if(i==0){
				optionViewLayout.findViewById(R.id.topLineWebView).setVisibility(View.VISIBLE);
			}
			optionsLayout.addView(optionViewLayout);
			
			TextView optionWebView = (TextView) optionViewLayout.findViewById(R.id.optionWebView);
			
			View optionWebViewLayout = optionViewLayout.findViewById(R.id.optionWebViewLayout);
			final TextView optionIndexView = (TextView) optionViewLayout.findViewById(R.id.optionIndexView);
			char optionLetter = (char) ('A'+i);
			optionIndexView.setText(optionLetter+"");
			indexViewArray[i] = optionIndexView;
			optionWebViewLayoutArray[i] = optionWebViewLayout;
			String data;
			
			data= questionTO.getOptions().get(i);
			data = optionReplace(data);
			
			data = data.replaceAll("<p[^>]*?>", "").replaceAll("</p>", "");
			
			optionWebView.setText(
					Html.fromHtml(
							data,
							new URLImageParser(optionWebView, context,data),null));
			
			optionWebView.setGravity(Gravity.CENTER_VERTICAL);
			
			// Selected style: white row body with a red letter box and white letter.
			if(questionTO.getUserAnswers().contains(i)){
				changeBackgroundColorToRed(optionWebViewLayout, optionIndexView);
			}
			
			
			setTextViewTouchListener(optionWebViewLayout,optionIndexView, index,i,questionTO,optionWebViewLayoutArray, indexViewArray);
		}
	}

	/**
	 * Opens the URL and returns its content cast to InputStream; URL and I/O errors reach the
	 * caller.
	 */
	public InputStream imageFetch(String string)  throws MalformedURLException, IOException {
		URL url = new URL(string);
		return (InputStream) url.getContent();
	}


	
	/**
	 * Blue marks a pressed row, white an unselected one and red a selected one; gray is the letter
	 * colour for blue and white rows.
	 */
	int[] colors = new int[]{R.color.testBlue,R.color.testgray,R.color.testRed,R.color.testWhite};
	int blueIndex = 0;
	int grayIndex = 1;
	int redIndex = 2;
	int whiteIndex = 3;

	
	
	private void changeBackgroundColorToBlue(View optionWebView, View optionIndexView){
		optionWebView.setBackgroundColor(context.getResources().getColor(colors[blueIndex]));
		optionIndexView.setBackgroundColor(context.getResources().getColor(colors[blueIndex]));
		((TextView)optionIndexView).setTextColor(context.getResources().getColor(colors[grayIndex]));
	}
	
	private void changeBackgroundColorToWhite(View optionWebView, View optionIndexView){
		optionWebView.setBackgroundColor(context.getResources().getColor(colors[whiteIndex]));
		optionIndexView.setBackgroundColor(context.getResources().getColor(colors[whiteIndex]));
		((TextView)optionIndexView).setTextColor(context.getResources().getColor(colors[grayIndex]));
	}
	
	private void changeBackgroundColorToRed(View optionWebView, View optionIndexView){
		optionWebView.setBackgroundColor(context.getResources().getColor(colors[whiteIndex]));
		optionIndexView.setBackgroundColor(context.getResources().getColor(colors[redIndex]));
		((TextView)optionIndexView).setTextColor(context.getResources().getColor(colors[whiteIndex]));
	}

	
	/**
	 * Example with SCQ and answers [0]: tapping C (2) whitens row A through the arrays, removes it
	 * and adds 2, giving [2]. Other question types would give [0,2]. Tapping a selected row
	 * removes it, and an empty list returns the status to NA.
	 */
	public void setTextViewTouchListener(final View optionWebView, final View optionIndexView, final int index, final int optionIndex, final StarterKitQuestionTO questionTO,final View[] webViewArray,final View[] indexViewArray){
		
		optionWebView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A press only shows blue; the selection changes on release.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					LoginLibUtils.log("in down", "yeye");
					
					changeBackgroundColorToBlue(optionWebView, optionIndexView);
					(( StarterKitActivity)context).setupLowProfileWindow();
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					LoginLibUtils.log("in up", "yeye");
				
					if(questionTO.getUserAnswers().contains(optionIndex)){
						// Integer.valueOf makes this remove(Object), removing the value rather
						// than the element at that position.
						questionTO.getUserAnswers().remove(Integer.valueOf(optionIndex));
						
						changeBackgroundColorToWhite(optionWebView, optionIndexView);
						if(questionTO.getUserAnswers().size() == 0){
							questionTO.setStatus(StarterKitQuestionTO.QUESTION_STATUS.NA);
						}
					}else{
						// single choice: deselect the previously chosen option first
						if(questionTO.getQuestionType() == StarterKitQuestionTO.QUESTION_TYPE.SCQ  && questionTO.getUserAnswers().size()>0){
							Integer previousAnswer = questionTO.getUserAnswers().get(0);
							changeBackgroundColorToWhite(webViewArray[previousAnswer.intValue()], indexViewArray[previousAnswer.intValue()]);
							// Position 0 is the single earlier choice a single-choice question can
							// hold.
							questionTO.getUserAnswers().remove(0);
						}
						questionTO.getUserAnswers().add(Integer.valueOf(optionIndex));
						
						changeBackgroundColorToRed(optionWebView, optionIndexView);
						
						// Only NA moves to ATT; any other status is left as it is.
						if(questionTO.getStatus() == StarterKitQuestionTO.QUESTION_STATUS.NA){
							questionTO.setStatus(StarterKitQuestionTO.QUESTION_STATUS.ATT);
						}
					}

					StarterKitActivity activity = (StarterKitActivity) context;
					// The activity is notified after every release, whether the option was added
					// or removed.
					activity.setCheckResultStatus();
					
					
				}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
					LoginLibUtils.log("in cancel", "yeye");
					
					// A cancelled press changes no answer, so the colour is restored from
					// membership alone.
					if(questionTO.getUserAnswers().contains(optionIndex)){
						changeBackgroundColorToRed(optionWebView, optionIndexView);
					}else{
						changeBackgroundColorToWhite(optionWebView, optionIndexView);
					}
				}
				// Returning true consumes the press, so this listener also receives the later UP
				// or CANCEL.
				return true;
			}
		});
		
	}
   
	
	public void destroyItem(ViewGroup container, int position, Object obj) {
		container.removeView((View) obj);
	}

	
	/**
	 * Same as the pager adapter's loader, except both "REL_BASE/" and "IMG_BASE/" become the
	 * remote content prefix. On any failure it returns null.
	 */
	public static String getWebData(String fileName,Context context){
		String s = null;
		try {
			s =   slurp(context.getAssets().open(fileName),256).replaceAll("REL_BASE/", "http://content-portal.example/").replaceAll("IMG_BASE/","http://content-portal.example/");
		} catch (Exception e) {
			LoginLibUtils.logException(e);
		}
		return s;   
	}
	
	
	
	
	/**
	 * Reads the whole stream as UTF-8 in bufferSize chunks and closes it; after an I/O error the
	 * partial text is returned.
	 */
	public static String slurp(InputStream is, int bufferSize) {
	    char[] buffer = new char[bufferSize];
	    StringBuilder out = new StringBuilder();

	    try {
	        Reader in = new InputStreamReader(is, "UTF-8");

	        try {
	            int rsz;
	            while ( (rsz = in.read(buffer, 0, buffer.length)) >= 0)
	                out.append(buffer, 0, rsz);
	        }
	        finally {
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
