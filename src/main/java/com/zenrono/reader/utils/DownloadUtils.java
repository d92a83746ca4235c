/*
 * Decides whether a store book has to be downloaded by combining three sources: files under the
 * chapter root path, owned-book rows in the database, and the platform DownloadManager status for
 * stored download IDs. A book found on disk but missing from the database is registered through
 * persistBookInDatabase, so these status checks can write to the database. Version checks compare
 * store and owned versions as doubles, taken either from the owned-book row or from a version
 * number kept by LoginLibUtils. Every result is a DOWNLOAD_STATUS, and RUNNING reports an
 * extraction or download still in progress.
 */
package com.zenrono.reader.utils;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.commonlibrary.book.OwnedBook;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.ZipExtracter;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.database.OwnedBookDAO;
import com.zenrono.reader.manager.BookManager;

import java.io.File;

public class DownloadUtils {

	/**
	 * The checks run in order. An extraction in progress wins first. Next, an extracted folder
	 * counts as SUCCESSFUL once it is in, or can be put into, the database. Last come the zip file
	 * and the DownloadManager record.
	 */
	public static DOWNLOAD_STATUS checkIfBookNeedToBeDownloaded(
			StoreBook storeBook, Context context, LoginLibUtils.UserSelection userSelection) {

		DOWNLOAD_STATUS status = null;
		String filePath = FileUtils.getRootPathOfChapter(context,
				storeBook.getBookID());
		boolean processingFlag = ZipExtracter.getZipExtrationStatusForFile(
				context, filePath);
		if (processingFlag) {
			status = DOWNLOAD_STATUS.RUNNING;
		} else {

			// isBookInSDCard looks at the chapter path with the .zip removed, that is, the
			// extracted folder.
			boolean bookInSDCard = isBookInSDCard(storeBook, context);

			if (bookInSDCard) {

				/**
				 * 
				 * The book is already extracted; make sure its owned book and
				 * store book info is in the DB, otherwise it counts as not
				 * downloaded
				 * 
				 * */

				boolean bookInDB = isBookInDatabase(storeBook, context);

				if (bookInDB) {

					status = DOWNLOAD_STATUS.SUCCESSFUL;

				} else {

					boolean bookPersistedInDB = persistBookInDatabase(
							storeBook, context, userSelection);

					if (bookPersistedInDB) {
						status = DOWNLOAD_STATUS.SUCCESSFUL;
					} else {
						status = DOWNLOAD_STATUS.NOT_DOWNLOADED;
					}
				}

			} else {
				// Stays null unless a zip was found and its download is not running. When set, it
				// replaces the DownloadManager result below.
				DOWNLOAD_STATUS statusIfUnzipped = null;
				boolean isZippedBookInSDCard = isZippedBookInSDCard(storeBook,
						context);
				// A zip on disk is registered in the DB, unless the DownloadManager is still writing
				// it.
				if (isZippedBookInSDCard
						&& checkIfDownloaded(LoginLibUtils.getDownloadReference(context,
								storeBook.getBookID()), context) != DOWNLOAD_STATUS.RUNNING) {
					boolean bookPersistedInDB = persistBookInDatabase(
							storeBook, context, userSelection);
					if (bookPersistedInDB) {
						statusIfUnzipped = DOWNLOAD_STATUS.SUCCESSFUL;
					} else {
						statusIfUnzipped = DOWNLOAD_STATUS.NOT_DOWNLOADED;
					}

				}

				long id = LoginLibUtils.getDownloadReference(context,
						storeBook.getBookID());

				// A stored reference of 0 yields NOT_DOWNLOADED here.
				status = checkIfDownloaded(id, context);

				// Both branches apply statusIfUnzipped whenever it is set, so a registered zip
				// decides the result. For example, a zip present with a finished download and a
				// successful insert gives SUCCESSFUL.
				if (status == DOWNLOAD_STATUS.RUNNING && statusIfUnzipped != null) {
					status = statusIfUnzipped;
				} else if (statusIfUnzipped != null) {
					status = statusIfUnzipped;
				}

			}
		}
		return status;
	}

	/**
	 * Unlike isBookInSDCard, this checks the chapter root path as returned, and a file of length 0
	 * counts as absent.
	 */
	public static boolean isZippedBookInSDCard(StoreBook storeBook,
			Context context) {
		String chapterRootPath = FileUtils.getRootPathOfChapter(context,
				storeBook.getBookID());

		File file = new File(chapterRootPath);

		if (file.exists() && file.length() > 0) {
			return true;
		}
		return false;
	}

	public enum DOWNLOAD_STATUS {
		NOT_DOWNLOADED, RUNNING, SUCCESSFUL
	}

	/**
	 * Requires an owned-book row. Without one, the book is reported SUCCESSFUL, meaning there is
	 * no newer version to fetch.
	 */
	public static DOWNLOAD_STATUS checkNewVersionNeedToBeDownloadedNew(
			StoreBook storeBook, Context context, LoginLibUtils.UserSelection userSelection) {
		OwnedBookDAO mOwnedBookDAO = ZenroNoApplication.getInstance().getOwnedBookDAO();
		mOwnedBookDAO.open();
		OwnedBook ownedBook = mOwnedBookDAO.getOwnedBookByBookId(storeBook
				.getBookID());
		DOWNLOAD_STATUS status;
		if (ownedBook == null) {
			status = DOWNLOAD_STATUS.SUCCESSFUL;
			return status;
		}
		// Both versions must parse as numbers; parseDouble throws NumberFormatException on other
		// text and NullPointerException on null.
		double ownedVersion = Double.parseDouble(ownedBook.getVersion());
		Double storeVersion = Double.parseDouble(storeBook.getVersion());
		if (ownedVersion < storeVersion) {

			// The key is the book ID plus the store version reformatted by Double.toString, so
			// version "2" becomes "2.0" and book ID B1 gives "B1_2.0". The reference must have
			// been saved under that same form to be found.
			String bookIDWithversionStr = storeBook.getBookID()
					+ "_"
					+ Double.parseDouble(storeBook.getVersion());

			long id = LoginLibUtils.getVersionDownloadReference(context,
					bookIDWithversionStr);
			if (id == 0) {
				// no download has been started for the new version
				status = DOWNLOAD_STATUS.NOT_DOWNLOADED;
			} else {

				status = checkIfDownloaded(id, context);

				// Only a finished download is registered. The row written carries the store
				// version.
				if (status == DOWNLOAD_STATUS.SUCCESSFUL) {

					/**
					 * Persist the version book in SQLITEDB
					 * 
					 * */

					boolean bookPersistedInDB = persistBookInDatabase(
							storeBook, context, userSelection);

					if (bookPersistedInDB) {
						status = DOWNLOAD_STATUS.SUCCESSFUL;
					} else {
						status = DOWNLOAD_STATUS.NOT_DOWNLOADED;
					}

				}

			}
		} else {
			status = DOWNLOAD_STATUS.SUCCESSFUL;
		}
		return status;
	}

	/**
	 * Uses the version number kept by LoginLibUtils rather than the owned-book row. If none is
	 * stored, it tries to insert one from the store book and then reads it back.
	 */
	public static DOWNLOAD_STATUS checkNewVersionNeedToBeDownloaded(
			StoreBook storeBook, Context context, LoginLibUtils.UserSelection userSelection) {
		DOWNLOAD_STATUS status = null;

		String versionNumber = LoginLibUtils.getVersionNumber(context,
				storeBook.getBookID());

		if (versionNumber == null || versionNumber.length() == 0) {
			boolean versionInserted = LoginLibUtils.insertVersionNumber(
					context, storeBook);
			if (versionInserted) {
				versionNumber = LoginLibUtils.getVersionNumber(context,
						storeBook.getBookID());
			}
			// With still no version, the result comes from the disk. An extracted folder defers to
			// checkNewVersionNeedToBeDownloadedNew, a zip without a folder counts as SUCCESSFUL,
			// and neither gives NOT_DOWNLOADED.
			if (versionNumber == null || versionNumber.length() <= 0) {

				boolean isZippedBookInSDCard = isZippedBookInSDCard(storeBook,
						context);
				if (isZippedBookInSDCard) {
					boolean isBookInSDCard = isBookInSDCard(storeBook, context);
					if (isBookInSDCard) {
						status = checkNewVersionNeedToBeDownloadedNew(
								storeBook, context, userSelection);
					} else {
						status = DOWNLOAD_STATUS.SUCCESSFUL;
					}
				} else {
					boolean isBookInSDCard = isBookInSDCard(storeBook, context);
					if (isBookInSDCard) {
						status = checkNewVersionNeedToBeDownloadedNew(
								storeBook, context, userSelection);
					} else {
						status = DOWNLOAD_STATUS.NOT_DOWNLOADED;
					}
				}
				return status;
			} else {
				double ownedVersion = Double.parseDouble(versionNumber);
				Double storeVersion = Double.parseDouble(storeBook.getVersion());

				// For example, a stored "1.0" against a store "1.5" gives NOT_DOWNLOADED, while an
				// equal or higher stored version gives SUCCESSFUL.
				if (ownedVersion < storeVersion) {
					status = DOWNLOAD_STATUS.NOT_DOWNLOADED;
					return status;

				} else {
					status = DOWNLOAD_STATUS.SUCCESSFUL;
				}
			}
		} else {
			// This is the same comparison, applied to a version number that was already stored.
			double ownedVersion = Double.parseDouble(versionNumber);
			Double storeVersion = Double.parseDouble(storeBook.getVersion());

			if (ownedVersion < storeVersion) {
				status = DOWNLOAD_STATUS.NOT_DOWNLOADED;

			} else {
				status = DOWNLOAD_STATUS.SUCCESSFUL;
			}
		}
		return status;
	}

	/**
	 * 
	 * This method checks whether the book has an owned book entry in SQLITE DB
	 * 
	 * */

	public static boolean isBookInDatabase(StoreBook storeBook, Context context) {
		// The application's shared DAO is used, so no further database handle is opened.
		OwnedBookDAO mOwnedBookDAO = ZenroNoApplication.getInstance().getOwnedBookDAO();
		mOwnedBookDAO.open();
		OwnedBook ownedBook = mOwnedBookDAO.getOwnedBookByBookId(storeBook
				.getBookID());
		return ownedBook != null;
	}

	/**
	 * 
	 * This method persists owned book and owned book meta info to SQLITE DB
	 * 
	 * */
	@SuppressLint("NewApi")
	public static boolean persistBookInDatabase(StoreBook storeBook,
			Context context, LoginLibUtils.UserSelection userSelection) {
		// Any exception is logged and turned into false, which callers map to NOT_DOWNLOADED.
		try {
			String filePath = FileUtils.getRootPathOfChapter(context,
					storeBook.getBookID());
			/**
			 * 
			 * Remove the .zip extension from the file path and set it as the URI
			 * of the book itself
			 * 
			 * */

			filePath = FileUtils.getRootPathOfChapterWithoutZip(filePath);

			// Both databases are opened before the two inserts and closed after both succeed.
			BookManager bookManager = new BookManager();
			bookManager.openOwnedBookMetaDB();
			bookManager.openOwnedBookDB();
			OwnedBook mOwnedBook = new OwnedBook();
			mOwnedBook.setBookId(storeBook.getBookID());
			mOwnedBook.setBookName(storeBook.getName());
			// The URI stored is the extracted folder's path, not the zip's.
			mOwnedBook.setUri(filePath);
			mOwnedBook.setVersion(storeBook.getVersion());
			bookManager.insertOwnedBook(mOwnedBook);

			bookManager.insertOwnedBookMeta(storeBook);
			bookManager.closeOwnedBookDB();
			bookManager.closeOwnedBookMetaDB();

			return true;

		} catch (Exception e) {
			LoginLibUtils.logException(e);
			LoginLibUtils.logException(e);
			return false;

		}

	}

	/**
	 * Deletes depth first, because File.delete does not remove a non-empty directory.
	 */
	public static void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				deleteRecursive(child);

		fileOrDirectory.delete();

	}

	public static boolean isBookInSDCard(StoreBook storeBook, Context context) {
		String chapterRootPath = FileUtils.getRootPathOfChapter(context,
				storeBook.getBookID());
		chapterRootPath = FileUtils
				.getRootPathOfChapterWithoutZip(chapterRootPath);
		File file = new File(chapterRootPath);
		return file.exists();

	}

	/**
	 * A download ID of 0 is treated as no download and skips the DownloadManager query.
	 */
	public static DOWNLOAD_STATUS checkIfDownloaded(long downloadId,
			Context context) {
		DOWNLOAD_STATUS downloadStatus;

		if (downloadId != 0) {

			DownloadManager downloadManager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Query myDownloadQuery = new DownloadManager.Query();

			myDownloadQuery.setFilterById(downloadId);

			Cursor cursor = downloadManager.query(myDownloadQuery);
			if (cursor != null) {

				if (cursor.moveToFirst()) {
					int columnIndex = cursor
							.getColumnIndex(DownloadManager.COLUMN_STATUS);
					// PENDING and RUNNING map to RUNNING, SUCCESSFUL to SUCCESSFUL. Every other
					// status, and a missing row, map to NOT_DOWNLOADED.
					int status = cursor.getInt(columnIndex);

					switch (status) {
					case DownloadManager.STATUS_PENDING:
						downloadStatus = DOWNLOAD_STATUS.RUNNING;
						break;
					case DownloadManager.STATUS_RUNNING:
						downloadStatus = DOWNLOAD_STATUS.RUNNING;
						break;
					case DownloadManager.STATUS_SUCCESSFUL:
						downloadStatus = DOWNLOAD_STATUS.SUCCESSFUL;
						break;
					case DownloadManager.STATUS_FAILED:
						downloadStatus = DOWNLOAD_STATUS.NOT_DOWNLOADED;
						break;
					default:
						downloadStatus = DOWNLOAD_STATUS.NOT_DOWNLOADED;
					}
				} else {
					downloadStatus = DOWNLOAD_STATUS.NOT_DOWNLOADED;
				}
				// The cursor is closed on both the found-row and empty paths.
				cursor.close();
			} else {
				downloadStatus = DOWNLOAD_STATUS.NOT_DOWNLOADED;
			}

		} else {
			downloadStatus = DOWNLOAD_STATUS.NOT_DOWNLOADED;
		}
		return downloadStatus;
	}

}
