/*
 * Sizes the views of a flip-card screen in physical inches, converting between pixels and inches
 * through the display's horizontal density (xdpi). Each static method derives a width, height,
 * text size or padding from the screen's pixel size or from LoginLibConstants.scaleX, clamps some
 * of the results, and writes them back to the view. The methods share no state and can be called
 * in any order. Methods that read layout params expect RelativeLayout.LayoutParams, so the cast
 * fails for any other parent layout.
 */
package com.zenrono.flashlib.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;

public class FlipCardViewUtils{
    public static void setSeekBarSize(View seekBar, Context context)
    {
        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) seekBar.getLayoutParams();
        int pixelswidth= context.getResources().getDisplayMetrics().widthPixels;
        float width =(0.7f*pixelswidth);
        float inches=width/context.getResources().getDisplayMetrics().xdpi;
        LoginLibUtils.log("width",inches+"s");
        LoginLibUtils.log("width",context.getResources().getDisplayMetrics().xdpi+"sass");
        // Caps the bar at 3 inches. For example, 1400 px at 160 xdpi is 8.75 in, so it becomes 3
        // in, which is 480 px.
        if (inches>3){
            inches=3;
        }
        width=context.getResources().getDisplayMetrics().xdpi*inches;
        params.width= (int) width;
        seekBar.setLayoutParams(params);

    }
    public static void setAddToRevSize(TextView addToRev,ImageView addToRefImg ,Context context,boolean isAddToRefImgVisible)
    {
        int pixelswidth= context.getResources().getDisplayMetrics().widthPixels;
        float width =(0.7f*pixelswidth);
        float inches=width/context.getResources().getDisplayMetrics().xdpi;
        LoginLibUtils.log("width",inches+"s");
        LoginLibUtils.log("width",context.getResources().getDisplayMetrics().xdpi+"sass");
        // Wide screens get a fixed 2.7 inches; narrower ones get 70% of the 70% width, which is
        // 49% of the screen width.
        if (inches>3){
            inches=2.7f;
        }else{

            inches=0.7f*inches;
        }

        // Only the width depends on the image flag; the text size below is set in every case.
        if(isAddToRefImgVisible) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)addToRev.getLayoutParams();
            width=context.getResources().getDisplayMetrics().xdpi*inches;
            params.width= (int) width;
            addToRev.setLayoutParams(params);
        }
        // Text is 0.12 in scaled by scaleX and clamped to 0.10–0.15 in, so a scaleX of 2 gives
        // 0.24, which becomes 0.15.
        float textSize=0.12f*LoginLibConstants.scaleX;
        if(textSize < 0.10){
            textSize = 0.10f;
        }else if (textSize>0.15){
            textSize=0.15f;
        }
        addToRev.setTextSize(TypedValue.COMPLEX_UNIT_IN,textSize);


    }
    public static void setArrowSize(View arrow,Context context)
    {
        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) arrow.getLayoutParams();
        int pixelswidth= context.getResources().getDisplayMetrics().widthPixels;
        float width =(0.1f*pixelswidth);
        float inches=width/context.getResources().getDisplayMetrics().xdpi;
        // The arrow is square: its side is 10% of the screen width, capped at 0.3 in.
        if (inches>0.3){
            inches=0.3f;
        }
        width=context.getResources().getDisplayMetrics().xdpi*inches;
        params.width= (int) width;
        params.height= (int) width;
        LoginLibUtils.log("width",params.width+"h");
        arrow.setLayoutParams(params);

    }
    public static void setQuestionHeading1Size(TextView textView,Context context)
    {
        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) textView.getLayoutParams();
        int pixelsheight= context.getResources().getDisplayMetrics().heightPixels;
       int pixelswidth= context.getResources().getDisplayMetrics().widthPixels;
        float width =(0.3f*pixelswidth);
        // xdpi is truncated to an int first, so the text size in inches is roughly 30% of the
        // screen width in inches.
        float inches=width/(int)context.getResources().getDisplayMetrics().xdpi;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_IN,inches);
        // The height is 40% of the screen height, so 2000 px gives 800 px.
        pixelsheight=(int)(pixelsheight/(2.5f));
        params.height= pixelsheight;
        LoginLibUtils.log("width",params.width+"h");
        textView.setLayoutParams(params);

    }
    public static void setQuestionHeading2Size(TextView textView,Context context)
    {
        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) textView.getLayoutParams();

        float inches=0.1f*LoginLibConstants.scaleX;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_IN,inches);
        // The padding is 0.05 in scaled by scaleX, converted to whole pixels and applied to all
        // four sides.
        int padding = (int)(0.05f * LoginLibConstants.scaleX * context.getResources().getDisplayMetrics().xdpi);
            textView.setPadding(padding, padding, padding, padding);

        LoginLibUtils.log("width",params.width+"h");
        textView.setLayoutParams(params);

    }
}
