/*
 * Static helpers for the starter-kit screen: launching its activity, gating it per group and per
 * day in SharedPreferences, storing a challenge-popup flag, starting a background frame animation,
 * and decoding a masked response through temporary files. updateCounter adds to a count stored
 * under the current day of year and, once it reaches 3, writes a false show flag for that day;
 * showStarterKit reads that flag and still returns true for groups the user has paid for. Both
 * methods use the store "starterKitStats_" plus the group id, so the int and String ids must have
 * the same text to reach the same store.
 */
package com.zenrono.android.starterkit.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.view.View;

import com.zenrono.android.starterkit.activity.StarterKitActivity;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class StarterKitUtils {
	
	/**
	 * Overwritten with the application context by every preference helper before use.
	 */
	static Context CONTEXT;
	
	
	public static boolean startStarterKitActivity(int groupId, Context context) {
		
		// A groupId of 0 or below skips storing it, so the activity opens with whichever group was
		// stored before.
		if(groupId>0)
			LoginLibUtils.setGroupId(groupId, context);
		
		context.startActivity(new Intent(context,StarterKitActivity.class));
		
		return true;
	}
	
	public static boolean showStarterKit(Context context, int groupId) {
		
		CONTEXT = context.getApplicationContext();
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences("starterKitStats_"+groupId,Context.MODE_PRIVATE);
		// A day with no stored flag defaults to true.
		return sharedPreferences.getBoolean("show"+new GregorianCalendar().get(Calendar.DAY_OF_YEAR),true)||LoginLibUtils.isUserPaidForTheGroup(context, groupId);
		
	}
	
	public static void updateCounter(Context context, String groupId, int count) {
		
		CONTEXT = context.getApplicationContext();
		
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences("starterKitStats_"+groupId,Context.MODE_PRIVATE);
		
		Editor edit = sharedPreferences.edit();
		
		// Example: a stored 2 plus a count of 1 gives 3, which stores 3 and sets today's show flag
		// to false.
		int val = sharedPreferences.getInt("count"+new GregorianCalendar().get(Calendar.DAY_OF_YEAR),0);
		
		edit.putInt("count"+new GregorianCalendar().get(Calendar.DAY_OF_YEAR), val+count);
		
		if(val+count>=3)
			edit.putBoolean("show"+new GregorianCalendar().get(Calendar.DAY_OF_YEAR), false);
		
		// commit writes synchronously before returning.
		edit.commit();
		
		
	}
	public static boolean isShowChallengePopup(Context context) {
		
		CONTEXT = context.getApplicationContext();
		
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences("showChallengePopup",Context.MODE_PRIVATE);
		// Reads false until setShowChallengePopup has stored a value.
		return sharedPreferences.getBoolean("showChallengePopup", false);
		
	}
	public static void setShowChallengePopup(Context context, boolean showPopup) {
		
		CONTEXT = context.getApplicationContext();
		
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences("showChallengePopup",Context.MODE_PRIVATE);
		
		Editor edit = sharedPreferences.edit();
		
		edit.putBoolean("showChallengePopup", showPopup);
		
		edit.commit();
		
	}
	public static void setProgressAnimation(final View view)
	{
		// The background must be an AnimationDrawable or the cast throws; posting defers start
		// until the view's message queue runs it, and a null background skips start.
		final AnimationDrawable progressAnimation = (AnimationDrawable) view.getBackground();
		
		 view.post(new Runnable() {
			
			@Override
			public void run() {
				if(progressAnimation != null)
				{
					progressAnimation.start();
				}
			}
        });
	}
	/**
	 * Writes the XOR-encoded response to a temporary file, decodes it chunk by chunk
	 * and returns the decoded text, or "[]" on failure.
	 * @param response
	 * @param context
	 * @return
	 */
	public static String toByteArray(String response,Context context)
	{
		
        try {
    		// The response is written to this file, read back in 100-byte chunks, and each chunk
    		// is unmasked into a second file.
    		File file  = new File(Environment.getExternalStorageDirectory()+"/Android/data/"+context.getPackageName()+"/tempUserFile");

    		if(!file.exists())
    		{
    			file.createNewFile();
    		}
    		
    		
    		PrintWriter pw = new PrintWriter(file);
    		pw.write(response);
    		pw.close();

    		/*
    		 * trying to read from filestream
    		 */
    		int data=0;
    		long fileLength = file.length();
    		byte [] buffer = new byte[100];

    		FileInputStream fileInputStream = new FileInputStream(file);
    		String newFilePath = file.getPath()+".temp";
    		File newFile = new File(newFilePath);
    		newFile.createNewFile();

    		FileWriter fileWriter = new FileWriter(newFile);
    		while(data<fileLength)
    		{
    			int bytesRead = fileInputStream.read(buffer);
    			data+=bytesRead;
    			// copyOf trims the buffer to bytesRead so a short last chunk does not reuse stale
    			// bytes from the previous read.
    			String jsonString = decrypt(Arrays.copyOf(buffer, bytesRead));
    			fileWriter.write(jsonString);
    		}

    		fileWriter.close();
    		fileInputStream.close();
    		file.delete();

    		file = new File(newFilePath);

    		InputStream stream = new FileInputStream(file);

    		// The unmasked file is read back as UTF-8 text and then deleted.
    		String perHackString = slurp(stream,256);

    		file.delete();

    			

            return perHackString;
    	} catch (Exception e) {
       e.printStackTrace();
       // Any failure yields "[]", the text of an empty JSON array.
       return "[]";
    } 
		
	}
	public static String decrypt(byte [] data)
	{
		for(int i=0;i<data.length;i++)
		{
			// Masks every byte with the same value in place, changing the caller's array; XORing
			// twice with one mask restores the original bytes.
			data[i]= (byte) (data[i]^0x40);
		}
		// Converts with the platform default charset, one chunk at a time.
		String encr=new String(data);
		return encr;
	}
	/**
	 * Reads up to bufferSize chars per call until read returns -1 and closes the reader in
	 * finally; after an IOException it returns whatever text was read before it.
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
	    return out.toString();
	}

}
