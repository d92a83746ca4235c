package com.zenrono.htmllibrary.gs.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrono.htmllibrary.HTMLBookActivity;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.gs.data.GSLesson;
import com.bribelia.android.exceltutorial.R;

import java.util.ArrayList;

/**
 * This class is the Adapter of the list that is displayed in the sliding
 * drawer
 */
public class DrawerTopicListAdapter extends BaseAdapter {
	private boolean hasTest;

    private Context context;
	private ArrayList<GSLesson> lessons;

    /**
     * Constructor of the class
     *
     * @param mContext
     *            context used to inflate the rows
     *
     * @param lessons
     *            ArrayList of GSLesson objects
     *
     * @param hasTest
     *            boolean value that determines whether an extra button needs to
     *            be shown for Assessment
     */
    public DrawerTopicListAdapter(Context mContext, ArrayList<GSLesson> lessons, boolean hasTest) {
		super();
		this.context = mContext;
		this.lessons = lessons;
		this.hasTest = hasTest;
	}

    /**
     * Builds one lesson row. A new row is inflated on every call, so convertView is never reused.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        View row = View.inflate(context, R.layout.drawer_topic_list, null);
        TextView topicNameTxt = (TextView) row.findViewById(R.id.topicNameTxt);
        View topicCompletedIndicator = row.findViewById(R.id.topicCompletedIndicator);
        GSLesson gsLesson = lessons.get(position);
        topicNameTxt.setText(Html.fromHtml(gsLesson.getLessonTitle()));
        topicNameTxt.setIncludeFontPadding(true);
        int readStatus = gsLesson.getReadStatus();
        LoginLibUtils.log("status", readStatus + "re");
        // Only a read status of 1 shows the completed indicator. INVISIBLE, unlike GONE, keeps the
        // row layout the same either way.
        if (readStatus == 1)
            topicCompletedIndicator.setVisibility(View.VISIBLE);
        else
            topicCompletedIndicator.setVisibility(View.INVISIBLE);

        return row;
    }

    @Override
    public int getCount() {
        // One extra row is reserved for the assessment button when hasTest is set.
        return hasTest ? lessons.size() + 1 : lessons.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Every position returns null here, so callers must read lessons directly.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int viewPosition, View convertView, ViewGroup arg2) {
        // Positions past the last lesson show the test button. For example, 4 lessons with a test
        // give a count of 5, and position 4 is the button.
        return viewPosition > lessons.size() - 1 ? startTestView() : getCustomView(viewPosition, convertView, arg2);
    }

	/**
	 * This function creates the button that is shown if a test is available
	 * 
	 * @return View object
	 */
	private View startTestView() {
		  View startTestView = View.inflate(context,
		  R.layout.start_test_view, null);
		  // The click handler casts context, so this adapter requires an HTMLBookActivity as its
		  // context.
		  startTestView.setOnClickListener(new View.OnClickListener() {
		  @Override public void onClick(View arg0) {
		  ((HTMLBookActivity) context).startTestForStudy(true);
		  } 
		  });
		 
		return startTestView;
	}
}
