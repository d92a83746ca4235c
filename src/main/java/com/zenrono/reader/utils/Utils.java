/*
 * Turns a downloaded book's lesson JSON into GSLesson objects, saves each topic and a starting
 * lesson-progress row in local databases, and reads the book back from those databases once the
 * JSON file is gone. parseBookContent and parseNormalBookContent choose the json/study,
 * json/revise or json/test file under the chapter root and pass it to readJsonStream;
 * parseBookContent first decodes the file into a temporary copy. When lessons are produced they
 * delete the source file and call persistBook. The static CONTEXT is set only by the constructor
 * and is used by syncContent, persistBook and both parse methods, so a Utils must be constructed
 * before those calls. checkForNotifications and syncContent start activities.
 */
package com.zenrono.reader.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.commonlibrary.page.data.GSLessonProgress;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.gs.data.CompleteVideoContentData;
import com.zenrono.loginlibrary.gs.data.GSBookContent;
import com.zenrono.loginlibrary.gs.data.GSLesson;
import com.zenrono.loginlibrary.gs.data.GSNugget;
import com.zenrono.loginlibrary.gs.data.GSTopic;
import com.zenrono.loginlibrary.gs.data.VideoContentData;
import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;
import com.zenrono.loginlibrary.pushnotification.PushNotificationUtil;
import com.zenrono.reader.category.HandleOpenHTMLPushNotification;
import com.zenrono.reader.gs.manager.GSLessonProgressManager;
import com.zenrono.reader.gs.manager.GSTopicManager;
import com.zenrono.reader.pdf.ReaderAppLauncherActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class Utils {
	public static final String TAG = "ReaderAppUtils";

	/**
	 * Shared by every static method that sends it or passes it on; it stays null until some Utils
	 * instance has been created, and each new instance replaces it.
	 */
	private static Context CONTEXT;

	public static HashMap<String, Integer> subjectDrawableMap = new HashMap<String, Integer>();

	public Utils(Context context) {
		CONTEXT = context;
	}

	/**
	 * The "CLOSE_ALL" broadcast is sent before the launcher starts. FLAG_ACTIVITY_NEW_TASK lets
	 * CONTEXT start an activity even when it is not an Activity, and CLEAR_TOP removes any
	 * activities above an existing launcher instance.
	 */
	public static void syncContent() {

		Intent i = new Intent("CLOSE_ALL");
		CONTEXT.sendBroadcast(i);
		Intent intent = new Intent(CONTEXT, ReaderAppLauncherActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		CONTEXT.startActivity(intent);
	}

	/**
	 * Writes the nuggets as a JSON array of objects with type, title and description, replacing
	 * whatever the file held. It then reads the file back and returns that text. Any exception is
	 * logged, and the method returns an empty string instead of throwing.
	 */
	public static String writeNuggetsJson(String path, List<GSNugget> list,
			Context context) {
		try {
			File nuggetsFile = new File(path);
			nuggetsFile.createNewFile();
			JsonWriter writer = new JsonWriter(new FileWriter(path));
			writer.beginArray();
			for (GSNugget nugget : list) {
				writer.beginObject();
				writer.name("type").value(nugget.getType());
				writer.name("title").value(nugget.getTitle());
				writer.name("description").value(nugget.getDescription());
				writer.endObject();
			}
			writer.endArray();
			writer.close();
			try {
				InputStream inputStream = new FileInputStream(path);
				return LoginLibUtils.slurp(inputStream, 256);
			} catch (FileNotFoundException e) {
				LoginLibUtils.logException(e);
			}
		} catch (Exception e) {
			LoginLibUtils.logException(e);
		}
		return "";
	}

	/**
	 * Streams a top-level JSON array of lesson objects and matches keys without regard to case,
	 * skipping keys it does not know. Each lesson gets its chapter and subject from storeBook and
	 * is added to the result before its fields are read, so a lesson is still returned when its
	 * keys are missing. Topics are written to the database as they are parsed, not after the whole
	 * stream has been read.
	 */
	public static ArrayList<GSLesson> readJsonStream(InputStream in,
			StoreBook storeBook, LoginLibUtils.UserSelection selectedItem,
			Context context, String userId) throws IOException {
		JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
		ArrayList<GSLesson> lessons = new ArrayList<GSLesson>();
		// Lenient mode makes Gson accept relaxed JSON, such as unquoted names or comments, instead
		// of throwing.
		reader.setLenient(true);
		reader.beginArray();
		// Only the first topic inserted from the whole stream gets true; every later topic, in any
		// lesson, gets false.
		boolean newdata = true;
		while (reader.hasNext()) {
			reader.beginObject();
			GSLesson gsLesson = new GSLesson();
			gsLesson.setChapterId(storeBook.getProjectID());
			gsLesson.setSubjectId(storeBook.getParentGroupId());
			lessons.add(gsLesson);
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equalsIgnoreCase("lessonId")) {
					gsLesson.setLessonId(reader.nextInt());
					LoginLibUtils.log("lessonId", gsLesson.getLessonId() + "");
				} else if (name.equalsIgnoreCase("lessonTitle")) {
					String title = reader.nextString();
					// The entity is removed, not turned into a space, so "Cell&nbsp;Division"
					// becomes "CellDivision".
					if (title.contains("&nbsp;")) {
						title = title.replace("&nbsp;", "");
					}
					gsLesson.setLessonTitle(title);
					LoginLibUtils.log("lessontitle",
							gsLesson.getLessonTitle() + "");
				} else if (name.equalsIgnoreCase("showType")) {
					String showType = reader.nextString();
					LoginLibUtils.log("action", showType + "as");
					// Once a lesson holds OPEN_VIDEO, later showType keys leave it alone; any
					// other action can be replaced by a later showType. A value containing "html"
					// anywhere, such as "htmlPage", maps to OPEN_HTML. The other values must match
					// exactly, ignoring case, and anything not recognised also falls back to
					// OPEN_HTML.
					if (gsLesson.getActionType() == null
							|| gsLesson.getActionType() != StoreBook.OpenAction.OPEN_VIDEO) {
						if (showType.contains("html")) {
							gsLesson.setActionType(StoreBook.OpenAction.OPEN_HTML);
						} else if (showType.equalsIgnoreCase("flashCard")) {
							gsLesson.setActionType(StoreBook.OpenAction.OPEN_FLASH_CARD);
						} else if (showType.equalsIgnoreCase("mcq")) {
							gsLesson.setActionType(StoreBook.OpenAction.OPEN_TEST);
						} else if (showType.equalsIgnoreCase("videoArrOnly")) {
							gsLesson.setActionType(StoreBook.OpenAction.OPEN_VIDEO_ONLY);
						} else if (showType.equalsIgnoreCase("videoArr")) {
							gsLesson.setActionType(StoreBook.OpenAction.OPEN_VIDEO);
						} else {
							gsLesson.setActionType(StoreBook.OpenAction.OPEN_HTML);
						}
					}
				} else if (name.equalsIgnoreCase("testType")) {
					String testType = reader.nextString();
					LoginLibUtils.log("action", testType + "as");
					// A testType value that is not recognised becomes NONE, so the lesson always
					// ends up with a test type once this key appears.
					if (testType.equalsIgnoreCase("html")) {
						gsLesson.setTestType(StoreBook.TestType.HTML);
					} else if (testType.equalsIgnoreCase("flashCard")) {
						gsLesson.setTestType(StoreBook.TestType.FLASH_CARD);
					} else if (testType.equalsIgnoreCase("showAnswer")) {
						gsLesson.setTestType(StoreBook.TestType.SHOW_ANSWER);
					} else {
						gsLesson.setTestType(StoreBook.TestType.NONE);
					}
				} else if (name.equalsIgnoreCase("videoArr")) {
					// Gathers each entry's img, video (stored as webPath), caption and type into
					// one CompleteVideoContentData. The lesson keeps it only as the Gson string
					// built below.
					reader.beginArray();
					CompleteVideoContentData completeVideoContentData = new CompleteVideoContentData();
					completeVideoContentData.setVideoList(new ArrayList<VideoContentData>());
					while (reader.hasNext()) {
						reader.beginObject();
						VideoContentData contentData = new VideoContentData();
						completeVideoContentData.getVideoList().add(
								contentData);
						while (reader.hasNext()) {
							String videoDataEle = reader.nextName();
							if (videoDataEle.equalsIgnoreCase("img")) {
								contentData.setImg(reader.nextString());
							} else if (videoDataEle.equalsIgnoreCase("video")) {
								contentData.setWebPath(reader.nextString());
							} else if (videoDataEle.equalsIgnoreCase("caption")) {
								contentData.setCaption(reader.nextString());
							} else if (videoDataEle.equalsIgnoreCase("type")) {
								contentData.setType(reader.nextString());
							} else {
								reader.skipValue();
							}
						}
						reader.endObject();
					}
					reader.endArray();
					Gson gson = new Gson();
					String videoJson = gson.toJson(completeVideoContentData,
							CompleteVideoContentData.class);
					LoginLibUtils.log("videoJson", videoJson + "as");
					gsLesson.setVideoJson(videoJson);
				} else if (name.equalsIgnoreCase("topicArr")) {
					// Topic ids count 0, 1, 2 and so on in array order and start again for each
					// lesson. Each topic copies the lesson's id and title at the moment this array
					// is reached, so those keys must come before topicArr in the lesson object to
					// be carried over.
					reader.beginArray();
					ArrayList<GSTopic> topicList = new ArrayList<GSTopic>();
					gsLesson.setTopicArray(topicList);
					int i = 0;
					while (reader.hasNext()) {
						reader.beginObject();
						GSTopic gsTopic = new GSTopic();
						gsTopic.setTopicId(i++ + "");
						gsTopic.setChapterId(storeBook.getProjectID());
						gsTopic.setContentType(selectedItem);
						gsTopic.setSubjectId(storeBook.getParentGroupId());
						gsTopic.setLessonId(gsLesson.getLessonId() + "");
						topicList.add(gsTopic);
						ArrayList<GSNugget> gsNuggets = new ArrayList<GSNugget>();
						gsTopic.setLessonTitle(gsLesson.getLessonTitle());
						gsTopic.setgsNugget(gsNuggets);
						while (reader.hasNext()) {
							String topicJSONname = reader.nextName();
							if (topicJSONname.equalsIgnoreCase("html")) {
								gsTopic.setTopicContent(reader.nextString());
							} else if (topicJSONname
									.equalsIgnoreCase("nuggets")) {
								reader.beginArray();
								while (reader.hasNext()) {
									reader.beginObject();
									GSNugget gsNugget = new GSNugget();
									gsNuggets.add(gsNugget);
									while (reader.hasNext()) {
										String nuggetJSONname = reader
												.nextName();
										if (nuggetJSONname
												.equalsIgnoreCase("type")) {
											gsNugget.setType(reader.nextString());
										} else if (nuggetJSONname
												.equalsIgnoreCase("title")) {
											gsNugget.setTitle(reader
													.nextString());
										} else if (nuggetJSONname
												.equalsIgnoreCase("description")) {
											gsNugget.setDescription(reader
													.nextString());
										} else {
											reader.skipValue();
										}
									}
									reader.endObject();
								}
								reader.endArray();
							} else {
								reader.skipValue();
							}
						}
						// Every topic of a book uses the same file path, for example
						// ".../Android/data/<package>/42nuggets.txt" for book id "42". Each topic
						// overwrites the file, and the topic keeps the returned text.
						if (gsNuggets.size() > 0) {
							StringBuilder builder = new StringBuilder();
							builder.append(Environment
									.getExternalStorageDirectory()
									+ "/Android/data/"
									+ context.getPackageName()
									+ "/"
									+ storeBook.getBookID() + "nuggets.txt");
							gsTopic.setNuggetsJSON(writeNuggetsJson(builder
									.toString(), gsNuggets, context));
						}
						reader.endObject();
						// A new manager is opened and closed for each topic. The action, video and
						// test values copied below are whatever the lesson held when this topic
						// finished, so showType, videoArr and testType must also come before
						// topicArr.
						GSTopicManager gsTopicManager = new GSTopicManager();
						gsTopicManager.opengsTopicDAO();
						gsTopic.setActionType(gsLesson.getActionType());
						gsTopic.setVideoJson(gsLesson.getVideoJson());
						gsTopic.setTestType(gsLesson.getTestType());
						// When the lesson had no showType, the topic gets OPEN_NONE. When it had
						// no testType, the topic gets NONE. Empty or missing HTML is stored as a
						// single space.
						if (gsTopic.getActionType() == null) {
							gsTopic.setActionType(StoreBook.OpenAction.OPEN_NONE);
						}
						if (gsTopic.getTestType() == null) {
							gsTopic.setTestType(StoreBook.TestType.NONE);
						}
						if (gsTopic.getTopicContent() == null
								|| gsTopic.getTopicContent().length() == 0) {
							gsTopic.setTopicContent(" ");
						}
						gsTopicManager.insert(gsTopic, newdata);
						newdata = false;
						gsTopicManager.closeMeritnatonTopicDAO();
						// After the insert the HTML is cleared from the in-memory topic, so the
						// topics in the returned lessons have null content. The HTML is kept only
						// through what insert stored.
						gsTopic.setTopicContent(null);
					}
					reader.endArray();
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		}
		reader.endArray();
		reader.close();
		return lessons;
	}

	/**
	 * Any selection other than STUDY or REVISE, null included, reads the test file. If the file is
	 * missing, the content comes from GSTopicManager by project id and selection. Otherwise the
	 * file is decoded to a temporary copy, parsed, and the copy deleted. The source file is
	 * deleted only when at least one lesson came back, so an empty file stays and is parsed again
	 * on the next call. A parse exception is logged and an empty GSBookContent is returned.
	 */
	public static GSBookContent parseBookContent(Context context,
			StoreBook storeBook, LoginLibUtils.UserSelection selectedItem)
			throws IOException, JSONException {
		UserLoginData loginData = LoginTask.getBookStoreUserLoginData(context);
		GSBookContent gsBookContent = null;
		String downloadedFilePath = null;
		downloadedFilePath = FileUtils.getRootPathOfChapter(context,
				storeBook.getBookID());
		downloadedFilePath = FileUtils
				.getRootPathOfChapterWithoutZip(downloadedFilePath);
		String newfilePath = null;
		if (selectedItem == LoginLibUtils.UserSelection.STUDY) {
			newfilePath = downloadedFilePath + "/json/study/json.txt";
		} else if (selectedItem == LoginLibUtils.UserSelection.REVISE) {
			newfilePath = downloadedFilePath + "/json/revise/json.txt";
		} else {
			newfilePath = downloadedFilePath + "/json/test/json.txt";
		}

		File pathFile = new File(newfilePath);
		if (!pathFile.exists()) {
			gsBookContent = new GSBookContent();
			GSTopicManager topicManager = new GSTopicManager();
			topicManager.opengsTopicDAO();
			gsBookContent = topicManager.getBookContent(storeBook.getProjectID(),
					selectedItem);
			topicManager.closeMeritnatonTopicDAO();
		} else {
			String content = decodeToTempFile(pathFile);
			gsBookContent = new GSBookContent();
			FileInputStream jsonStream = null;
			try {
				File path = new File(content);
				jsonStream = new FileInputStream(path);
				ArrayList<GSLesson> lessons = readJsonStream(
						jsonStream, storeBook, selectedItem,
						context, loginData.getUserName());
				path.delete();
				if (lessons != null && lessons.size() > 0) {
					pathFile.delete();
				}
				gsBookContent.setLessonList(lessons);

				try {
					// The version number is inserted before persisting. Failures in this block are
					// logged on their own, so the parsed lesson list is still returned.
					LoginLibUtils.insertVersionNumber(CONTEXT, storeBook);
					persistBook(lessons, storeBook.getBookID(), selectedItem);
					LoginLibUtils.persistBook(CONTEXT, storeBook.getBookID(),
							true, selectedItem);
				} catch (Exception e) {
					LoginLibUtils.logException(e);
				}
			} catch (Exception e) {
				LoginLibUtils.logException(e);
			} finally {
				if (jsonStream != null)
					jsonStream.close();
			}
		}
		return gsBookContent;
	}

	/**
	 * Works the same way as parseBookContent, but reads the JSON file as it is, without decoding
	 * it first. It also inserts the version number after persisting instead of before.
	 */
	public static GSBookContent parseNormalBookContent(Context context,
			StoreBook storeBook, LoginLibUtils.UserSelection selectedItem)
			throws IOException, JSONException {
		GSBookContent bookContent = null;
		String downloadedFilePath = null;
		downloadedFilePath = FileUtils.getRootPathOfChapter(context,
				storeBook.getBookID());
		downloadedFilePath = FileUtils
				.getRootPathOfChapterWithoutZip(downloadedFilePath);
		String newfilePath = null;
		if (selectedItem == LoginLibUtils.UserSelection.STUDY) {
			newfilePath = downloadedFilePath + "/json/study/json.txt";
		} else if (selectedItem == LoginLibUtils.UserSelection.REVISE) {
			newfilePath = downloadedFilePath + "/json/revise/json.txt";
		} else {
			newfilePath = downloadedFilePath + "/json/test/json.txt";
		}
		File pathFile = new File(newfilePath);

		if (!pathFile.exists()) {
			bookContent = new GSBookContent();
			GSTopicManager topicManager = new GSTopicManager();
			topicManager.opengsTopicDAO();
			bookContent = topicManager.getBookContent(storeBook.getProjectID(),
					selectedItem);
			topicManager.closeMeritnatonTopicDAO();
		} else {
			bookContent = new GSBookContent();
			UserLoginData loginData = LoginTask
					.getBookStoreUserLoginData(context);
			FileInputStream jsonStream = null;
			try {
				jsonStream = new FileInputStream(pathFile);
				ArrayList<GSLesson> lessons = readJsonStream(
						jsonStream, storeBook, selectedItem,
						context, loginData.getUserName());
				if (lessons != null && lessons.size() > 0) {
					pathFile.delete();
				}
				bookContent.setLessonList(lessons);

				try {
					persistBook(lessons, storeBook.getBookID(), selectedItem);
					LoginLibUtils.persistBook(CONTEXT, storeBook.getBookID(),
							true, selectedItem);
					LoginLibUtils.insertVersionNumber(CONTEXT, storeBook);

				} catch (Exception e) {
					LoginLibUtils.logException(e);

				}

			} catch (Exception e2) {
				LoginLibUtils.logException(e2);
			} finally {
				if (jsonStream != null)
					jsonStream.close();
			}
		}
		return bookContent;
	}

	// Decodes the obfuscated file into a ".temp" file next to it and returns that path.
	private static String decodeToTempFile(File file) throws FileNotFoundException,
			IOException {
		// Takes the length once at the start, then reads 100-byte blocks until the running count
		// reaches that length. Each block is decoded and appended as text to the .temp file, which
		// FileWriter truncates when it opens it.
		int length = (int) file.length();
		byte[] b = new byte[100];
		InputStream in = new FileInputStream(file);
		int bytesRead = 0;
		String temppath = file.getPath() + ".temp";
		File tempFile = new File(temppath);
		tempFile.createNewFile();
		FileWriter fw = new FileWriter(tempFile);
		while (bytesRead < length) {
			bytesRead += in.read(b);
			fw.write(decrypt(b));
		}
		fw.close();
		in.close();
		return temppath;
	}

	/**
	 * XORs every byte of the caller's array in place with the fixed mask 0x40 and builds the
	 * String with the platform default charset. Applying the XOR twice gives back the original
	 * bytes.
	 */
	private static String decrypt(byte[] b) {
		int l = b.length;
		for (int i = 0; i < l; i++) {
			b[i] ^= 0x40;
		}
		return new String(b);
	}

	/**
	 * Inserts one progress row per lesson, with readStatus 0, the logged-in user's name as userId,
	 * and the given content type. It then marks the book as persisted through LoginLibUtils. It
	 * needs CONTEXT both for the login data and for that final call.
	 */
	public static void persistBook(ArrayList<GSLesson> lessons,
			String bookId, LoginLibUtils.UserSelection contentType) {
		UserLoginData merinationLoginResult = LoginTask
				.getBookStoreUserLoginData(CONTEXT);
		GSLessonProgressManager lessonProgressManager = new GSLessonProgressManager();
		lessonProgressManager.openGSLessonProgressDB();
		for (GSLesson lesson : lessons) {
			GSLessonProgress lessonProgress = new GSLessonProgress();
			lessonProgress.setChapterId(lesson.getChapterId());
			lessonProgress.setLessonId(lesson.getLessonId() + "");
			lessonProgress.setReadStatus(0);
			lessonProgress.setSubjectId(lesson.getSubjectId());
			lessonProgress.setUserId(merinationLoginResult.getUserName());
			lessonProgress.setContentType(contentType);
			lessonProgressManager.insert(lessonProgress);
			LoginLibUtils.log("topic", lesson.getLessonTitle() + "t");
		}
		lessonProgressManager.closeGSLessonProgressDB();
		LoginLibUtils.persistBook(CONTEXT, bookId, true, contentType);
	}

	/**
	 * Returns "-1" when there is no pending notification or its class cannot be loaded, and "1"
	 * once the notification has been handled. A null action class becomes the name "null" through
	 * the string concatenation, which throws ClassNotFoundException and so returns "-1".
	 */
	public static String checkForNotifications(Context context,
			ArrayList<CourseCategory> courseCategory) {
		PushNotificationInfo info = PushNotificationUtil
				.getPushNotificationInfo(context);
		LoginLibUtils.log("i am", "called");
		if (info != null) {
			LoginLibUtils.log("info", "called" + info.getActionClass());
			String actionClass = info.getActionClass();
			try {
				Intent intent = new Intent(context, Class.forName("" + actionClass));
				intent.putExtra("pushNotificationJson", info.getJson());
				LoginLibUtils.log("json", info.getJson());
				// For this one class name, compared without regard to case, the built intent is
				// never started. HOME_ACTIVITY is set to "testing" and the JSON is passed to
				// HandleOpenHTMLPushNotification instead.
				if (info
						.getActionClass()
						.equalsIgnoreCase(
								"com.zenrono.android.pushnotification.handler.OpenHtmlBookActivity")) {
					LoginLibConstants.HOME_ACTIVITY = "testing";
					HandleOpenHTMLPushNotification pushNotification = new HandleOpenHTMLPushNotification(
							info.getJson(), context);
					pushNotification.handleNotification();
					return "1";
				}
				context.startActivity(intent);
				return "1";
			} catch (ClassNotFoundException e) {
				LoginLibUtils.logException(e);
			}
		}
		return "-1";
	}
}
