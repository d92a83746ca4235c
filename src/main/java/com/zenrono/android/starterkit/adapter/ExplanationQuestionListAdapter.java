/*
 * Builds ViewPager pages that show each question read-only with its result and explanation.
 * instantiateItem inflates a page, fills the question WebView from an HTML asset template, and
 * adds one lettered row per option marked correct or wrong. It then shows an explanation WebView
 * when the question has one. getWebData reads the template through slurp and points image paths at
 * the app's asset folder. The nested popup collects a report reason for a question and sends it
 * with ReportTask in the background.
 */
package com.zenrono.android.starterkit.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenrono.android.imageparser.URLImageParser;
import com.zenrono.android.starterkit.to.StarterKitQuestionTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.popup.GeneralPopup;
import com.zenrono.loginlibrary.util.ReportTask;
import com.bribelia.android.exceltutorial.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

public class ExplanationQuestionListAdapter extends PagerAdapter {

/**
 * Used to inflate layouts, open assets and build the report popup.
 */
private Context context;

/**
 * One page per element; positions from the pager index this list directly.
 */
private List<StarterKitQuestionTO> questionList;    



	public ExplanationQuestionListAdapter(Context context, ViewPager  parent,
			List<StarterKitQuestionTO> questionList) {
		this.context = context;
		this.questionList = questionList;
	}

	/**
	 * The page is filled before it is added to the container. The view itself is returned as the
	 * page key, which is what isViewFromObject compares against.
	 */
	public Object instantiateItem(ViewGroup container, int position) {
		
		View view = View.inflate(context, R.layout.test_question_layout, null);
		WebView  questionTxtWebView = ( WebView ) view.findViewById(R.id.questionTxtWebView);
		
		setQuestionTxtView(view, position,questionTxtWebView);
		setTextViewOptionsLayout(view, position, context, questionList.get(position));
		setExplanation(view,position);
		container.addView(view);
		return view;
	}
	
	
	/**
	 * Returns its argument unchanged; question and solution HTML both pass through it as their
	 * last substitution.
	 */
	private String commonReplace(String data){
		return data;
	}
	
	
	/**
	 * Reads the asset as UTF-8 with a 256-char buffer and turns every "IMG_BASE/" into the
	 * asset-folder URL, so template images load from the APK. Any exception, such as a missing
	 * asset, is logged and null is returned. The callers' NullPointerException handlers then catch
	 * the failure when they try to replace text in it.
	 */
	public static String getWebData(String fileName,Context context){
		String s = null;
		try {
			s =   slurp(context.getAssets().open(fileName),256).replaceAll("IMG_BASE/", "file:///android_asset/");
		} catch (Exception e) {
			LoginLibUtils.logException(e);
		}
		return s;   
	}
	
	/**
	 * Reads in chunks of bufferSize until read returns -1. For example, 600 chars with a 256
	 * buffer are read as 256, 256 and 88. Closing the reader in finally also closes the stream. On
	 * an I/O error the stack trace is printed and whatever was read so far is returned.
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

		
	/**
	 * String.replace throws NullPointerException when the template or the question text is null;
	 * that case is logged and loading goes on with whatever data holds.
	 */
	public void setQuestionTxtView(View view,int index, WebView  questionTxtWebView){
		
		String filePath ="test/question_item.html";
		
		String data = getWebData(filePath, context);
		
		
		try {
			data = data.replace("###QUESTION_TEXT###", questionList.get(index).getQuestionText());
			
			// Every literal "background:" is deleted, so background declarations in the template
			// or the question text no longer name that CSS property.
			if(data.contains("background:")){
				data = data.replaceAll("background:", "");
			}
			
			String marksTxt = "";

			// The marks placeholder is cleared to an empty string on this read-only page.
			data = data.replace("###MARKS_TEXT###", marksTxt);

			data = commonReplace(data);
			
		}catch (NullPointerException  ex) {
			LoginLibUtils.logException(ex);
		}
		
		questionTxtWebView.getSettings().setJavaScriptEnabled(true);
		// The check is strictly greater, so software layers apply from API 12 up and API 11 is
		// skipped.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			questionTxtWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// Asset image URLs are already absolute after getWebData, so they do not depend on this
		// base URL.
		questionTxtWebView.loadDataWithBaseURL("http://bar", data,"text/html", "utf-8", "");
		
		// consume long clicks so no text selection or context menu appears
		questionTxtWebView.setOnLongClickListener(new View.OnLongClickListener() {

		    @Override
		    public boolean onLongClick(View v) {
		        return true;
		    }
		});
		
	}
	
	/**
	 * The popup reads the question's id and kit id only when the user confirms.
	 */
	public void showReportErrorPopup(StarterKitQuestionTO question) {
		ErrorPopup errorPopup = new ErrorPopup(context, question);
		errorPopup.show();
	}

	
	/**
	 * The popup size is fixed at 700 by 800 through GeneralPopup. radioGroup is assigned in
	 * createView, so the yes handler relies on createView having run.
	 */
	private class ErrorPopup  extends GeneralPopup{
		
		
		private RadioGroup radioGroup;
		private StarterKitQuestionTO question;
		public ErrorPopup(Context context, StarterKitQuestionTO question) {
			super(context);
			this.setPopupWidthAndHeight(700, 800);
			this.question = question;
		}

		@Override
		protected ViewGroup createView() {
			ViewGroup viewGroup = (ViewGroup) View.inflate(context,R.layout.test_report_error, null);
			radioGroup = (RadioGroup) viewGroup.findViewById(R.id.radioGroup);
			setButtonView(viewGroup);
			return viewGroup;	
		}
		
		private void setButtonView(View view) {
			View noBtn = view.findViewById(R.id.noBtn);
			View yesBtn = view.findViewById(R.id.yesBtn);
			
			noBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			
			yesBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// -1 means no reason is checked; a toast is shown and the popup stays open.
					int radioButtonId = radioGroup.getCheckedRadioButtonId();
					if(radioButtonId == -1){
						LoginLibUtils.showToastInCenter(context, "Please select one reason.");
					}else{
						// radioBtn1 and radioBtn2 map to fixed texts; any other checked id leaves
						// the message empty.
						String errorDisplayMessage = "";
						if(radioButtonId == R.id.radioBtn1){
							errorDisplayMessage = "Incorrect Question";
						}else  if(radioButtonId == R.id.radioBtn2){
							errorDisplayMessage = "Incorrect Answer";
						}

						// The lookup goes through the popup itself, not the pager page.
						EditText optionalMsgEdt = (EditText) findViewById(R.id.optionalMsgEdt);
						
						// Optional text is appended only when it is non-empty. For example,
						// radioBtn2 with "typo" gives "Incorrect Answer, User Message: typo".
						if(optionalMsgEdt.getText()!=null && optionalMsgEdt.getText().toString()!=null && optionalMsgEdt.getText().toString().length()>0){
							String optMsg = optionalMsgEdt.getText().toString();
							errorDisplayMessage = errorDisplayMessage+", User Message: "+optMsg;
						}
						
						
						String questionId = question.getQuestionId()+"";//question_id
						String topicId = question.getKitId();//topic id
						// ReportTask receives these three keys together with the STARTER_KIT
						// report type.
						HashMap<String, String> map = new HashMap<String, String>();
						LoginLibUtils.log("questionId", questionId+"s");
						map.put("starterQuestionId", questionId);
						map.put("starterMsg", errorDisplayMessage);
						map.put("starterTopicId", topicId);
						ReportTask  reportTask= new ReportTask(ReportTask.REPORT_TYPE.STARTER_KIT, map, context);
						// From Honeycomb on, the thread-pool executor lets the report run
						// alongside other AsyncTasks instead of waiting in the serial default
						// queue.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							reportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[0]);
						}else {
							reportTask.execute(new Void[0]);
						}
						
						
						// The popup closes as soon as the task starts, without waiting for its
						// result.
						dismiss();
					}
				}
			});
			
		}
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object obj) {
		container.removeView((View) obj);
	}
	
	@Override
	public int getCount() {
		return questionList.size();
	}
	
	/**
	 * Identity comparison works because instantiateItem returns the page view as its key.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	
	
	
	/**
	 * Builds one row per option and shows a top line only on the first row. Row i is lettered
	 * 'A'+i, so i=2 gives 'C'. The option HTML loses its p tags and is rendered as styled text,
	 * with URLImageParser loading images. When called from instantiateItem, index and questionTO
	 * refer to the same question.
	 */
	public void setTextViewOptionsLayout(View view,int index,Context context, StarterKitQuestionTO questionTO){
		ViewGroup optionsLayout = (ViewGroup) view.findViewById(R.id.optionsLayout);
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
			TextView optionIndexView = (TextView) optionViewLayout.findViewById(R.id.optionIndexView);
			char optionLetter = (char) ('A'+i);
			optionIndexView.setText(optionLetter+"");
			indexViewArray[i] = optionIndexView;
			optionWebViewLayoutArray[i] = optionWebViewLayout;
			String data;
			
			// Removes opening p tags with any attributes and closing p tags, so Html.fromHtml adds
			// no paragraph breaks.
			data= questionTO.getOptions().get(i).replaceAll("<p[^>]*?>", "").replaceAll("</p>", "");
			optionWebView.setText(
					Html.fromHtml(
							data,
							new URLImageParser(optionWebView, context,data),null));
			
			// Wrong marks appear only for attempted questions, on options the user picked that are
			// not correct.
			if(questionList.get(index).getStatus() == StarterKitQuestionTO.QUESTION_STATUS.ATT){
				if(questionTO.getUserAnswers().contains(i) && !questionTO.getCorrectAnswers().contains(i)){
					optionViewLayout.findViewById(R.id.optionIndexWrongImageView).setVisibility(View.VISIBLE);
					optionIndexView.setVisibility(View.GONE);
				}
			}
			

			// Correct marks appear whatever the status. For example, with correct {1} and user
			// {0}, row A shows the wrong mark and row B the correct mark, and both letters are
			// hidden.
			if(questionTO.getCorrectAnswers().contains(i)){
				optionViewLayout.findViewById(R.id.optionIndexCorrectImageView).setVisibility(View.VISIBLE);
				optionIndexView.setVisibility(View.GONE);
			}
			
			
			
		}
	}
	
	
	
	/**
	 * With a null or empty explanation nothing here runs, and both views keep the visibility set
	 * in the layout.
	 */
	private void setExplanation(View view,int position) {
		WebView  explantionTextView = (WebView ) view.findViewById(R.id.explantionTextView);
		View explantionTextViewLayout = view.findViewById(R.id.explantionTextViewLayout);
		if(questionList.get(position).getExplaination()!=null && questionList.get(position).getExplaination().length()>0){
			LoginLibUtils.log(questionList.get(position).getExplaination().length() +"length", "lenfth"+questionList.get(position).getExplaination()+"s");
			explantionTextView.setVisibility(View.VISIBLE);
			explantionTextViewLayout.setVisibility(View.VISIBLE);

			String filePath ="test/solution_item.html";
			
			String data = getWebData(filePath, context);
			
			try {
				data = data.replace("###SOLUTION_TEXT###", questionList.get(position).getExplaination());
				
				if(data.contains("background:")){
					data = data.replaceAll("background:", "");
				}
				
				data = commonReplace(data);
				
				// The filled template is wrapped between 10px spacer lines under a bold "Solution"
				// heading.
				data = "<div style='line-height:10px !important'>&nbsp;</div><b>Solution</b>:<br/><div style='line-height:10px !important'>&nbsp;</div>"+data+"<div style='line-height:10px !important'>&nbsp;</div>";
				
			}catch (NullPointerException  ex) {
				LoginLibUtils.logException(ex);
			}
			
			explantionTextView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				explantionTextView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			explantionTextView.loadDataWithBaseURL("http://bar", data, "text/html", "utf-8", "");
			
			explantionTextView.setOnLongClickListener(new View.OnLongClickListener() {

			    @Override
			    public boolean onLongClick(View v) {
			        return true;
			    }
			});
			
			// JavaScript is enabled here only after the load call has been issued.
			explantionTextView.getSettings().setJavaScriptEnabled(true);
		}
	}


}
