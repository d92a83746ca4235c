/*
 * Creates one instance of each DAO the app's managers share when the process starts, and exposes
 * them through a static instance. onCreate sets that static reference and the Utils context before
 * it builds the DAOs. getInstance returns null until the framework has called onCreate.
 */
package com.zenrono.reader.application;

import android.app.Application;

import com.zenrono.reader.database.OwnedBookDAO;
import com.zenrono.reader.database.OwnedBookMetaDAO;
import com.zenrono.reader.gs.database.GSChapterProgressDAO;
import com.zenrono.reader.gs.database.GSLessonProgressDAO;
import com.zenrono.reader.gs.database.GSTopicDAO;
import com.zenrono.reader.gs.database.LinkActionDAO;
import com.zenrono.reader.utils.Utils;

/**
 * The application object: holds the one instance of each DAO that the managers share.
 */
public class ZenroNoApplication extends Application {

	private static ZenroNoApplication instance;

	private OwnedBookDAO ownedBookDAO;
	private OwnedBookMetaDAO ownedBookMetaDAO;
	private GSTopicDAO gsTopicDAO;
	private GSLessonProgressDAO gsLessonProgressDAO;
	private GSChapterProgressDAO gsChapterProgressDAO;
	private LinkActionDAO linkActionDAO;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before anything else in onCreate, so getInstance is non-null from this point
		// on.
		instance = this;
		// Utils keeps the context its static methods (persistBook, version numbers) use
		new Utils(this);
		// Each DAO gets the application as its context, which lives as long as the process, so
		// keeping these objects for the whole run holds on to no activity.
		ownedBookDAO = new OwnedBookDAO(this);
		ownedBookMetaDAO = new OwnedBookMetaDAO(this);
		gsTopicDAO = new GSTopicDAO(this);
		gsLessonProgressDAO = new GSLessonProgressDAO(this);
		gsChapterProgressDAO = new GSChapterProgressDAO(this);
		linkActionDAO = new LinkActionDAO(this);
	}

	public static ZenroNoApplication getInstance() {
		// Null before onCreate has run, for example in code run during process start before the
		// application object is created.
		return instance;
	}

	public OwnedBookDAO getOwnedBookDAO() {
		return ownedBookDAO;
	}

	public OwnedBookMetaDAO getOwnedBookMetaDAO() {
		return ownedBookMetaDAO;
	}

	public GSTopicDAO getgsTopicDAO() {
		return gsTopicDAO;
	}

	public GSLessonProgressDAO getgsLessonProgressDAO() {
		return gsLessonProgressDAO;
	}

	public GSChapterProgressDAO getgsChapterProgressDAO() {
		return gsChapterProgressDAO;
	}

	public LinkActionDAO getLinkActionDAO() {
		return linkActionDAO;
	}
}
