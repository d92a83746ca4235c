package com.zenrono.reader.category;

import android.content.Context;
import android.widget.Toast;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.reader.pdfhandler.BookRenderingActivity;
import com.zenrono.reader.utils.DownloadUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the chapter that a notification or an app link names: a JSON object with bookId, type
 * (study, revise or test), projectId, parentGroupId, action (html or flashCard) and name. A
 * chapter that is not downloaded is not opened.
 */
public class HandleOpenHTMLPushNotification {

	private String json;
	private Context context;

	public HandleOpenHTMLPushNotification(String json, Context context) {
		this.json = json;
		this.context = context;
	}

	public void handleNotification() {
		try {
			JSONObject object = new JSONObject(json);
			StoreBook storeBook = new StoreBook();
			storeBook.setBookID(object.getString("bookId"));
			storeBook.setProjectID(object.getString("projectId"));
			storeBook.setParentGroupId(object.getString("parentGroupId"));
			storeBook.setName(object.getString("name"));

			String type = object.getString("type");
			StoreBook.OpenAction action = object.getString("action")
					.equalsIgnoreCase("flashCard") ? StoreBook.OpenAction.OPEN_FLASH_CARD
					: StoreBook.OpenAction.OPEN_HTML;
			LoginLibUtils.UserSelection selection;
			if (type.equalsIgnoreCase("revise")) {
				selection = LoginLibUtils.UserSelection.REVISE;
				storeBook.setReviseAction(action);
			} else if (type.equalsIgnoreCase("test")) {
				selection = LoginLibUtils.UserSelection.TEST;
				storeBook.setTestAction(action);
			} else {
				selection = LoginLibUtils.UserSelection.STUDY;
				storeBook.setStudyAction(action);
			}

			// the version of the chapter on the device, as its download recorded it
			storeBook.setVersion(LoginLibUtils.getVersionNumber(context, storeBook.getBookID()));

			if (DownloadUtils.checkIfBookNeedToBeDownloaded(storeBook, context,
					selection) == DownloadUtils.DOWNLOAD_STATUS.SUCCESSFUL) {
				ArrayList<StoreBook> storeBooks = new ArrayList<StoreBook>();
				storeBooks.add(storeBook);
				new BookRenderingActivity(context).loadBook(storeBooks, 0, context,
						false, true, selection, true, 0);
			} else {
				Toast.makeText(context, "Please download the chapter " + storeBook.getName() + " first.",
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			LoginLibUtils.logException(e);
		}
	}
}
