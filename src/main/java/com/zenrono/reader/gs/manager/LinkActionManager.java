/*
 * Stores and looks up app-link records through the link-action DAO obtained from the application
 * singleton. insert adds one record and getAppLinkData looks one up from a passed-in AppLinkData.
 * Opening and closing are separate calls the caller makes.
 */
package com.zenrono.reader.gs.manager;

import android.database.SQLException;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.gs.database.LinkActionDAO;
import com.zenrono.reader.pdfhandler.AppLinkData;

public class LinkActionManager {

	private LinkActionDAO linkActionDAO;

	public LinkActionManager() {
		linkActionDAO = ZenroNoApplication.getInstance().getLinkActionDAO();
	}

	/**
	 * Returns false when open() returns null or throws an SQLException, which is logged here.
	 */
	public boolean openLinkActionDAO() {
		boolean opened = false;
		try {
			if (linkActionDAO.open() != null) {
				opened = true;
			}
		} catch (SQLException e) {
			LoginLibUtils.logException(e);
		}
		return opened;
	}

	public void closeLinkActionDAO() {
		linkActionDAO.close();

	}

	public long insert(AppLinkData appLinkData) {

		return linkActionDAO.insert(appLinkData);

	}

	public AppLinkData getAppLinkData(AppLinkData appLinkData) {
		return linkActionDAO.getAppLinkData(appLinkData);
	}
}
