/*
 * Keeps the store data of downloaded chapters in table ownedbookmeta, mapping each StoreBook field
 * to a column and back. insert deletes the book id's row first, so updateOwnedBookMeta is a plain
 * replace. Both readers go through query, which opens mDb when needed and builds one StoreBook per
 * row in _id order.
 */
package com.zenrono.reader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.loginlibrary.data.StoreBook;

import java.util.ArrayList;

/**
 * The store data of the downloaded chapters (table ownedbookmeta), one row per book id.
 */
public class OwnedBookMetaDAO extends CommonDAO {

	/**
	 * query reads columns by position 0 to 13 in this order; adding or moving a name means
	 * changing the index reads there too.
	 */
	private static final String[] COLUMNS = { "project_pdf", "book_id",
			"cover_image", "cover_image_filename", "download_link", "price",
			"price_currency", "project_desc", "published_on", "publisher",
			"rating", "no_of_videos", "no_of_images", "no_of_interactive_objs" };

	public OwnedBookMetaDAO(Context ctx) {
		super(ctx);
	}

	/** Replaces the row of the same book id. */
	public void insert(StoreBook book) {
		if (mDb == null) {
			open();
		}
		// Deleting first keeps one row per book id; a replaced book gets a new _id and so lands at
		// the end of getOwnedBooks.
		delete(book);
		ContentValues cv = new ContentValues();
		cv.put("project_pdf", book.getProjectPDF());
		cv.put("book_id", book.getBookID());
		cv.put("cover_image", book.getCoverImage());
		cv.put("cover_image_filename", book.getCoverImageFileName());
		cv.put("download_link", book.getDownloadLink());
		cv.put("price", book.getPrice());
		cv.put("price_currency", book.getPriceCurrency());
		cv.put("project_desc", book.getProjectDesc());
		cv.put("published_on", book.getPublishedOn());
		cv.put("publisher", book.getPublisher());
		cv.put("rating", book.getRating());
		cv.put("no_of_videos", book.getNoofvideos());
		cv.put("no_of_images", book.getNoofimages());
		cv.put("no_of_interactive_objs", book.getNoofinteractiveobjs());
		mDb.insert("ownedbookmeta", null, cv);
	}

	public boolean delete(StoreBook book) {
		if (mDb == null) {
			open();
		}
		// True when a row for the book id existed and was removed.
		return mDb.delete("ownedbookmeta", "book_id = ?",
				new String[] { book.getBookID() }) > 0;
	}

	public void updateOwnedBookMeta(StoreBook book) {
		insert(book);
	}

	public ArrayList<StoreBook> getOwnedBooks() {
		// Null selection and arguments select every row.
		return query(null, null);
	}

	public StoreBook getParticularOwnedBookMeta(String bookId) {
		ArrayList<StoreBook> books = query("book_id = ?", new String[] { bookId });
		// Null when the book id has no row; if there were several, the one with the lowest _id is
		// returned.
		return books.isEmpty() ? null : books.get(0);
	}

	private ArrayList<StoreBook> query(String where, String[] args) {
		if (mDb == null) {
			open();
		}
		ArrayList<StoreBook> books = new ArrayList<StoreBook>();
		Cursor c = mDb.query("ownedbookmeta", COLUMNS, where, args, null, null, "_id");
		try {
			// The cursor starts before the first row, so moveToNext visits each row once; an empty
			// table gives an empty list, never null.
			while (c.moveToNext()) {
				StoreBook book = new StoreBook();
				book.setProjectPDF(c.getString(0));
				book.setBookID(c.getString(1));
				book.setCoverImage(c.getString(2));
				book.setCoverImageFileName(c.getString(3));
				book.setDownloadLink(c.getString(4));
				book.setPrice(c.getString(5));
				book.setPriceCurrency(c.getString(6));
				book.setProjectDesc(c.getString(7));
				book.setPublishedOn(c.getString(8));
				book.setPublisher(c.getString(9));
				book.setRating(c.getString(10));
				// Only the three counts are read as ints; every other column, price and rating
				// included, is read as a string.
				book.setNoofvideos(c.getInt(11));
				book.setNoofimages(c.getInt(12));
				book.setNoofinteractiveobjs(c.getInt(13));
				books.add(book);
			}
		} finally {
			c.close();
		}
		return books;
	}
}
