/*
 * Builds a two-page results pager for a finished test, with a results page and an analytics page.
 * Page 0 draws a pie chart of correct, wrong and unattempted counts, the zero-padded counts and a
 * capped score, and a percentile and rank strip that is filled once setPercentileValues delivers
 * values. Page 1 draws a bar chart and a list of recent test percentages from resultList; while
 * that list is empty, onSecondPageSelected starts LoadAnalyticsData, whose onPostExecute parses
 * the JSON and re-enters onSecondPageSelected to draw. The caller must report the visible page
 * through setCurrentIndex, because drawing only happens at index 1. The context must be an
 * Activity, and a TestResultActivity for the percentile retry to work.
 */
package com.zenrono.htmllibrary.gs.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrono.android.customview.TypeFaceProvider;
import com.zenrono.android.graph.view.MyGraphView;
import com.zenrono.android.graph.view.PieChartData;
import com.zenrono.htmllibrary.TestResultActivity;
import com.zenrono.htmllibrary.to.TestResultTO;
import com.zenrono.htmllibrary.to.TestTO;
import com.zenrono.htmllibrary.util.TestResultViewUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.bribelia.android.exceltutorial.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.eazegraph.lib.charts.BarChart;
import org.eazegraph.lib.models.BarModel;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestResultAdapter extends PagerAdapter{
    
    /**
     * Used only to switch off over-scroll each time a page is instantiated.
     */
    private ViewPager viewPager;
    /**
     * These counts come from the caller, but setPieChart overwrites totalQuestionCount with the
     * size of the test's question list, and setCorrectQuestionCount lowers userScore to totalScore
     * when it is higher.
     */
    private int correctQuestionCount;
    private int wrongQuestionCount;
    private int totalQuestionCount;
    private int notAttemptedQuestionCount;
    private double totalScore;
    private double userScore;

    
    private TestTO testTO;
    private int[] colors;
    /**
     * Holds the results page once it is built, so setPercentileValues can tell whether there is a
     * view to update yet.
     */
    private View firstView;
    private Context context;
  
    /**
     * Stays GONE until setPercentileView has values, then is shown with a horizontal scale
     * animation.
     */
    private LinearLayout percentileLayout;
    /**
     * These stay null until setPercentileValues runs; setPercentileView reads a null percentile as
     * "no percentile yet".
     */
    String percentile,rank,totalUsers;
    /**
     * Lets a results page built after the values arrived show them at once rather than waiting for
     * another callback.
     */
    private boolean percentileValuesSet;
    PieChartData chartData = new PieChartData();

    /**
     * The context is cast to Activity for LoginLibUtils.setScales, so any other Context type
     * throws ClassCastException here.
     */
    public TestResultAdapter(Context context,ViewPager viewPager,TestTO testTO,int correctQuestionCount,int wrongQuestionCount,int totalQuestionCount,int notAttemptedQuestionCount,double userScore,double totalScore){
        this.context = context;
        this.viewPager = viewPager;
        this.testTO = testTO;
        this.correctQuestionCount = correctQuestionCount;
        this.wrongQuestionCount = wrongQuestionCount;
        this.totalQuestionCount = totalQuestionCount;
        this.notAttemptedQuestionCount = notAttemptedQuestionCount;
        this.totalScore = totalScore;
        this.userScore = userScore;
        LoginLibUtils.setScales((Activity) context);
        
    }

    
    /**
     * Its length fixes the page count at two; getPageTitle indexes it directly, so only positions
     * 0 and 1 are valid.
     */
    private   String[] titles = {
            "RESULTS",
            "ANALYTICS"
    };

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Position 0 gives the results page and is remembered in firstView; position 1 gives the
        // analytics page. Since getCount returns 2, the pager asks for no other position.
        View view = null;
        if(position==0)
        {
            view = getFirstView();
            firstView = view;
        }
     
        else if(position==1)
        {
            view = getSecondView();
        }
        container.addView(view);
        // Repeated on every instantiation, which only reasserts the same over-scroll mode.
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        return view;
    }
    /**
     * Set by the caller when the pager changes page; onSecondPageSelected draws the graph and list
     * only while it is 1.
     */
    private int currentIndex;
    public void setCurrentIndex(int currentIndex)
    {
        this.currentIndex = currentIndex;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object obj) {
        container.removeView((View) obj);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return arg0==arg1;
    }
	private View getFirstView() {
		
		final View view = View.inflate(context, R.layout.test_result_layout,
				null);
	     // Hidden first so the bars and texts never show before setPercentileView has filled them.
	     percentileLayout = (LinearLayout) view.findViewById(R.id.percentileLayout);
	     percentileLayout.setVisibility(View.GONE);
		setPieChart(view);
		
		// On first build the retry layout and its spinner stay hidden while no percentile has
		// arrived, unless the request already ended without one: then the retry shows.
		setPercentileView(view,percentileLayout,false,percentileValuesSet);
		
		return view;
	}
    private void setPieChart(View view) {
        // The colour order must match the order of the values array built below: correct, wrong,
        // unattempted.
        colors = new int[3];
        colors[0] = context.getResources().getColor(R.color.correctColor);
        colors[1] = context.getResources().getColor(R.color.wrongColor);
        colors[2] = context.getResources().getColor(R.color.unattemptedColor);
        
        RelativeLayout chartLayout = (RelativeLayout) view.findViewById(R.id.chartLayout);
        // The chart is a square 40% of the screen width, capped at 1.5 inches via ydpi. For
        // example, at 1080 px and ydpi 320, 432 px is 1.35 in and is kept; at 1440 px, 576 px is
        // 1.8 in, so the cell becomes 480 px.
        int cellWidth = (int)(context.getResources().getDisplayMetrics().widthPixels*.4f);
        int cellHeight = cellWidth;
        float heightInch = (cellWidth/context.getResources().getDisplayMetrics().ydpi);
        if(heightInch>1.5)
        {
            cellHeight = (int) (1.5f*(context.getResources().getDisplayMetrics().ydpi));
            cellWidth = cellHeight;
        }
        
        ViewGroup.LayoutParams params = chartLayout.getLayoutParams();
        params.width = cellWidth;
        params.height = cellHeight;
       
         chartLayout.setLayoutParams(params);
        
        // Fills the count and score texts first; the pie itself only needs the three counts.
        setCorrectQuestionCount(view);
        float[] values = new float[] { correctQuestionCount, wrongQuestionCount, notAttemptedQuestionCount };
        // From here on the question total is the size of the question list, not the value passed
        // to the constructor. It feeds both the score and the centre label.
        totalQuestionCount = testTO.getQuestionList().size();
        values = MyGraphView.calculateData(values);
        chartData.setValues(values);
        chartData.setColors(colors);
        // The score is the share of correct answers as a whole percent, truncated by intValue. For
        // example, 7 correct of 20 gives 35.0, which becomes 35.
        Float score = (correctQuestionCount  * 100f)/totalQuestionCount;
        chartData.setScore(score.intValue());
        // The centre label is the question total followed by "Q", for example "20Q".
        MyGraphView graphview = new MyGraphView(context,chartData,cellHeight,cellWidth,totalQuestionCount+"Q",Color.rgb(178, 178, 178));
        chartLayout.addView(graphview);
    }
	/**
	 * Sizes every text through TestResultViewUtils, with rank-sized text for the score and rank
	 * values. It then writes the three counts and the score.
	 */
	private void setCorrectQuestionCount(View view) {
    		    TextView correctQuestionDummyTxt = (TextView)view.findViewById(R.id.correctQuestionDummyTxt);
                TextView incorrectQuestionCountDummyTxt = (TextView)view.findViewById(R.id.incorrectQuestionCountDummyTxt);
                TextView unattemptedQuestionCountDummyTxt = (TextView)view.findViewById(R.id.unattemptedQuestionCountDummyTxt);
    		    
                TextView correctQuestionTxt = (TextView) view.findViewById(R.id.correctQuestionCountTxt);
				TextView incorrectQuestionCountTxt = (TextView) view.findViewById(R.id.incorrectQuestionCountTxt);
				TextView unattemptedQuestionsCountTxt = (TextView) view.findViewById(R.id.unAttemptedQuestionCountTxt);
				
				TextView dummyScoreTxt =  (TextView)view.findViewById(R.id.dummyScoreTxt);
				TextView scoreTxt = (TextView)view.findViewById(R.id.scoreTxt);
				
				TextView dummyRankTxt = (TextView)view.findViewById(R.id.dummyRankTxt);
				TextView rankTxt = (TextView)view.findViewById(R.id.rankTxt);
				
				TextView percentileTxt = (TextView)view.findViewById(R.id.percentileTxt);
				
				
				TestResultViewUtils.setQuestionCountLayout(correctQuestionDummyTxt,context);
				TestResultViewUtils.setQuestionCountLayout(incorrectQuestionCountDummyTxt,context);
				TestResultViewUtils.setQuestionCountLayout(unattemptedQuestionCountDummyTxt,context);
				
				TestResultViewUtils.setQuestionCountLayout(correctQuestionTxt,context);
				TestResultViewUtils.setQuestionCountLayout(incorrectQuestionCountTxt,context);
				TestResultViewUtils.setQuestionCountLayout(unattemptedQuestionsCountTxt,context);
			
				TestResultViewUtils.setQuestionCountLayout(dummyScoreTxt,context);
				TestResultViewUtils.setRankTextSize(scoreTxt,context);
				
				TestResultViewUtils.setQuestionCountLayout(dummyRankTxt,context);
				TestResultViewUtils.setRankTextSize(rankTxt,context);
				
				TestResultViewUtils.setQuestionCountLayout(percentileTxt,context);
	
				
				
				// Counts below ten get a leading zero, so 7 shows as "07" while 12 stays "12". The
				// same rule is repeated for wrong and unattempted counts.
				String display = ""+correctQuestionCount;
				if(correctQuestionCount<10)
				{
				    display = "0"+correctQuestionCount;
				}
				correctQuestionTxt.setText(display+"");
				display = ""+wrongQuestionCount;
				if(wrongQuestionCount<10)
                {
                    display = "0"+wrongQuestionCount;
                }
				incorrectQuestionCountTxt.setText(display+"");
                display = ""+notAttemptedQuestionCount;
				if(notAttemptedQuestionCount<10)
                {
                    display = "0"+notAttemptedQuestionCount;
                }
                unattemptedQuestionsCountTxt.setText(display+"");
				
				// Caps the shown score so it never exceeds the maximum, and the cap also changes
				// the stored field.
				if(userScore>totalScore)
				    userScore = totalScore;
				// Shows at most two decimals, and the total is cast to int. For example, userScore
				// 12.5 with totalScore 20.0 shows "12.5/20".
				DecimalFormat df = new DecimalFormat();
				df.setMaximumFractionDigits(2);
                scoreTxt.setText(df.format(userScore)+"/"+(int)totalScore);
               
                
	}
	
	private BarChart mChart;
	/**
	 * secondView is assigned before the call because onSecondPageSelected reads it. With
	 * createViewPart true, building the page draws existing data but never starts a fetch.
	 */
	private View getSecondView() {
		secondView = View.inflate(context, R.layout.test_analytics, null);
		onSecondPageSelected(false,true);
		return secondView;
	}
	public View secondView ;
	/**
	 * Fills five bar slots with the result percentages in list order, pads the rest with zero,
	 * adds one bar per slot in the graph colour, then animates.
	 */
	private void setGraph(View view)
	{
	    int cellWidth = (int) (context.getResources().getDisplayMetrics().widthPixels*.6f);
	    int cellHeight = (int) (context.getResources().getDisplayMetrics().widthPixels*.4f);
                float widthInch = (cellWidth/context.getResources().getDisplayMetrics().xdpi);
               if(widthInch>2)
                {
                    cellWidth = (int) (2f*(context.getResources().getDisplayMetrics().ydpi));
                }
                float heightInch = (cellHeight/context.getResources().getDisplayMetrics().ydpi);
                if(heightInch>1.5)
                {
                    cellHeight = (int) (1.5f*(context.getResources().getDisplayMetrics().ydpi));
                }
                ViewGroup graphLayout = (ViewGroup)view.findViewById(R.id.graphLayout);
                BarChart barChart = (BarChart) view.findViewById(R.id.barchart);
                float[] scores = new float[5];
                int i;
                for(i = 0;i<resultList.size();i++)
                {
                    TestResultTO result = resultList.get(i);
                     // The percentage string must parse as a float; parseFloat throws on anything
                     // else.
                     scores[i] = Float.parseFloat(result.getUserPercentage());
                }
                // Missing results are shown as empty bars
                for(;i<5;i++)
                {
                    scores[i] = 0;
                }
                for (i = 0; i < scores.length; i++) {
                    barChart.addBar(new BarModel(scores[i], context.getResources().getColor(R.color.graphLineColor)));
                }

                barChart.startAnimation();
                // Lets onSecondPageSelected calls with checkForGraphDrawn true skip a second
                // drawing.
                graphDrawn = true;
	}
	/**
	 * The header shows the real number of results, for example "LAST 3 TESTS". Each row shows a
	 * percentage and a 1-based numbered test name.
	 */
	private void setLastFiveTests(View view)
	{
	    ViewGroup lastTestsLayout = (ViewGroup) view.findViewById(R.id.lastTestsLayout);
        TextView lastTestsCountTxt = (TextView)view.findViewById(R.id.lastTestsCountTxt);
        lastTestsCountTxt.setText("LAST "+resultList.size()+" TESTS");
        
        // Rows are added only while the layout has at most one child, so a second call does not
        // duplicate them.
        if(lastTestsLayout.getChildCount()>1)
        return;
        for(int i = 0;i<resultList.size();i++)
        {
            View lastTestsRow = View.inflate(context, R.layout.last_test_row, null);
            TextView marks1 = (TextView)lastTestsRow.findViewById(R.id.marks1);
            marks1.setText(""+resultList.get(i).getUserPercentage());
            TextView test1 = (TextView)lastTestsRow.findViewById(R.id.test1);
            test1.setText((i+1)+". "+resultList.get(i).getTestName());
            lastTestsLayout.addView(lastTestsRow);
        }
	}
	
	/**
	 * Stores the values and flags them as set. If the results page already exists it is updated
	 * now, with the percentile strip shown; otherwise getFirstView picks them up when the page is
	 * built.
	 */
	public void setPercentileValues(String percentile, String rank, String totalUsers) {
	   this.percentile = percentile;
	   this.rank = rank;
	   this.totalUsers = totalUsers;
	   percentileValuesSet = true;
	   if(firstView!=null)
	   {
	       setPercentileView(firstView,percentileLayout,true,true);
	   }
    }
    /**
     * Takes one of two branches on whether a percentile has arrived. If none has, it only sets up
     * the retry layout. If one has, it hides the retry and spinner, fills the texts, greys the
     * bars and animates the strip in.
     */
    private void setPercentileView(final View view, View percentileLayout, boolean showToast, boolean showPercentileView) {
	   View precentileTryViewLayout =   view.findViewById(R.id.precentileTryViewLayout);
	    // showPercentileView decides whether the retry layout shows. The hidden case also removes
	    // the spinner. In both cases a click asks the activity to upload local data when
	    // connected, or shows a toast otherwise.
	    if(percentile==null)
	    {
	        if(showPercentileView)
	        {
	            precentileTryViewLayout.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	            precentileTryViewLayout.setVisibility(View.INVISIBLE);
	            view.findViewById(R.id.percentileLoadingProgressBar).setVisibility(View.GONE);
	        }
	        
	        
	        precentileTryViewLayout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if(LoginLibUtils.isConnected(context))
                    {
                        TestResultActivity activity = (TestResultActivity)context;
                        activity.loadLocalUpdateDataToServer();
                    }
                    else
                        LoginLibUtils.showToastInCenter(context, "Please connect to internet");
               
                    
                }
            });
	        return;
	        
	    }
	    precentileTryViewLayout.setVisibility(View.INVISIBLE);
	    view.findViewById(R.id.percentileLoadingProgressBar).setVisibility(View.GONE);
       
        
	    // The percentile string is parsed as a double and truncated, so "72.8" becomes 72.
	    int percentileValue =  (int)(Double.parseDouble(percentile));
	    LoginLibUtils.log("temp", percentileValue+"sa");
	    final  TextView percentileView = (TextView)view.findViewById(R.id.percentileText);
	    final TextView rankText = (TextView)view.findViewById(R.id.rankTxt);
	    // Rank and total users are joined as strings, for example "3/150". A null value appears as
	    // the word null.
	    String rankValue = rank+"/"+totalUsers;
	     // Both texts stay hidden until the scale animation ends, so they never appear over a
	     // half-grown strip.
	     rankText.setVisibility(View.INVISIBLE);
	     percentileView.setVisibility(View.INVISIBLE);
	    rankText.setText(rankValue);
	    percentileView.setText(percentileValue+"%");
	    // Each of the 15 bars stands for 6.5 percent; bars above the percentile are greyed out
	    for(int i = 0;i<15;i++)
	    {
	        // Resolves the views named bar1 to bar15 by name through getIdentifier with the app
	        // package. The layout must define all fifteen, or findViewById returns null.
	        int id = context.getResources().getIdentifier("id/bar"+(i+1), null, context.getPackageName());
	        View singleBarItem = view.findViewById(id);
	        // A bar keeps its colour only when ceil((i+1)*6.5) <= percentileValue. For example, at 72,
	        // bar 11 needs 72 and stays, while bar 12 needs 78 and is greyed.
	        if(!(Math.ceil((i+1)*6.5)<=percentileValue))
            {
                singleBarItem.setBackgroundColor(Color.rgb(230, 220, 230));
            }
	    }
	    percentileLayout.setVisibility(View.VISIBLE);
	        
	        // Scales x from 0 to 1 with y unchanged over 800 ms. The two-argument pivots default
	        // to the left edge, so the strip grows rightward.
	        ScaleAnimation animation = new ScaleAnimation(0, 1, 1, 1);
	        animation.setDuration(800);
	        
	        
	        
    	    percentileLayout.startAnimation(animation);
    	    animation.setAnimationListener(new Animation.AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation animation) {
                    
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                    
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                        percentileView.setVisibility(View.VISIBLE);
                        rankText.setVisibility(View.VISIBLE);
                }
            });
    }
    
    /**
     * checkForGraphDrawn lets a call skip redrawing a graph already drawn. createViewPart marks a
     * call made while building the page or after a fetch, and such a call never starts a fetch.
     */
    public void onSecondPageSelected(boolean checkForGraphDrawn,boolean createViewPart)
    {
         LoginLibUtils.log("onsecondpage", "selected");
         if(resultList!=null&&resultList.size()>0)
         {
             if(currentIndex==1)
             {
                 // The second if is the body of the first, so redrawing also needs secondView to
                 // exist.
                 if(!checkForGraphDrawn||!graphDrawn)
                 if(secondView!=null)
                 {
                     secondView.findViewById(R.id.lastResultsLoadingProgressBar).setVisibility(View.GONE);
                     setGraph(secondView);
                     setLastFiveTests(secondView);
                 }
             }
         }
         else
         {
             // Only a call made after page selection or from the retry, with createViewPart false,
             // starts a fetch. It hides the retry layout and shows the spinner while the task
             // runs.
             if(!createViewPart)
             {
                 if(secondView!=null)
                 {
                 secondView.findViewById(R.id.testAnalyticsTryViewLayout).setVisibility(View.INVISIBLE);
                 View progressBar = secondView.findViewById(R.id.lastResultsLoadingProgressBar);
                 progressBar.setVisibility(View.VISIBLE);
                 }
                 LoginLibUtils.log("i reached", "here");
                 // The group id is sent as courseId. From Honeycomb on, the thread pool executor
                 // runs the task in parallel with other AsyncTasks; older versions use plain
                 // execute.
                 LoadAnalyticsData  loadAnalyticsTask = new LoadAnalyticsData(
                         ""+LoginLibUtils.getGroupId(context), context);
                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                     loadAnalyticsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                 else
                     loadAnalyticsTask.execute();
             }
         }
    }
    /**
     * Starts empty, so the first selection of page 1 fetches. parseResponse replaces it with a new
     * list rather than adding to it.
     */
    private ArrayList<TestResultTO> resultList = new ArrayList<TestResultTO>();
    private boolean graphDrawn = false;
    /**
     * Fetches recent attempts in doInBackground off the main thread. onPostExecute then runs on
     * the main thread, where it parses the response and updates the analytics page.
     */
    private class LoadAnalyticsData extends AsyncTask<Void, Integer, Void> {
        private String response;
        private Context context;
        private String courseId;
       
        public LoadAnalyticsData(String courseId,Context context ) {
           this.courseId = courseId;
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("courseId", courseId));
            // Only the raw response string is kept; parsing waits for onPostExecute, so resultList
            // is only touched on the main thread.
            response=new LoginLibUtils().getDataFromWeb(context,
                    "http://api.example/mobile/assessment/getLastFiveTestAttempts", nameValuePairs,
                    -1L, true, 5);
            return null;
        }
        private boolean parsingResult;

      
        /**
         * Expects a JSON array of objects. A missing name becomes "Test", while userScore and
         * userPercentage are set only when present. It returns true unless a JSONException is
         * thrown.
         */
        private boolean parseResponse(String response) {
            boolean result;
            // The list is replaced before parsing. If a JSONException occurs, it is emptied again,
            // so a retry fetches the list anew.
            resultList = new ArrayList<TestResultTO>();
            
            try {
                JSONArray jsonArray = new JSONArray(response);
                
                for(int i = 0;i<jsonArray.length();i++)
                {
                    TestResultTO resultTO = new TestResultTO();
                    // Each entry is added before its fields are read.
                    resultList.add(resultTO);
                    JSONObject lastTest = jsonArray.getJSONObject(i);
                    
                    if(lastTest.has("name"))
                    resultTO.setTestName(lastTest.getString("name"));
                    else{
                        resultTO.setTestName("Test");
                    }
                    if(lastTest.has("userScore"))
                    resultTO.setUserScore(lastTest.getString("userScore"));
                    if(lastTest.has("userPercentage"))
                    resultTO.setUserPercentage(lastTest.getString("userPercentage"));
                }
              result = true;
            } catch (JSONException e) {
                LoginLibUtils.logException(e);
                resultList = new ArrayList<TestResultTO>();
                result = false;
            }
            return result;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            parsingResult = parseResponse(response);
            // Success needs a parse without exceptions and at least one entry.
            if(parsingResult && resultList.size()>0)
            {
                // After a successful parse this re-enters with createViewPart true. An empty
                // result takes the retry below instead, so the spinner does not run forever.
                onSecondPageSelected(false,true);
                
                return;
            }
            else
            {
            
            // The retry layout only appears if the page has been built. Its click fetches again
            // through onSecondPageSelected(true,false), because resultList is still empty.
            if(secondView!=null)
            {
                final View tryViewLayout = secondView.findViewById(R.id.testAnalyticsTryViewLayout);
                tryViewLayout.setVisibility(View.VISIBLE);
                LoginLibUtils.log("why i ", "setting visibility");
                tryViewLayout.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        LoginLibUtils.log("why i ", "am not caleld");
                        if(!LoginLibUtils.isConnected(context))
                        {
                            LoginLibUtils.showToastInCenter(context, "Please connect to internet");
                            return;
                        }
                        onSecondPageSelected(true,false);
                    }
                });
            }
            }
        }
    }
    /**
     * Scale is whole screen inches over whole inches of 720 px, both truncated to int. For
     * example, 1080 px at xdpi 400 gives 2 over 1, so line widths, text sizes and margins are
     * doubled.
     */
    private void initChart() {
        // Chart Structure
        int screenWidth = (int) (context.getResources().getDisplayMetrics().widthPixels/context.getResources().getDisplayMetrics().xdpi);
        int myWidth = (int) (720 /context.getResources().getDisplayMetrics().xdpi);
        float scaleX = (float)screenWidth/myWidth;

        mCurrentSeries = new XYSeries("");
        mDataset.addSeries(mCurrentSeries);
        mCurrentRenderer = new XYSeriesRenderer();
        mCurrentRenderer.setLineWidth(12*scaleX);
        mCurrentRenderer.setFillBelowLine(true);
        mCurrentRenderer.setFillBelowLineColor(Color.rgb(245, 245, 245));
        mCurrentRenderer.setColor(context.getResources().getColor(R.color.graphLineColor));
        mCurrentRenderer.setPointStyle(PointStyle.CIRCLE);
        mCurrentRenderer.setPointStrokeWidth(16*scaleX);
        mCurrentRenderer.setFillPoints(true);
        mRenderer.addSeriesRenderer(mCurrentRenderer);

        mRenderer.setApplyBackgroundColor(true);
        mRenderer.setBackgroundColor(Color.TRANSPARENT);
        mRenderer.setTextTypeface(TypeFaceProvider.getMontserratRegular(context));
        
        mRenderer.setAxisTitleTextSize(26*scaleX);
        mRenderer.setExternalZoomEnabled(false);
        mRenderer.setZoomEnabled(false);
        mRenderer.setZoomEnabled(false, false);
        mRenderer.setZoomRate(0f);
        mRenderer.setPanEnabled(false, false);
        
        
        mRenderer.setYTitle("PERCENTAGE");
        mRenderer.setXTitle("");
        mRenderer.setYAxisMax(100);
        mRenderer.setXAxisMax(5);
        mRenderer.setXAxisMin(0);
        mRenderer.setYAxisMin(0);
        mRenderer.setPointSize(6*scaleX);
        mRenderer.setLabelsTextSize(22*scaleX);
        mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
        mRenderer.setYLabelsPadding(10*scaleX);
        mRenderer.setChartTitle(null);
        mRenderer.setLabelsColor(Color.rgb(153, 153, 153));
        mRenderer.setAntialiasing(true);
        
        mRenderer.setGridColor(Color.TRANSPARENT);
        mRenderer.setMarginsColor(Color.WHITE);
        int marginTop = (int) (30*scaleX);
        int marginLeft = (int) (95*scaleX);
        int marginBottom = (int) (20*scaleX);
        mRenderer.setMargins(new int[] { marginTop, marginLeft, 0,marginBottom });
       
    }
    /**
     * The series starts at (0,0), and results are plotted from the last list index back to the
     * first at x 1, 2, 3 and so on. For example, percentages [80, 60, -5] plot 0 at x=1, 60 at x=2
     * and 80 at x=3.
     */
    private void addSampleData() {
        float scores[] = new float[6];
      
        mCurrentSeries.add(0, 0);
        int index = 0;
        // Oldest result first; negative percentages are shown as zero
        for(int i = resultList.size()-1;i>=0;i--)
        {
            TestResultTO resultTO = resultList.get(i);
            scores[i] = Float.parseFloat(resultTO.getUserPercentage());
            if(scores[i]<0)
                scores[i] = 0;
            mCurrentSeries.add(index+1, scores[i]);
            index++;
        }
    }


    /**
     * Created with the adapter and filled by initChart and addSampleData; both must run in that
     * order so mCurrentSeries exists before points are added.
     */
    private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();

    private XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
    private XYSeries mCurrentSeries;
    private XYSeriesRenderer mCurrentRenderer;
    

}
