/*
 * Caches link actions in the link_action table: insert stores a link with its result JSON, and
 * getAppLinkData looks a link up and fills the passed object, returning null when nothing is
 * stored. mDb is opened lazily through CommonDAO before each access.
 */
package com.zenrono.reader.gs.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.database.CommonDAO;
import com.zenrono.reader.pdfhandler.AppLinkData;

public class LinkActionDAO extends CommonDAO
{

	public LinkActionDAO(Context ctx)
	{
		super(ctx);
	}

	public long insert(AppLinkData appLinkData)
	{

		// Returns -1 for null input, otherwise the row id from SQLiteDatabase.insert.
		if (appLinkData == null) { return -1; }

		if (mDb == null)
		{
			open();
		}

		ContentValues cv = new ContentValues();
		cv.put("link", appLinkData.getLink());
		cv.put("action_json", appLinkData.getResultJSON());

		return mDb.insert("link_action", null, cv);
	}

	public AppLinkData getAppLinkData(AppLinkData appLinkData)
	{
		if (mDb == null)
		{
			open();
		}

		Cursor cursor = mDb.query("link_action",
				LinkActionConstants.LINK_ACTION_ALL_COLUMNS,
				"link = ? ",
				new String[]
				{ appLinkData.getLink() }, null, null,
				null);

		try
		{
			LoginLibUtils.log("count", cursor.getCount() + "sa");
			if (cursor != null && cursor.getCount() > 0)
			{
				// Returns on the first matching row only; the finally block still closes the
				// cursor.
				while (cursor.moveToNext())
				{
					appLinkData = cursorToAppLinkData(cursor,
							appLinkData);
					return appLinkData;
				}

			}
			else
			{
				return null;
			}

		}
		finally
		{
			cursor.close();
		}

		return null;
	}

	private AppLinkData cursorToAppLinkData(Cursor cursor, AppLinkData appLinkData)
	{
		// Both fields are overwritten from the row, including link, which the query already
		// matched.
		appLinkData.setResultJSON(cursor.getString(cursor
				.getColumnIndex("action_json")));
		appLinkData.setLink(cursor.getString(cursor
				.getColumnIndex("link")));
		
		return appLinkData;
	}

}
