package com.zenrono.pdflibrary.viewHandler;

import android.content.Context;

import com.zenrono.commonlibrary.book.OwnedBook;
import com.zenrono.commonlibrary.page.data.GSLessonProgress;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.gs.data.GSTopic;

import java.io.Serializable;

/**
 * What the reading and test screens ask of the app that opened them; travels as the
 * "commonHandler" extra.
 */
public interface CommonHandler extends Serializable {

	OwnedBook getOwnedBook(String bookId);

	void updateLessonProgress(GSLessonProgress lessonProgress, int bookType);

	void getTopicFromDatabase(GSTopic topic);

	void loadTestsForStoreBook(StoreBook storeBook, Context context);

	void loadAppLink(String link, Context context);
}
