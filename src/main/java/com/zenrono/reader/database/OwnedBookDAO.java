/*
 * Reads and writes the downloaded chapters in table owned_books through CommonDAO's handle mDb;
 * each method opens it first when it is null. insert removes any row with the same book id before
 * adding one, so a book id written through this class has at most one row. getOwnedBookByBookId
 * reads back the first match.
 */
package com.zenrono.reader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.commonlibrary.book.OwnedBook;

/**
 * The downloaded chapters (table owned_books): one row per book id with its name, folder and
 * version.
 */
public class OwnedBookDAO extends CommonDAO {

	public OwnedBookDAO(Context ctx) {
		super(ctx);
	}

	/** Replaces the row of the same book id. */
	public long insert(OwnedBook ownedBook) {
		if (mDb == null) {
			open();
		}
		delete(ownedBook);
		ContentValues cv = new ContentValues();
		cv.put("book_name", ownedBook.getBookName());
		cv.put("book_id", ownedBook.getBookId());
		cv.put("book_uri", ownedBook.getUri());
		cv.put("book_version", ownedBook.getVersion());
		// Returns the new row id, or -1 when SQLiteDatabase.insert fails.
		return mDb.insert("owned_books", null, cv);
	}

	public boolean delete(OwnedBook ownedBook) {
		if (mDb == null) {
			open();
		}
		// True only when at least one row was removed; a book never stored gives false.
		return mDb.delete("owned_books", "book_id = ?",
				new String[] { ownedBook.getBookId() }) > 0;
	}

	public OwnedBook getOwnedBookByBookId(String bookId) {
		if (mDb == null) {
			open();
		}
		Cursor cursor = mDb.query("owned_books", new String[] { "book_name",
				"book_id", "book_uri", "book_version" }, "book_id = ?",
				new String[] { bookId }, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				// A book id with no row gives null rather than an empty OwnedBook.
				return null;
			}
			OwnedBook ownedBook = new OwnedBook();
			// Column indexes 0 to 3 follow the order of the projection in the query.
			ownedBook.setBookName(cursor.getString(0));
			ownedBook.setBookId(cursor.getString(1));
			ownedBook.setUri(cursor.getString(2));
			ownedBook.setVersion(cursor.getString(3));
			return ownedBook;
		} finally {
			cursor.close();
		}
	}
}
