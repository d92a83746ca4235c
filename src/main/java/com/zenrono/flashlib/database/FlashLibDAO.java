/*
 * Defines the one SQLite schema the flash library uses: a questions table and a response table,
 * with indexes on the type, topic, seen and id columns. DatabaseHelper creates both tables on a
 * fresh install and migrates older installs step by step. open() builds the helper on first use
 * and stores a writable handle in mDb. It retries if the first attempt throws. mDb stays null
 * until open() succeeds, so open() must come before any query that uses it.
 */
package com.zenrono.flashlib.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zenrono.loginlibrary.common.LoginLibUtils;

public class FlashLibDAO {

    protected static final String TAG = "FlashLibDAO";

    /**
     * Created on the first open() call and reused after that; mDb holds the writable database that
     * the helper returns.
     */
    protected DatabaseHelper mDbHelper;
    protected SQLiteDatabase mDb;

    public static final String DATABASE_NAME = "flash-lib-database";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version as
     * oldVersion, so each bump needs a matching case in the switch below.
     */
    protected static final int DATABASE_VERSION = 5;

    /**
     * Kept so the helper can be built later, in open(), not in the constructor.
     */
    protected final Context mCtx;

    /**
     * Static, so one value is shared by every instance of this class and its subclasses.
     */
    protected static String username;

    protected static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The tables are created with every column that later versions added
            // (question_favourite, question_topicid, topic_id), so a fresh install at this version
            // needs none of the steps in onUpgrade.
            db.execSQL("create table if not exists questions(_id integer primary key , " +
                    "question_id text , question_story text not null, question_review " +
                    "text , question_answer text not null, question_type integer, " +
                    "question_seen integer, question_template text, answer_template text, " +
                    "question_topicid integer default 0, question_favourite integer, " +
                    "question_company text );");
            db.execSQL("create table if not exists response(_id integer primary key , " +
                    "response_user_id text , response_question_id text not null , " +
                    "response_type integer not null , project_id integer not null, " +
                    "topic_id integer default 0 );");
        	// The index statements are guarded on their own, so a failing index is logged while
        	// the two tables created above remain.
        	try{
	        	db.execSQL("CREATE INDEX if not exists question_id_idx ON questions(question_id);");
	            db.execSQL("CREATE INDEX  if not exists question_project_id_idx ON questions(question_type);");
	            db.execSQL("CREATE INDEX if not exists response_question_id_idx ON response(response_question_id);");
	            db.execSQL("CREATE INDEX if not exists response_question_poject_id_idx ON response(project_id);");
	            db.execSQL("CREATE INDEX if not exists question_topic_id_idx ON questions(question_topicid);");
	            db.execSQL("CREATE INDEX if not exists project_question_topic_id_idx ON questions(question_type , question_topicid , question_id);");
	            db.execSQL("CREATE INDEX  if not exists project_seen_question_topic_id_idx ON questions(question_type , question_topicid , question_seen);");
	            db.execSQL("CREATE INDEX if not exists response_topic_id_idx ON response(topic_id);");
            }catch(Exception e){
            	LoginLibUtils.logException(e);
            }
        }

        /**
         * Runs each step from oldVersion upward. For example, oldVersion 2 runs case 2 (the topic
         * columns), then case 3 and case 4, and skips case 1, whose favourite column a version-2
         * table is expected to have.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // Each step falls through to the next; a failed step stops the upgrade.
            switch (oldVersion) {
                case 1:
                    try {
                        // ALTER TABLE throws if the column already exists; the catch then logs the
                        // error and skips the later steps.
                        db.execSQL("alter table questions add question_favourite integer default 0;");
                        db.execSQL("CREATE INDEX if not exists question_id_idx ON questions(question_id);");
                        db.execSQL("CREATE INDEX if not exists question_project_id_idx ON questions(question_type);");
                        db.execSQL("CREATE INDEX if not exists response_question_id_idx ON response(response_question_id);");
                        db.execSQL("CREATE INDEX if not exists response_question_poject_id_idx ON response(project_id);");
                    } catch (Exception e) {
                        LoginLibUtils.logException(e);
                        return;
                    }
                case 2:
                    try {
                        db.execSQL("alter table questions add question_topicid integer default 0;");
                        db.execSQL("alter table response add topic_id integer default 0;");
                    } catch (Exception e) {
                        LoginLibUtils.logException(e);
                        return;
                    }
                case 3:
                    try {
                        db.execSQL("CREATE INDEX  if not exists question_topic_id_idx ON questions(question_topicid);");
                        db.execSQL("CREATE INDEX   if not exists response_topic_id_idx ON response(topic_id);");
                    } catch (Exception e) {
                        LoginLibUtils.logException(e);
                        return;
                    }
                // The last step logs a failure but does not return; there are no further steps, so
                // execution reaches the default case either way.
                case 4:
                	  try {
                          db.execSQL("CREATE INDEX  if not exists project_question_topic_id_idx ON questions(question_type , question_topicid , question_id);");
                          db.execSQL("CREATE INDEX   if not exists project_seen_question_topic_id_idx ON questions(question_type , question_topicid , question_seen);");
                      } catch (Exception e) {
                          LoginLibUtils.logException(e);
                      }
                    
                default:
                    break;
            }
        }
    }

    public FlashLibDAO(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Returns this on success so calls can be chained. It returns null after every attempt has
     * failed, and the managers test for that null.
     */
    public FlashLibDAO open() throws SQLException {
        if (mDbHelper == null) {
            mDbHelper = new DatabaseHelper(mCtx);
        }
        try {
            mDb = mDbHelper.getWritableDatabase();
            return this;
        } catch (RuntimeException e) {

            // Retry a few times in case the database is busy; give up with null.
            for (int i = 0; i <= 10; i++) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    // This sets the interrupt flag again. While the flag is set, each later sleep
                    // in this loop throws at once, so the remaining retries run without the pause.
                    Thread.currentThread().interrupt();
                }

                try {
                    mDb = mDbHelper.getWritableDatabase();
                    return this;
                } catch (RuntimeException e1) {
                    continue;
                }
            }
            return null;
        }
    }

}
