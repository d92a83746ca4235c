/*
 * Routes owned-book database work to two DAOs taken from the application instance when the manager
 * is built: one for owned-book records and one for store-book metadata. Each public method makes a
 * single DAO call and passes its result back unchanged. Only the owned-book open path catches a
 * SQLException, which it logs and turns into false. Opening and closing are separate methods from
 * the reads and writes, so the caller decides when each DAO is open, and the setters let a caller
 * swap either DAO.
 */
package com.zenrono.reader.manager;

import android.database.SQLException;

import com.zenrono.commonlibrary.book.OwnedBook;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.database.OwnedBookDAO;
import com.zenrono.reader.database.OwnedBookMetaDAO;

import java.util.ArrayList;

/***
 * Involves basic interactions with database
 */
public class BookManager {

    /**
     * Handles OwnedBook rows: open, insert, delete and lookup by book id.
     */
    private OwnedBookDAO bookDAO;
    /**
     * Handles StoreBook metadata: open, list, insert, update, delete and lookup by book id.
     */
    private OwnedBookMetaDAO bookMetaDAO;

    public BookManager() {
        bookDAO = ZenroNoApplication.getInstance().getOwnedBookDAO();
        setBookMetaDAO(ZenroNoApplication.getInstance().getOwnedBookMetaDAO());
    }

    /**
     * Reports success only when open() returns a non-null value; a SQLException is logged and
     * yields false instead of reaching the caller.
     */
    public boolean openOwnedBookDB() {
        boolean success = false;
        try {
            success = getBookDAO().open() != null;
        } catch (SQLException e) {
            LoginLibUtils.logException(e);
        }
        return success;
    }

    /**
     * Unlike openOwnedBookDB, nothing is caught here and nothing is returned, so any exception
     * from open() reaches the caller.
     */
    public void openOwnedBookMetaDB() {
        getBookMetaDAO().open();
    }

    public ArrayList<StoreBook> getOwnedBooks() {
        return getBookMetaDAO().getOwnedBooks();
    }

    public void closeOwnedBookDB() {
        getBookDAO().close();
    }

    public void closeOwnedBookMetaDB() {
        getBookMetaDAO().close();
    }

    public long insertOwnedBook(OwnedBook ownedBook) {
        return getBookDAO().insert(ownedBook);
    }


    public void insertOwnedBookMeta(StoreBook book) {
        getBookMetaDAO().insert(book);
    }

    public boolean deleteOwnedBook(OwnedBook ownedBook) {
        return getBookDAO().delete(ownedBook);
    }

    public boolean deleteOwnedBookMeta(StoreBook book) {
        return getBookMetaDAO().delete(book);
    }

    public OwnedBook getOwnedBookByBookId(String bookId) {
        return getBookDAO().getOwnedBookByBookId(bookId);
    }

    public void updateOwnedBookMeta(StoreBook book) {
        getBookMetaDAO().updateOwnedBookMeta(book);
    }

    public StoreBook getParticularOwnedBookMeta(String bookId) {
        return getBookMetaDAO().getParticularOwnedBookMeta(bookId);
    }

    public OwnedBookDAO getBookDAO() {
        return bookDAO;
    }

    public void setBookDAO(OwnedBookDAO bookDAO) {
        this.bookDAO = bookDAO;
    }

    public OwnedBookMetaDAO getBookMetaDAO() {
        return bookMetaDAO;
    }

    public void setBookMetaDAO(OwnedBookMetaDAO bookMetaDAO) {
        this.bookMetaDAO = bookMetaDAO;
    }
}
