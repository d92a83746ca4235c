package com.zenrono.android.customview;

import android.content.Context;
import android.graphics.Typeface;

import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.Hashtable;

public class TypeFaceProvider {

/**
 * Shared for the whole process and keyed by asset path; Hashtable synchronizes each get and put,
 * but two threads can both miss and each load the same font, the later put winning.
 */
private static Hashtable<String, Typeface> sTypeFaces = new Hashtable<String, Typeface>(10);

	

	public static Typeface getRobotoRegular(Context context) {
		String fileName = "fonts/Roboto-Regular.ttf"; 
		Typeface tempTypeface = getTypeFace(context, fileName);
		return tempTypeface;
	}

	

	public static Typeface getRobotoLight(Context context) {
		String fileName = "fonts/Roboto-Light.ttf"; 
		Typeface tempTypeface = getTypeFace(context, fileName);
		return tempTypeface;
	}
	
	
	public static Typeface getMontserratBold(Context context) {
		String fileName = "fonts/Montserrat-Bold.ttf"; 
		Typeface tempTypeface = getTypeFace(context, fileName);
		return tempTypeface;
	}

	
	public static Typeface getMontserratRegular(Context context) {
		String fileName = "fonts/Montserrat-Regular.ttf"; 
		Typeface tempTypeface = getTypeFace(context, fileName);
		return tempTypeface;
	}

	/** This helps us to store one instance of each font file for the whole Application 
	 *  instead of creating a new font object each time*/
	
	public static Typeface getTypeFace(Context context, String fileName) {
		Typeface tempTypeface = sTypeFaces.get(fileName);

		if (tempTypeface == null) {
			LoginLibUtils.log("new view", "created");
			// Loading from assets is the costly step the cache avoids; an unknown path fails here
			// and nothing is cached for it.
			tempTypeface = Typeface.createFromAsset(context.getAssets(),
					fileName);
			sTypeFaces.put(fileName, tempTypeface);
		} else {
			LoginLibUtils.log("old view", "created");
			
		}
		return tempTypeface;
	}
	
}
