/*
 * An abstract yes/no dialog that announces a book has been downloaded and passes the answer to
 * subclass callbacks. The constructor stores the book name and then calls
 * GeneralPopup.setPopupWidthAndHeight, which builds the layout through createView. For that reason
 * bookName must be assigned first. The context must be an Activity, because No and cancel both
 * cast it and finish it.
 */
package com.zenrono.loginlibrary.popup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribelia.android.exceltutorial.R;

public abstract class DownloadPopup extends GeneralPopup {

	/**
	 * These sizes are in 800x1280 design units, which GeneralPopup scales to the real screen.
	 */
	int popupWidth = 700;
	int popupHeight = 800;
	String bookName;

	public DownloadPopup(Context context, String bookName) {
		super(context);
		// This must come before setPopupWidthAndHeight, because that call runs createView, which
		// reads bookName.
		this.bookName = bookName;
		setPopupWidthAndHeight(popupWidth, popupHeight);
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				
			}
		});
	}
	
	@Override
	protected ViewGroup createView() {

		View view = View.inflate(context, R.layout.download_popup, null);

		// Setting the title using the book name.
		TextView titleTxt = (TextView) view.findViewById(R.id.titleTxt);
		// Html.fromHtml decodes markup and entities, and the string concatenation then drops any
		// styling. For example, "A &amp; B" becomes 'A & B' has been downloaded.
		titleTxt.setText("'"+Html.fromHtml(bookName)+"'" + " has been downloaded.");
		
		setButtonView(view);

		// Cancelling with back or an outside touch closes the host activity, just as No does.
		setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				((Activity)context).finish();
			}
		});
		
		return (ViewGroup) view;
	}
	
	private void setButtonView(final View view) {
		
		View noBtn = view.findViewById(R.id.noBtn);
		View yesBtn = view.findViewById(R.id.yesBtn);
		
		noBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback runs. No also finishes the host
				// activity, whereas Yes leaves it running for onYesClicked.
				dismiss();
				onNoClicked();
				((Activity)context).finish();
			}
		});
		
		yesBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				onYesClicked();
			}
		});
	}
	
	public abstract void onYesClicked();
	public abstract void onNoClicked();
	
}
