/*
 * Sizes buttons, input fields and text on the test screens. Most sizes start as a design value in
 * pixels times the shared scale factor scaleX or scaleY. They are then either capped at that
 * design value so they never grow past it, or clamped to a range of physical heights by dividing
 * by the display's ydpi. Text is sized either in scaled pixels or in inches as a capped fraction
 * of the screen width. Methods that resize a view write into its existing layout params, so the
 * view must already have them.
 */
package com.zenrono.htmllibrary.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;

public class TestViewUtils {

    public static void getButton(TextView textView) {
        float txtSize = 45 * LoginLibConstants.scaleX;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        getResizedView(textView);
    }
    public static void getTakeTestButton(TextView textView,int height) {
        float txtSize = 35 * LoginLibConstants.scaleX;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        getTakeTestResizedView(textView,height);
    }

    /**
     * Width is 550 px times scaleX, capped at 550. Height is clamped by inches in two uneven
     * steps: above 0.6 in it becomes 0.5 in, below 0.5 in it becomes 0.4 in, and 0.5–0.6 in is
     * kept. For example, scaleY 2 at 320 dpi gives 110 px, about 0.34 in, which becomes 128 px.
     */
    public static void getFillInTheBlanksEditTextView(EditText textView, Context context) {
        float txtSize = 45 * LoginLibConstants.scaleX;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        int w = (int) (550 * LoginLibConstants.scaleX);
        int h = (int) (55 * LoginLibConstants.scaleY);
        LoginLibUtils.log("width",w+"s");
        LoginLibUtils.log("h",h+"s");
        if (w > 550) {
            w = 550;
        }
        float hInch = h/context.getResources().getDisplayMetrics().ydpi;
        if(hInch>0.6){
            h =(int) (context.getResources().getDisplayMetrics().ydpi*0.5f);
        }else if(hInch<0.5){
            h =(int) (context.getResources().getDisplayMetrics().ydpi*0.4f);
        }
        layoutParams.width = w;
        layoutParams.height = h;
        textView.setLayoutParams(layoutParams);
    }

    public static void getSubmitDummyButton(TextView textView) {
        float txtSize = 30 * LoginLibConstants.scaleX;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        getResizedDummyView(textView);
    }

    /**
     * Both sides are capped at their design values, 270 and 110 px, with no lower bound, so small
     * scale factors shrink the button freely.
     */
    public static void getTakeAnotherTestButton(TextView textView) {
        float txtSize = 30 * LoginLibConstants.scaleX;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        int w = (int) (270 * LoginLibConstants.scaleX);
        int h = (int) (110 * LoginLibConstants.scaleY);
        LoginLibUtils.log("width",w+"s");
        LoginLibUtils.log("h",h+"s");
        if (w > 270) {
            w = 270;
        }
        if (h > 110) {
            h = 110;
        }
        layoutParams.width = w;
        layoutParams.height = h;
        textView.setLayoutParams(layoutParams);
    }

    /**
     * Gives a square side of 60 px times scaleY clamped to 0.4–0.6 in, as in
     * TestResultViewUtils.setBtnSize.
     */
    public static void setArrowSize(View textView, Context context) {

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

    /**
     * Width starts at 250 px times scaleY, not scaleX. When the height is clamped, the width is
     * replaced by a fixed physical width: 2.2 in with a 0.6 in height, or 1.4 in with a 0.4 in
     * height. Between the limits both scaled values stand. At 320 dpi with scaleY 1, 60 px is
     * under 0.2 in, giving 448 by 128 px.
     */
    public static void setAddToRevisionSize(View textView, Context context) {

        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        int h = (int) (60 * LoginLibConstants.scaleY);
        LoginLibUtils.log("widthadd",h+"s");
        int w = (int) (250 * LoginLibConstants.scaleY);
        float hInch = h / context.getResources().getDisplayMetrics().ydpi;
        if(hInch>0.6){
            h =(int) (context.getResources().getDisplayMetrics().ydpi*0.6f);
            w=(int) (context.getResources().getDisplayMetrics().ydpi*2.2f);
        }else if(hInch<0.4){
            h =(int) (context.getResources().getDisplayMetrics().ydpi*0.4f);
            w=(int) (context.getResources().getDisplayMetrics().ydpi*1.4f);
        }

        layoutParams.width = w;
        layoutParams.height = h;
        textView.setLayoutParams(layoutParams);
    }

    /**
     * Sizes contentLayout like setAddToRevisionSize but with a 1.3 in width at the low limit. It
     * then sets text in inches from the screen width: chapter text width / 16 capped at 0.14 in,
     * and sub text width / 22 capped at 0.1 in. A 2.4 in screen gives 0.14 and 0.1 after both
     * caps. subTxt may be null.
     */
    public static void setAddToRevisionNewSize(TextView textChapter,View contentLayout,TextView subTxt, Context context) {

        ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
        int h = (int) (60 * LoginLibConstants.scaleY);
        LoginLibUtils.log("widthadd",h+"s");
        int w = (int) (250 * LoginLibConstants.scaleY);
        float hInch = h / context.getResources().getDisplayMetrics().ydpi;
        if(hInch>0.6){
            h =(int) (context.getResources().getDisplayMetrics().ydpi*0.6f);
            w=(int) (context.getResources().getDisplayMetrics().ydpi*2.2f);
        }else if(hInch<0.4){
            h =(int) (context.getResources().getDisplayMetrics().ydpi*0.4f);
            w=(int) (context.getResources().getDisplayMetrics().ydpi*1.3f);
        }

        layoutParams.width = w;
        layoutParams.height = h;
        contentLayout.setLayoutParams(layoutParams);

        float width = context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().xdpi;
        float txtSize = width / 16f;
        float txtSubSize = width / 22f;
        if(txtSize>0.14f){
            txtSize = 0.14f;
        }
        if(txtSubSize>0.1f){
            txtSubSize = 0.1f;
        }
        textChapter.setTextSize(TypedValue.COMPLEX_UNIT_IN, txtSize);
        if (subTxt != null) {
            subTxt.setTextSize(TypedValue.COMPLEX_UNIT_IN, txtSubSize);
        }
    }

    /**
     * Uses the same box as setAddToRevisionNewSize, applied to the text view itself, with text at
     * screen width / 30 capped at 0.1 in.
     */
    public static void setAddToRevisionExplationSize(TextView textView, Context context) {

        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        int h = (int) (60 * LoginLibConstants.scaleY);
        float hInch = h / context.getResources().getDisplayMetrics().ydpi;
        int w = (int) (250 * LoginLibConstants.scaleY);
        if(hInch>0.6){
            h =(int) (context.getResources().getDisplayMetrics().ydpi*0.6f);
            w=(int) (context.getResources().getDisplayMetrics().ydpi*2.2f);
        }else if(hInch<0.4){
            h =(int) (context.getResources().getDisplayMetrics().ydpi*0.4f);
            w=(int) (context.getResources().getDisplayMetrics().ydpi*1.3f);
        }

        layoutParams.width = w;
        layoutParams.height = h;
        textView.setLayoutParams(layoutParams);
        float width = context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().xdpi;
        float txtSize = width / 30f;
        if(txtSize>0.1f){
            txtSize = 0.1f;
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_IN, txtSize);
    }

    /**
     * Height is clamped to 0.2–0.4 in, and both checks use the unclamped hInch, so at most one of
     * them applies. Width is 400 px times scaleX, capped at 400.
     */
    public static void getQuestionCountStausButton(View textView, Context context) {

        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        int w = (int) (400 * LoginLibConstants.scaleX);
        int h = (int) (45* LoginLibConstants.scaleY);
        LoginLibUtils.log("width",w+"s");
        LoginLibUtils.log("h",h+"s");
        if (w > 400) {
            w = 400;
        }
        float hInch = h/context.getResources().getDisplayMetrics().ydpi;
        if(hInch<0.2){
            h =(int) (context.getResources().getDisplayMetrics().ydpi*0.2f);
        }
        if(hInch>0.4){
            h =(int) (context.getResources().getDisplayMetrics().ydpi*0.4f);
        }
        layoutParams.width = w;
        layoutParams.height = h;
        textView.setLayoutParams(layoutParams);
    }

    /**
     * Sets only the text size, 28 px times scaleX; layout params are left as they are.
     */
    public static void setInstFontSize(TextView textView) {
        float txtSize = 28 * LoginLibConstants.scaleX;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
    }

    /**
     * Only the width is scaled, capped at 250 px; the height always fills the parent.
     */
    public static void getResizedDummyView(View textView) {

        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        int w = (int) (250 * LoginLibConstants.scaleX);
        int h = (int) (90 * LoginLibConstants.scaleY);
        LoginLibUtils.log("width",w+"s");
        LoginLibUtils.log("h",h+"s");
        if (w > 250) {
            w = 250;
        }
        layoutParams.width = w;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        textView.setLayoutParams(layoutParams);
    }
    /**
     * Both sides are capped at their design values, 250 and 120 px.
     */
    public static void getResizedInst3View(View textView) {

        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        int w = (int) (250 * LoginLibConstants.scaleX);
        int h = (int) (120 * LoginLibConstants.scaleY);
        LoginLibUtils.log("width",w+"s");
        LoginLibUtils.log("h",h+"s");
        if (w > 250) {
            w = 250;
        }
        if (h > 120) {
            h = 120;
        }
        layoutParams.width = w;
        layoutParams.height = h;
        textView.setLayoutParams(layoutParams);
    }

    /**
     * The height cap is 160 px, above the 130 px design value, so scaleY up to about 1.23 still
     * scales the height; width is capped at 600.
     */
    public static void getResizedView(View textView) {

        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        layoutParams.height = (int) (70 * LoginLibConstants.scaleY);
        int w = (int) (600 * LoginLibConstants.scaleX);
        int h = (int) (130* LoginLibConstants.scaleY);
        LoginLibUtils.log("width",w+"s");
        LoginLibUtils.log("h",h+"s");
        if (w > 600) {
            w = 600;
        }
        if (h > 160) {
            h = 160;
        }
        layoutParams.width = w;
        layoutParams.height = h;
        textView.setLayoutParams(layoutParams);
    }

    /**
     * Width is 400 px times scaleX, capped at 400; the height is the caller's value, used as
     * given.
     */
    public static void getTakeTestResizedView(View textView,int height) {

        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        int w = (int) (400 * LoginLibConstants.scaleX);
        int h = height;
        LoginLibUtils.log("width",w+"s");
        LoginLibUtils.log("h",h+"s");
        if (w > 400) {
            w = 400;
        }
        layoutParams.width = w;
        layoutParams.height = h;
        textView.setLayoutParams(layoutParams);
    }
}
