/*
 * Defines the app's SQLite schema and the shared open logic that data-access classes build on. The
 * nested helper creates seven tables on first use and, on a version change, re-creates any missing
 * tables and then walks a falling-through switch from the stored version to add later tables and
 * columns. Subclasses construct with a Context, then call open(), which builds the helper lazily
 * and stores the writable handle in mDb for their queries. Building the helper also reads the
 * logged-in user's name into a static field shared by every subclass.
 */
package com.zenrono.reader.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zenrono.bookstore.login.LoginTask;

public abstract class CommonDAO {

	/**
	 * Raising this makes the helper run onUpgrade with the stored old version; each step after
	 * version 5 is a case in that method's switch.
	 */
	protected static final int DATABASE_VERSION = 12;
	protected static final String TAG = "CommonDAO";
	protected DatabaseHelper mDbHelper;
	protected final Context mCtx;
	protected SQLiteDatabase mDb;
	/**
	 * Static, so it is overwritten each time any DatabaseHelper is built and is seen by every
	 * subclass instance alike.
	 */
	protected static String username;
	protected static final String DATABASE_NAME = "one-learn";

	/**
	 * Every table is created with "if not exists", so onCreate can also be re-run from onUpgrade
	 * without touching tables or rows already present.
	 */
	protected static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			// Reads the login data at construction, so a helper built before any login has run
			// depends on what LoginTask returns then.
			username = LoginTask.getBookStoreUserLoginData(context)
					.getUserName();
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Seven tables in all; topic_data and link_action are also created again in the
			// upgrade cases for versions 6 and 10.
			db.execSQL("create table " + " if not exists " + "owned_books"
					+ "(_id integer primary key autoincrement, "
					+ "book_name" + " text not null, "
					+ "book_id" + " text not null, "
					+ "book_uri" + " text not null, "
					+ "book_version" + " text not null"
					+ " );");
			
			db.execSQL("create table " + " if not exists " + "ownedbookmeta"
					+ "(_id integer primary key autoincrement, "
					+ "project_pdf" + " text, "
					+ "book_id" + " text, "
					+ "cover_image" + " text, "
					+ "cover_image_filename" + " text, "
					+ "download_link" + " text, "
					+ "price" + " text, " + "price_currency" + " text, "
					+ "project_desc" + " text, "
					+ "published_on" + " text, "
					+ "publisher" + " text, "
					+ "rating" + " text, " + "no_of_videos"
					+ " integer, " + "no_of_images" + " integer, "
					+ "no_of_interactive_objs" + " integer, "
					+ "is_flash_card_node" + " integer, "
					+ "no_of_flash_cards" + " integer"
					+ " );");
			
			db.execSQL("create table " + " if not exists "
					+ " user"
					+ "(_id integer primary key autoincrement, "
					
					+ "user_id text , " + "password TEXT , " + "user_json TEXT "
					+ " );");
			db.execSQL("create table " + " if not exists "
					+ "lesson_progress"
					+ "(_id integer primary key autoincrement, "

					+ "user_id integer , " + "chapter_id text not null, "
					+ "type integer, " + "subject_id text not null, "+
		
						"lesson_id text not null, " +"sent_status text, "+
						"read_status integer" +
					" );");
			db
					.execSQL("create table " + " if not exists "
							+ "chapter_progress"
							+ "(_id integer primary key autoincrement, "

							+ "user_id text not null , " + "type integer , "

							+ "chapter_id text not null, "
							+ "subject_id text not null, " +
					
					
							"progress integer" +
					" );");
			
			
			db
			.execSQL("create table " + " if not exists "
					+ "topic_data"
					+ "(_id integer primary key autoincrement, "

					+ "chapter_id text not null, "
					+ "topic_id text not null, " 
					+"subject_id text not null, " +
					"lesson_id text not null, "+
					"lesson_title text , "+
					"topic_nuggets text , "+
					"topic_type text, " +
					"topic_action_type int , "+ 
					"topic_test_type int , "+
					"topic_content text not null, "+
					"topi_video_json text" +
			" );");

			db
			.execSQL("create table " + " if not exists "
					+ "link_action"
			+ "(_id integer primary key autoincrement, "

			+ "link text not null, "
			+ "action_json text not null"
	+ " );");

		}

		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// Adds only the tables that are missing; the ALTER steps below may then hit columns
			// that already exist, and those errors are caught so later steps still run.
			onCreate(db);

			// Any SQLException from this create is swallowed so the version-based steps below are
			// still reached.
			try {
				db.execSQL("create table " + " if not exists "
						+ "lesson_progress"
						+ "(_id integer primary key autoincrement, "

						+ "user_id integer , " + "chapter_id text not null, "
						+ "type integer, " + "subject_id text not null, "+
			
							"lesson_id text not null, " +"sent_status text, "+
							"read_status integer" +
						" );");
			} catch (SQLException sex) {
			
			}

			try {
				db
						.execSQL("create table " + " if not exists "
								+ "chapter_progress"
								+ "(_id integer primary key autoincrement, "

								+ "user_id text not null , " + "type integer , "

								+ "chapter_id text not null, "
								+ "subject_id text not null, " +
						
						
								"progress integer" +
						" );");
			} catch (SQLException ex) {
			
			}
			
			// Each case falls through to apply all later migrations as well
			switch (oldVersion) {
			// Versions below 5 and 12 or above match no case, so only the table creation above
			// applies to them. From 8, for example, the steps for 8, 9, 10 and 11 run in turn.
			case 5:
				try {
					
					db.execSQL("ALTER TABLE " + "lesson_progress"
							+ " ADD COLUMN " + "sent_status" + " text  ");

				} catch (SQLException ex) {
					
				}
			// Creates topic_data when it is absent, then adds two columns for tables that predate
			// them; on a table just built with those columns the ALTERs fail and are ignored.
			case 6:
				try {
					db.execSQL("create table " + " if not exists "
							+ "topic_data"
							+ "(_id integer primary key autoincrement, "

							+ "chapter_id text not null, "
							+ "topic_id text not null, " 
							+"subject_id text not null, " +
							"lesson_id text not null, "+
							"lesson_title text , "+
							"topic_nuggets text , "+
							"topic_type text, " +
							"topic_action_type int , "+ 
							"topic_test_type int , "+
							"topic_content text not null, "+
							"topi_video_json text" +
					" );");
				} catch (SQLException sex) {
				
				}

				try {
					db.execSQL("ALTER TABLE " + "topic_data" + " ADD COLUMN "
							+ "lesson_title" + " text  ");
				} catch (SQLException sex) {
				
				}

				try {
					db.execSQL("ALTER TABLE " + "topic_data" + " ADD COLUMN "
							+ "topic_nuggets"+ " text  ");
				} catch (SQLException sex) {
				
				}
			// Has no steps of its own and goes straight on to the version 8 step.
			case 7:
				
			case 8:
				try {
					db.execSQL("ALTER TABLE " + "topic_data" + " ADD COLUMN "
							+ "topic_action_type" + " text  ");
				} catch (SQLException sex) {
				
				}
			case 9:
				try {
					db.execSQL("ALTER TABLE " + "topic_data" + " ADD COLUMN "
							+ "topic_test_type" + " text  ");
				} catch (SQLException sex) {
				
				}
			case 10:
				try {
					db.execSQL("create table " + " if not exists "
							+ "link_action"
					+ "(_id integer primary key autoincrement, "

					+ "link text not null, "
					+ "action_json text not null"
			+ " );");
				} catch (SQLException sex) {
				
				}

			case 11:
				try {
					db.execSQL("ALTER TABLE " + "topic_data" + " ADD COLUMN "
							+ "topi_video_json" + " text  ");
				} catch (SQLException sex) {
				
				}
			}

		}

		
	}

	public CommonDAO(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Creates the helper lazily and tries to get a writable database, retrying up to 3 more times
	 * 100 ms apart if the first attempt throws. After four failures the last attempt's exception
	 * reaches the caller.
	 */
	public CommonDAO open() throws SQLException {
		// The helper is built once per DAO instance and reused on later open() calls.
		if (mDbHelper == null)
			mDbHelper = new DatabaseHelper(mCtx);
		try {
			mDb = mDbHelper.getWritableDatabase();
		} catch (RuntimeException rex) {
			for (int i = 0; i < 3; i++) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException iex) {
					// Restores the interrupt flag for the caller; with it set, the next sleep
					// throws at once, so any remaining retries happen without a pause.
					Thread.currentThread().interrupt();
				}
				try {
					mDb = mDbHelper.getWritableDatabase();
					break;
				} catch (RuntimeException rex2) {
					// i is 2 on the third retry, the fourth attempt overall, so only that failure
					// is rethrown.
					if (i == 2)
						throw rex2;
				}
			}
		}
		// Returns this so a caller can chain open() with a query call.
		return this;
	}

	/**
	 * Does nothing; mDb and the helper stay as they are after this call.
	 */
	public void close() {
	}
}
