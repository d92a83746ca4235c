/*
 * Sizes views on the test result screen, either in pixels from the shared scale factors scaleX and
 * scaleY or in physical inches from the display metrics. Button sizes are clamped to a range of
 * physical heights, and text sizes are a capped fraction of the screen width.
 */
package com.zenrono.htmllibrary.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;

public class TestResultViewUtils {

    public static void setTakeTestButtonLayout(TextView textView,Context context) {
        float txtSize = 30 * LoginLibConstants.scaleX;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        setBtnSize(textView,context);
    }

    /**
     * Makes the view a square whose side starts at 60 px times scaleY and is clamped to 0.4–0.6 in
     * using ydpi. For example, scaleY 1.5 at 320 dpi gives 90 px, about 0.28 in, which is raised
     * to 128 px. The view must already have layout params.
     */
    public static void setBtnSize(TextView textView, Context context) {

        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        int h = (int) (60 * LoginLibConstants.scaleY);
        LoginLibUtils.log("width",h+"s");
        LoginLibUtils.log("h",h+"s");
        float hInch = h / context.getResources().getDisplayMetrics().ydpi;
        if(hInch>0.6){
            h =(int) (context.getResources().getDisplayMetrics().ydpi*0.6f);
        }else if(hInch<0.4){
            h =(int) (context.getResources().getDisplayMetrics().ydpi*0.4f);
        }

        layoutParams.width = h;
        layoutParams.height = h;
        textView.setLayoutParams(layoutParams);
    }

    public static void setQuestionCountLayout(TextView textView, Context context) {

        // Screen width in inches. The text is sized in inches too, so it scales with the
        // physical width. For example, a 2.4 in wide screen gives 0.08 in, and the 0.1 in cap
        // applies beyond 3 in.
        float width = context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().xdpi;
        float txtSubSize = width / 30f;
        if(txtSubSize>0.1f){
            txtSubSize = 0.1f;
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_IN, txtSubSize);
    }

    /**
     * Uses the same scheme with a larger share, width / 10 capped at 0.3 in, so a 2.5 in screen
     * gives 0.25 in.
     */
    public static void setRankTextSize(TextView textView, Context context) {

        float width = context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().xdpi;
        float txtSubSize = width / 10f;
        if(txtSubSize>0.3f){
            txtSubSize = 0.3f;
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_IN, txtSubSize);
    }

    /**
     * Sets text to width / 12 capped at 0.25 in; the cap applies beyond 3 in of screen width, and
     * a 2.4 in screen gives 0.2 in.
     */
    public static void setLastTestSize(TextView textView, Context context) {

        float width = context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().xdpi;
        float txtSubSize = width / 12f;
        if(txtSubSize>0.25f){
            txtSubSize = 0.25f;
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_IN, txtSubSize);
    }
}
