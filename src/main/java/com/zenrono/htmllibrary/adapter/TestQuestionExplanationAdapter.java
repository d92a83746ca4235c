/*
 * Builds one ViewPager page per question from a shared question list: the question text and, when
 * present, the solution are rendered in WebViews from HTML asset templates, while the options
 * appear either as a read-only fill-in field or as TextViews rendered from HTML, with the correct
 * and wrongly chosen options marked. Templates are read by getWebData and slurp, then their
 * placeholders are filled, inline "background:" text is removed and REL_BASE is pointed at the
 * book's chapter folder through commonReplace. The question and solution WebViews of every page
 * share one WebAppInterface under the JavaScript name "Android". When a page leaves the pager,
 * destroyItem walks its view tree to release WebView memory before removing it.
 */
package com.zenrono.htmllibrary.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrono.android.imageparser.URLImageParser;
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

/*
 * Adapter for test_question_layout.xml
 * Used to display question and options with explanation
 * 
 */

public class TestQuestionExplanationAdapter extends PagerAdapter {
	
	private Context context;
	private String bookId;
	/**
	 * Indexed directly by pager position, so its size is the page count and every position passed
	 * in must be within it.
	 */
	private ArrayList<TestQuestionTO> questionList;
	/**
	 * Chooses the image loader for option HTML: URLImageParser when true, otherwise a local-file
	 * getter that reads the image source as a path.
	 */
	boolean showImagesFromServer;
	/**
	 * One instance serves every question and solution WebView this adapter creates.
	 */
	private WebAppInterface webAppInterface;
	
	public TestQuestionExplanationAdapter(Context context, ViewPager pager, ArrayList<TestQuestionTO> questionList, String bookId, boolean showImagesFromServer) {
		this.context = context;
		this.questionList = questionList;
		this.bookId = bookId;
		this.showImagesFromServer = showImagesFromServer;
		webAppInterface = new WebAppInterface(context);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated without a parent; it is attached to the container further down and also
		// returned as the page key, which isViewFromObject compares by identity.
		View view = View.inflate(context, R.layout.test_question_layout, null);
		WebView questionTxtWebView = (WebView)view.findViewById(R.id.questionTxtWebView);
		
		// Question Text
		setQuestionTxtView(view, position, questionTxtWebView);
		
		// Options Text
		if(questionList.get(position).getType() == TestQuestionTO.QUESTION_TYPE.FILL) {
			setFillInTheBlanks(view, position);
		}
		else {
			setTextViewOptionsLayout(view, position, context, questionList.get(position));			
		}
		
		// Explanation Text
		setExplanation(view, position);
		
		container.addView(view);		
		return view;
	}
	
	/**
	 * Does nothing when the solution is null or empty, so the solution views keep whatever
	 * visibility the layout gives them.
	 */
	private void setExplanation(View view, final int position) {
		WebView explantionTextView = (WebView)view.findViewById(R.id.explantionTextView);
		View explantionTextViewLayout = view.findViewById(R.id.explantionTextViewLayout);
		if(questionList.get(position).getSolution() != null && questionList.get(position).getSolution().length() > 0) {
			LoginLibUtils.log(questionList.get(position).getSolution().length()+"length", "lenfth" + questionList.get(position).getSolution()+"s");
			explantionTextView.setVisibility(View.VISIBLE);
			explantionTextViewLayout.setVisibility(View.VISIBLE);
			String filePath = "test/solution_item.html";
			
			// getWebData returns null if the asset can't be read; the replace below then throws,
			// the exception is logged, and null is passed to the WebView.
			String data = getWebData(filePath, context);
	        try{
	            data = data.replace("###SOLUTION_TEXT###", questionList.get(position).getSolution());
	            // Every literal "background:" is deleted, including any inside the inserted
	            // solution text, because this runs after the solution is substituted.
	            if(data.contains("background:"))
	            	data = data.replaceAll("background:", "");
	            
	            data = commonReplace(data);
	            // The spacer divs and bold "Solution" label are added after commonReplace, so they
	            // are not scanned for REL_BASE.
	            data = "<div style='line-height:10px !important'>&nbsp;</div><b>Solution</b>:<br/><div style='line-height:10px !important'>&nbsp;</div>"+data+"<div style='line-height:10px !important'>&nbsp;</div>";
	            
	        }catch(NullPointerException e){
	            LoginLibUtils.logException(e);
	        }
			
			
	        explantionTextView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
	        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
		    	explantionTextView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
             }
			
			explantionTextView.loadDataWithBaseURL("http://bar", data, "text/html", "utf-8",  "");
			
	        // Returning true consumes the long press, so the WebView starts no default long-press
	        // action such as text selection.
	        explantionTextView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});		   
	        explantionTextView.getSettings().setJavaScriptEnabled(true);
	        explantionTextView.addJavascriptInterface(webAppInterface, "Android");
			
		}
	}
	
	/**
	 * Shows the stored match string in an EditText and makes it read-only by removing its key
	 * listener and focus, so the answer can be seen but not edited.
	 */
	private void setFillInTheBlanks(View view, int position) {
		ViewGroup optionsLayout = (ViewGroup)view.findViewById(R.id.optionsLayout);
		View optionViewLayout = View.inflate(context, R.layout.fill_in_view, null);
		EditText fillInEdt = (EditText) optionViewLayout.findViewById(R.id.fillInEdt);
		TestViewUtils.getFillInTheBlanksEditTextView(fillInEdt,context);
		
		TestQuestionTO questionTO = questionList.get(position);
		
		fillInEdt.setText(questionTO.getMatchStr());
		optionsLayout.addView(optionViewLayout);
		fillInEdt.setKeyListener(null);
		fillInEdt.setFocusable(false);
	}
	
	/**
	 * Fills the question template in order: question text, removal of "background:", an
	 * always-empty marks text, and REL_BASE paths; the question's own markup goes through the
	 * later steps too.
	 */
	public void setQuestionTxtView(View view, int index, WebView questionTxtWebView) {				
		String filePath = "test/question_item.html";
		
		String data = getWebData(filePath, context);
        try{
            data = data.replace("###QUESTION_TEXT###", questionList.get(index).getQuestionTxt());
            
            
            
            if(data.contains("background:"))
            	data = data.replaceAll("background:", "");
            
            String marksTxt = "";
            
            data = data.replace("###MARKS_TEXT###", marksTxt);
            
            data = commonReplace(data);
            
        }catch(NullPointerException e){
            LoginLibUtils.logException(e);
        }
		
		questionTxtWebView.getSettings().setJavaScriptEnabled(true);
        questionTxtWebView.addJavascriptInterface(webAppInterface, "Android");

		
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
        	questionTxtWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        
        
		}
		// JavaScript and the "Android" bridge are set before the page loads, so scripts running
		// during the load can reach the bridge.
		questionTxtWebView.loadDataWithBaseURL("http://bar", data, "text/html", "utf-8",  "");
		
		questionTxtWebView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		

		
		
	}	
	
	/**
	 * Renders each option in its own WebView. The template is picked per option: the default item,
	 * a wrong template if the question was attempted and the user chose this index but it isn't an
	 * answer, and the correct template whenever the index is an answer. Example: answers "2", user
	 * choice "1" gives option B wrong, C correct, the rest default.
	 */
	public void setOptionsLayout(View view, final int index, final Context context, TestQuestionTO questionTO) {
		ViewGroup optionsLayout = (ViewGroup)view.findViewById(R.id.optionsLayout);
		final WebView webViewArray[] = new WebView[questionTO.getOptions().size()];
		for(int i=0;i<questionTO.getOptions().size();i++) {
			View optionViewLayout = View.inflate(context, R.layout.question_option_item_layout, null);
			if(i==0) {
				// Only the first option shows the top divider line, so stacked options share one
				// line between them.
				optionViewLayout.findViewById(R.id.topLineWebView).setVisibility(View.VISIBLE);
			}
			optionsLayout.addView(optionViewLayout);
			WebView optionWebView = (WebView) optionViewLayout.findViewById(R.id.optionWebView);
			webViewArray[i] = optionWebView;
			optionWebView.getSettings().setJavaScriptEnabled(true);
			optionWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			optionWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				optionWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
			
			// Console messages from the option page are written to the debug log; returning true
			// marks them handled.
			optionWebView.setWebChromeClient(new WebChromeClient() {
				  public boolean onConsoleMessage(ConsoleMessage cm) {
				    Log.d("tag", cm.message() + " #" + cm.lineNumber() + " --"+ cm.sourceId());
				    return true;
				  }
				});
			
			optionWebView.addJavascriptInterface(new OptionWebViewInterface(), "Android");
			
			String filePath = "test/question_option_item.html";			
			
			// Both answer lists are checked against the option index written as a decimal string,
			// such as "0" for the first option.
			if(questionList.get(index).getStatus() == TestQuestionTO.QUESTION_STATUS.ATT && questionTO.getUserAnswers().contains(""+i) && !questionTO.getAnswers().contains(""+i)) {
				filePath = "test/explanation_wrong_option_item.html";
			}
			
			// Runs after the wrong check, so an answer index always ends up with the correct
			// template.
			if(questionTO.getAnswers().contains(""+i)) {
				filePath = "test/explanation_correct_option_item.html";
			}    		
    		String data = getWebData(filePath, context);
    		LoginLibUtils.log("option", i+"op");
    		LoginLibUtils.log("optionqq", index+"op");
            try{
                data = data.replace("###OPTION###", questionTO.getOptions().get(i));
                
                // Index 0 becomes 'A' and index 2 becomes 'C'.
                char optionLetter = (char)(i+'A');
                
                if(data.contains("###OPTION_NAME###"))
                	data = data.replace("###OPTION_NAME###",""+ optionLetter);
                
                data = commonReplace(data);

            }catch(NullPointerException e){
                LoginLibUtils.logException(e);
            }
    		
    		optionWebView.loadDataWithBaseURL("http://bar", data, "text/html", "utf-8",  "");
    		
			optionWebView.setWebViewClient(new WebViewClient(){  
				@Override
				public void onScaleChanged(WebView view, float oldScale, float newScale) {
					// On a zoom change the view is redrawn so the software-layer rendering follows
					// the new scale.
					if(view != null) {
						view.invalidate();
					}
				}
				@Override
				public void onPageFinished(WebView view, String url) {}
			});
			
			optionWebView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});
    	}
		
	}
	
	/**
	 * Registered under "Android" on each option WebView in setOptionsLayout.
	 */
	private class OptionWebViewInterface {
		public OptionWebViewInterface() {
        }
		@JavascriptInterface
	    private void userless() {

	    }
	}
	
	private String optionReplace(String data){
    	String downloadedFilePath = FileUtils.getRootPathOfChapter(context,bookId);
        downloadedFilePath = FileUtils.getRootPathOfChapterWithoutZip(downloadedFilePath);
    	return data.replaceAll("REL_BASE",downloadedFilePath);
    }
	
	/**
	 * The option renderer used by instantiateItem: each option is a TextView with its letter
	 * beside it, and the letter is replaced by a correct or wrong icon using the same rules as
	 * setOptionsLayout.
	 */
	public void setTextViewOptionsLayout(View view, final int index, final Context context, TestQuestionTO questionTO) {
		ViewGroup optionsLayout = (ViewGroup)view.findViewById(R.id.optionsLayout);
		final View optionWebViewLayoutArray[] = new View[questionTO.getOptions().size()];
		final View indexViewArray[] = new View[questionTO.getOptions().size()];
		for(int i=0;i<questionTO.getOptions().size();i++) {
			View optionViewLayout = View.inflate(context, R.layout.question_option_item_layout, null);
			if(i==0) {
				optionViewLayout.findViewById(R.id.topLineWebView).setVisibility(View.VISIBLE);
			}
			optionsLayout.addView(optionViewLayout);
			final TextView optionWebView = (TextView) optionViewLayout.findViewById(R.id.optionWebView);
			final View optionWebViewLayout = optionViewLayout.findViewById(R.id.optionWebViewLayout);
			final TextView optionIndexView = (TextView)optionViewLayout.findViewById(R.id.optionIndexView);
			char optionLetter = (char)(i+'A');
			optionIndexView.setText(""+optionLetter);
			indexViewArray[i] = optionIndexView;
			optionWebViewLayoutArray[i] = optionWebViewLayout;
			
			String data = questionTO.getOptions().get(i);
			
			data = optionReplace(data);
    		// Removes opening p tags with any attributes and their closing tags, so Html.fromHtml
    		// adds no paragraph breaks around the option text.
    		data=data.replaceAll("<p[^>]*?>","").replaceAll("</p>","");
    		if(showImagesFromServer)
    			optionWebView.setText(Html.fromHtml(data, new URLImageParser(optionWebView, context, data), null));
    		else
    			optionWebView.setText(Html.fromHtml(data, new Html.ImageGetter () {

					public Drawable getDrawable(String source) {
						
						// Load the image 
						
						LoginLibUtils.log("path", "path"+source);
				        // Returns null when the path can't be decoded; that null goes straight
				        // back to Html.fromHtml without bounds being set.
				        Drawable bmp = Drawable.createFromPath(source);
				        if(bmp == null)
				        	bmp = null;
				        else {
				        	DisplayMetrics dm = context.getResources().getDisplayMetrics();
				            
				            // The density ratio is squared. At densityDpi 320 the ratio is 2 and
				            // the scale is 4, so an image 50 pixels wide is drawn 200 wide.
				            float scale = (dm.densityDpi/(float) DisplayMetrics.DENSITY_DEFAULT)*(dm.densityDpi/(float) DisplayMetrics.DENSITY_DEFAULT);
				            LoginLibUtils.log("xdpi",scale+"s");
				            
			        		bmp.setBounds(0, 0, (int)(bmp.getIntrinsicWidth()* scale), (int)(bmp.getIntrinsicHeight()* scale));
				            
				        }
				       
				        
						return bmp;  
					}

				}, null));
			
			// A wrongly chosen option shows the wrong icon in place of its letter.
			if(questionList.get(index).getStatus() == TestQuestionTO.QUESTION_STATUS.ATT && questionTO.getUserAnswers().contains(""+i) && !questionTO.getAnswers().contains(""+i)) {
				optionViewLayout.findViewById(R.id.optionIndexWrongImageView).setVisibility(View.VISIBLE);
				optionIndexView.setVisibility(View.GONE);
			}
			
			// The two checks can never both match, because the wrong case requires the index to be
			// missing from the answers.
			if(questionTO.getAnswers().contains(""+i)) {
				optionViewLayout.findViewById(R.id.optionIndexCorrectImageView).setVisibility(View.VISIBLE);
				optionIndexView.setVisibility(View.GONE);
			}
			
    	}
		
	}
	
	private String commonReplace(String data){
    	String downloadedFilePath = FileUtils.getRootPathOfChapter(context,bookId);
        downloadedFilePath = FileUtils.getRootPathOfChapterWithoutZip(downloadedFilePath);
        String path = "file://"+downloadedFilePath;
    	return data.replaceAll("REL_BASE",path);
    }
	
	public void setTouchListener(final WebView optionWebView, final int index, final int optionIndex, final TestQuestionTO questionTO, final WebView[] webViewArray) {
	}
	
	
    
	/**
	 * Depth-first: each child is cleaned before its parent's children are removed. Background
	 * drawable callbacks are cleared so drawables stop pointing at the views. AdapterView
	 * subclasses are skipped because they don't support removeAllViews.
	 */
	private void freeMemoryOfWebViews(View view) {    		
    	if(view != null) {    		
    		if(view.getBackground() != null)	
        		view.getBackground().setCallback(null);            		
    		if(view instanceof WebView) {
    			((WebView)view).freeMemory();            		
    		}
    		if(view instanceof ViewGroup && !(view instanceof AdapterView )) {
    			for(int i=0;i<((ViewGroup)view).getChildCount();i++) {
    				freeMemoryOfWebViews(((ViewGroup)view).getChildAt(i));
    			}
    			((ViewGroup)view).removeAllViews();
    		}
    	}
    }
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object obj) {
		// Memory is freed while the page is still attached, and then the page is removed from the
		// pager.
		freeMemoryOfWebViews((View) obj); 
		container.removeView((View) obj);
	    
    }

	@Override
	public int getCount() {
		return questionList.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	/**
	 * Reads a template from the app's assets and rewrites "IMG_BASE/" to the android_asset URL.
	 * Any failure is logged and gives null, which callers must expect.
	 */
	public static String getWebData(String fileName, Context context) {
        String s = null;
         
        try{
            InputStream is = context.getAssets().open(fileName);
            s = slurp(is, 256).replaceAll("IMG_BASE/", "file:///android_asset/");
        }catch (Exception ex) {
        	LoginLibUtils.logException(ex);
        }
        return s; 
    }

	/**
	 * Decodes the stream as UTF-8 in chunks of bufferSize chars until read returns -1; for
	 * example, 600 chars arrive as 256, 256 and 88. The reader, and with it the stream, is closed
	 * in the finally block.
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
            }
            finally {
                in.close();
            }
        }
        catch (UnsupportedEncodingException ex) {
        	ex.printStackTrace();
        }
        catch (IOException ex) {
        	ex.printStackTrace();
        }
        // After an I/O error the text read so far is returned, which may be partial or empty,
        // never null.
        return out.toString();
    }
}
