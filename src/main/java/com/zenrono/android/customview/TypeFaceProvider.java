/*
 * Loads font files from the app's assets and caches each Typeface by its asset path in a static
 * table, so each file is read once per process. The named getters pass a fixed path to
 * getTypeFace, which returns the cached instance or creates and stores it.
 */
package com.zenrono.android.customview;

import android.content.Context;
import android.graphics.Typeface;

import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.Hashtable;

public class TypeFaceProvider {

/**
 * Keyed by asset path. Entries are never removed, so each loaded font stays cached for the life of
 * the process.
 */
private static Hashtable<String, Typeface> sTypeFaces = new Hashtable<String, Typeface>(10);

	

	public static Typeface getRobotoRegular(Context context) {
		return getTypeFace(context, "fonts/Roboto-Regular.ttf");
	}

	

	public static Typeface getRobotoLight(Context context) {
		return getTypeFace(context, "fonts/Roboto-Light.ttf");
	}
	
	
	public static Typeface getMontserratBold(Context context) {
		return getTypeFace(context, "fonts/Montserrat-Bold.ttf");
	}

	
	public static Typeface getMontserratRegular(Context context) {
		return getTypeFace(context, "fonts/Montserrat-Regular.ttf");
	}

	/** This helps us to store one instance of each font file for the whole Application 
	 *  instead of creating a new font object each time*/
	
	public static Typeface getTypeFace(Context context, String fileName) {
		Typeface typeface = sTypeFaces.get(fileName);

		// On a miss the font is read with createFromAsset and stored; later calls with the same
		// path get that same instance back.
		if (typeface == null) {
			LoginLibUtils.log("new view", "created");
			typeface = Typeface.createFromAsset(context.getAssets(),
					fileName);
			sTypeFaces.put(fileName, typeface);
		} else {
			LoginLibUtils.log("old view", "created");
			
		}
		return typeface;
	}
	
}
