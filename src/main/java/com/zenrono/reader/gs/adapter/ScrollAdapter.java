package com.zenrono.reader.gs.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrono.android.starterkit.util.StarterKitUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.util.BitmapCacheManager;
import com.zenrono.reader.category.MapCategoryActivity;
import com.zenrono.reader.category.ScrollCategoryActivity;
import com.bribelia.android.exceltutorial.R;

import java.util.ArrayList;

/**
 * 
 * Controls adapter used by category or sub-category & main dashboard list
 * 
 */
public class ScrollAdapter extends BaseAdapter {
	private ArrayList <CourseCategory> courseCategorys;
	private Context context;
	private int count;
	private int discussionIndex=-1;
	View mainListView;
	private int []colors={R.drawable.subject_second_background,R.drawable.subject_third_background,
			R.drawable.subject_fourth_background,R.drawable.subject_fifth_background,
			R.drawable.subject_first_background,R.drawable.subject_sixth_background};
	/**
	 * 
	 * Boolean flag is set depending upon subcategory or main category.
	 * 
	 */
	private boolean secondActivity;
	/**
	 * 
	 * Boolean flag is set depending upon configuration flag for displaying starter kit.
	 * 
	 */
	
	private boolean hasStarterKit;
	View headerView;
	
	
	private View []viewsShown;
	View newsView=null;
	/**
	 * ScrollAdapter contructor that affects type of row layout.
	 * 
	 * @param context Context to access resources
	 * 
	 * @param courseCategorys Category or Subcategory list passed in category/subcategory or dashboard depending upon argument passed
	 * 
	 * @param title Title header of activity
	 * 
	 * @param discussionIndex Index passed on to the opened activity
	 * 
	 * @param discussionCourseCategoryData Sub-category Parcelable arraylist
	 * 
	 * @param hasStarterKit Flag for enabling starter kit view
	 * 
	 * @param secondActivity Flag to determine whether current view was opened from category or subcategory
	 * 
	 * @param mainListView List view showing this adapter
	 * 
	 */

	public ScrollAdapter(Context context,ArrayList <CourseCategory> courseCategorys,String title,int discussionIndex,
			ArrayList <CourseCategory> discussionCourseCategoryData,boolean hasStarterKit,boolean secondActivity,View mainListView){
		
		this.courseCategorys=courseCategorys;
		this.context=context;
		this.secondActivity=secondActivity;
		this.hasStarterKit=hasStarterKit;
		this.mainListView=mainListView;
		if(courseCategorys!=null){
		count=courseCategorys.size();
		// When the list is null, discussionIndex stays -1 and viewsShown stays null, so
		// setViewsColor would throw on that adapter.
		this.discussionIndex=discussionIndex;
		LoginLibUtils.log("fontsize",count+"d");
		viewsShown=new View[courseCategorys.size()];
		}
	}
	
	/** 
	 * 
	 * Return category/subcategory/dashboard number of views to display.
	 * 
	 * @return Number of elements in category/subcategory list to display.
	 * 
	 */
	
	@Override
	public int getCount() {
		// With the starter kit shown on the top-level list, one extra row is counted for the
		// header at position 0, so a list of 5 categories reports 6 rows.
		return (courseCategorys==null)?0:((!secondActivity && hasStarterKit)?courseCategorys.size()+1:courseCategorys.size());
	}
	
	/** 
	 * 
	 * Return null as no current objects are sent
	 * 
	 * @param position Position of item selected
	 * 
	 * @return Always null
	 * 
	 */
	
	@Override
	public Object getItem(int position) {
		return null;
	}
	
	
	/** 
	 * 
	 * Return Item Id of selected view
	 * 
	 * @param position Position of item selected
	 * 
	 * @return return Passed value
	 * 
	 */
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * 
	 * Method to inflate and display header view if starter kit is enabled
	 * 
	 * @return returns header view inflated
	 * 
	 */
	private View getHeaderView(){
		// The header is inflated once and then reused, so later calls skip the width setup and the
		// listener setup.
		if(headerView!=null){
			return headerView;
		}
		
		 headerView=View.inflate(context, R.layout.discussion_quiz_header,null);
		
		 headerView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				
						
			}
		});
		
		int width = context.getResources().getDisplayMetrics().widthPixels;
		final View discussionMenu=headerView.findViewById(R.id.discussionMenu);
		final View quizMenu=headerView.findViewById(R.id.quizMenu);
		View challengeMenu=headerView.findViewById(R.id.challengeMenu);
		// The discussion and challenge menus are always hidden here. Only the quiz menu can become
		// visible, and only when the starter kit is enabled.
		discussionMenu.setVisibility(View.GONE);
		challengeMenu.setVisibility(View.GONE);
		ViewGroup.LayoutParams layoutParams = discussionMenu.getLayoutParams();
		ViewGroup.LayoutParams quizParams = quizMenu.getLayoutParams();
		challengeMenu.getLayoutParams();
		
		if(hasStarterKit){
		
			// The quiz menu spans the screen width minus the row padding on both sides. For
			// example, 1080 px minus 2×16 px of padding gives 1048 px.
			quizParams.width=width-context.getResources().getDimensionPixelSize(R.dimen.bookRowPadding)*2;
			quizMenu.setVisibility(View.VISIBLE);	
			challengeMenu.setVisibility(View.GONE);
			// This half width applies to the discussion menu, which is hidden a few lines above.
			layoutParams.width=(width-context.getResources().getDimensionPixelSize(R.dimen.bookRowPadding)*2)/2;
		}
		else{
			quizMenu.setVisibility(View.GONE);
			challengeMenu.setVisibility(View.GONE);
			layoutParams.width=width-context.getResources().getDimensionPixelSize(R.dimen.bookRowPadding)*2;
		}
		quizMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The starter kit opens only with a connection; without one, a toast is shown and
				// nothing opens.
				if(LoginLibUtils.isConnected(context)){
					StarterKitUtils.startStarterKitActivity(LoginLibUtils.getGroupId(context), context);
				}
				else{
					LoginLibUtils.showToastInCenter(context, "Please connect to internet.");
				}
			}
		});				
		return headerView;
	}
	
	
	
	/**
	 * 
	 * Method to get bitmap from a layout.
	 * 
	 * @param view View to be converted to bitmap
	 * 
	 * @return Bitmap for view received in argument.
	 * 
	 */
	
	public static Bitmap getBitmapFromView(View view) {
	    // The view must already be laid out, because a width or height of 0 makes createBitmap
	    // throw.
	    Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(returnedBitmap);
	    Drawable bgDrawable =view.getBackground();
	    if (bgDrawable!=null) {
	        bgDrawable.draw(canvas);
	    } else {
	        canvas.drawColor(Color.TRANSPARENT);
	    }
	    // The background is drawn first and the view on top of it, so the view's content stays in
	    // front.
	    view.draw(canvas);
	    return returnedBitmap;
	}
	

	
	/**
	 * 
	 * Method to get preference accessing shared preference through key and returns true or false.
	 * 
	 * @param context Current context to fetch value of key
	 * 
	 * @return stored flag, true if nothing was stored yet
	 * 
	 */
	
	public static boolean showQuizNoThanks(Context context) {
		SharedPreferences settings = context.getApplicationContext()
				.getSharedPreferences("showQuizNothanks",Context.MODE_PRIVATE);
		// Returns true when nothing has been stored yet.
		boolean isDone = settings.getBoolean("showQuizNothanks",true);
		return isDone;
	}

	/**
	 * 
	 * Method to store preference accessing shared preference and setting to true or false depending on argument.
	 * 
	 * @param context Current context to create preference
	 * 
	 * @param showThanks Flag to store.
	 * 
	 */
	
	
	public static void putShowQuizNothanks(Context context, boolean showThanks) {
		SharedPreferences settings = context.getApplicationContext()
				.getSharedPreferences("showQuizNothanks",Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.putBoolean("showQuizNothanks", showThanks);
		edit.commit();

	}
	
	public void setViewsColor() {
		for(int i=0;i<viewsShown.length;i++) {
			if(viewsShown[i]!=null) {
				// Uses the same i%6 cycle as getView, so re-applied colors match the ones set when
				// the row was built. The loop skips null slots because getView never fills this
				// array.
				viewsShown[i].setBackgroundResource(colors[i%6]);
			}
		}
	}
	
	/** 
	 * 
	 * Return a View for each object in category or subcategory list depending on row layout and row type.
	 * 
	 * @param position Position of current view to fetch data from array list
	 * 
	 * @param view Recycled view, not used
	 * 
	 * @param parent Parent view
	 * 
	 * @return return view which is displayed in category or sub-category activiy.
	 * 
	 */

	@Override
	public View getView(int position, View view, ViewGroup parent) {
	// Position 0 is the header row. Every later position is shifted down by one, so it indexes
	// courseCategorys from 0, and row 1 shows element 0.
	if(!secondActivity && hasStarterKit){
		if(position==0){
			return getHeaderView();
		}
		else{
			position-=1;
		}
	}
	// The click listener below captures this final copy, which is the index after the header shift
	// and therefore the index into courseCategorys.
	final int pos=position;
	
	
    // A new row is inflated on every call and the recycled view is ignored, so each scroll
    // allocates a fresh row and decodes the default bitmap again.
    View myView = View.inflate(context, R.layout.book_row_layout,null);
   TextView bookName=(TextView) myView.findViewById(R.id.bookNameTxt);	
	bookName.setText(courseCategorys.get(position).getName());
	
	TextView courseCount=(TextView) myView.findViewById(R.id.chapterCountTxt);
	if(courseCategorys.get(position).isLeafNode()){
		courseCount.setText(courseCategorys.get(position).getProjectsArr().size()+" Chapters");
	}
	else{
		courseCount.setText(courseCategorys.get(position).getChildCategory().size()+" Modules");	
	}	
	 ImageView bookImg=(ImageView) myView.findViewById(R.id.bookImg);
	
     Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.subject_dummy_icon);
	 BitmapCacheManager.getInstance().loadBitmap("http://subjects.example/images/appsIcons/"+courseCategorys.get(position).getGroupId()+"_1.png",
			 bookImg, 334, 342,defaultBitmap); 
	 // The background cycles through the six drawables by data index, so element 6 gets the same
	 // background as element 0.
	 bookImg.setBackgroundResource(colors[position%6]);
	 bookImg.bringToFront();
	 final View bookRowLayout = myView.findViewById(R.id.bookRowLayout);

	 bookRowLayout.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
		    imageClicked(pos);
	
	}
	});
	return myView;
   }

	/**
	 * 
	 * onClick method for view in category or sub-category view passing to it corresponding view by handling event 
	 * through view selected.
	 * 
	 * @param position Position of current view selected in category or sub-category view.
	 * 
	 */
	
	private void imageClicked(int position){
		LoginLibUtils.log("book", "clicked");
		LoginLibUtils.trackEvent(context, "ScrollCategory Activity", "Subject clicked", "", 1L);
		
		Intent intent=null;
		// A non-leaf category opens another ScrollCategoryActivity with only that category,
		// flagged as a sub-level screen. A leaf opens MapCategoryActivity with the whole list,
		// plus the clicked index passed as clickedView.
		if(!courseCategorys.get(position).isLeafNode()){
			intent=new Intent(context,ScrollCategoryActivity.class);
			intent.putExtra("courseCategory",courseCategorys.get(position));
			intent.putExtra("title",courseCategorys.get(position).getName());
			intent.putExtra("secondActivity", true);
		}
		else{
			intent= new Intent(context,MapCategoryActivity.class);
			intent.putParcelableArrayListExtra("courseCategory", courseCategorys);
			
		}
		intent.putExtra("hasStarterKit", hasStarterKit);
		intent.putExtra("clickedView", position);
		
		// -1 means no discussion index was passed in, so the clicked position stands in for it. A
		// given index is forwarded unchanged to every deeper screen.
		if(discussionIndex==-1){
		intent.putExtra("discussionIndex", position);
		}
		else{
		intent.putExtra("discussionIndex", discussionIndex);
		}
		context.startActivity(intent);
LoginLibUtils.log("book", "all done");
	
		
	}
}
