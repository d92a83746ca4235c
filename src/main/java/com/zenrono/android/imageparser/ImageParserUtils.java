/*
 * Renders an HTML string into a TextView. A URLImageParser built for that view supplies the
 * drawables for image tags.
 */
package com.zenrono.android.imageparser;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import com.zenrono.loginlibrary.common.LoginLibUtils;

public class ImageParserUtils {
	
	public static void setText(TextView textview, String text , Context context) 
	{
		URLImageParser imgparser = new URLImageParser(textview, context, text);
		LoginLibUtils.log("before text", text);
		// Newlines are dropped rather than turned into spaces, so "a\nb" renders as "ab". The
		// image parser was given the text before this step.
		text = text.replaceAll("\n", "");
		
		LoginLibUtils.log("after text",text);
		Spanned span = Html.fromHtml(text, imgparser, null);
		textview.setText(span);
		
	
	}

}
