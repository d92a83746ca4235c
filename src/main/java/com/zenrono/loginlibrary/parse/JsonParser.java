/*
 * Fetches a course group hierarchy from the backend, caches it on external storage, and parses it
 * into a tree of CourseCategory nodes whose leaf nodes hold StoreBook entries.
 * parseProjectMetaData posts the group id with the saved session cookies and passes the response
 * stream to createUserFile, which writes it to a .zip and extracts it to a .txt file. It then
 * reads that text file back through parseProjectMetaDataOffline. The offline path first checks
 * parseFailedUser so an error payload forces a logout, then resets the shared tab labels and tab
 * order in LoginLibConstants and LoginLibUtils. Next, parseResult overwrites those shared values
 * from the JSON, and the maps are saved afterwards. Both methods build the cache file name from
 * the group id and user id in the same way, and that shared path is what links the download to the
 * later read.
 */
package com.zenrono.loginlibrary.parse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.text.TextUtils.SimpleStringSplitter;
import android.widget.Toast;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.common.ZipExtracter;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.data.StoreBook.OpenAction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the Integer-keyed HashMap below, which lint would otherwise flag in
 * favour of SparseArray.
 */
@SuppressLint("UseSparseArrays")
public class JsonParser {

	/**
	 * Static and shared by every instance: it stays empty until a JsonParser has been constructed,
	 * and the constructor fills it.
	 */
	public static Map<Integer, String> loginResult = new HashMap<Integer, String>();

	/**
	 * Each construction puts the same five keys again; put replaces the existing value, so the map
	 * always ends up with exactly these entries.
	 */
	public JsonParser(Context context) {

		loginResult.put(1411, "Username or E-mail address does not exist!");
		loginResult.put(1405, "Invalid Password!");
		loginResult.put(1472, "Facebook Id cannot be empty.");
		// -1 is the fallback key for a generic failure message.
		loginResult.put(-1, "Some error occurred. Please try again.");
		loginResult.put(1473, "Facebook Id not registered.");

	}

	/**
	 * Returns true only when the text parses as a JSON object that has an "error" key. The normal
	 * hierarchy payload is a JSON array, so new JSONObject throws and the last catch yields false,
	 * e.g. "[{...}]" gives false and {"error":"x"} gives true. The logout and the toast are posted
	 * to the activity's UI thread whatever thread calls this.
	 */
	public static boolean parseFailedUser(String inputString, final Activity context) {
		JSONObject response;
		try {
			response = new JSONObject(inputString);
			if (response.has("error")) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LoginLibUtils.forceLogout(context);
						Toast.makeText(context, "You have been logged out.", Toast.LENGTH_SHORT).show();
					}
				});
				// Returns at once; the posted logout runs later on the UI thread, after this
				// method returns.
				return true;
			}
		}  catch (RuntimeException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
		}

		// Reached for valid objects without "error" and for any text that fails to parse.
		return false;
	}

	/**
	 * this method collects all the syllabus categories and projects
	 * 
	 * @return a tree of mapping of projects and its meta data
	 * @throws IOException
	 * @throws ClientProtocolException
	 * @throws JSONException
	 */
	public CourseCategory parseProjectMetaData(Context context,
			boolean available, String groupId) throws ClientProtocolException,
			IOException, JSONException {
		// Passed on to createUserFile, which also fetches the login data itself to build its file
		// paths.
		UserLoginData loginTo = LoginTask.getBookStoreUserLoginData(context);
		BasicHttpResponse response;
		BasicHttpContext localContext = new BasicHttpContext();

		Map<String, String> cookies = LoginTask.getCookies(context);
		// Without stored cookies there is no session, so null is returned without any network
		// call; the same happens when available is false, and the cached file is not consulted
		// then.
		if (cookies.size() <= 0) {
			return null;
		} else if (!available) {
			return null;
		}
		DefaultHttpClient httpclient = new DefaultHttpClient();

		// A form-encoded POST whose only parameter is the group id.
		HttpPost postMethod = new HttpPost("https://backend.coursehub.example/mobile/groupData/getCompressedGroupHierarchyForType");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("groupId", groupId + ""));
		postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		CookieStore cookieStore = new BasicCookieStore();
		// Each saved cookie is rebuilt with path "/", the backend's parent domain and the secure
		// flag, so the client attaches it to this HTTPS request.
		for (Entry<String, String> entry : cookies.entrySet()) {
			BasicClientCookie stdCookie = new
			BasicClientCookie(entry.getKey(),
			entry.getValue());
			stdCookie.setPath("/");
			stdCookie.setDomain(".coursehub.example");
			stdCookie.setSecure(true);
			cookieStore.addCookie(stdCookie);
		}
		// The store is set on both the per-request context and the client, so cookies are
		// available whichever one the request uses.
		localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		httpclient.setCookieStore(cookieStore);

		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is
		// established.
		int timeoutConnection = 6000;
		// Waits up to 6 seconds to connect and then up to 10 seconds between reads of data.
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		httpclient.setParams(httpParameters);

		try {
			response = (BasicHttpResponse) httpclient.execute(postMethod,
					localContext);

			// createUserFile catches and logs its own exceptions, so a failed write or extraction
			// does not stop this method. The offline read below then uses whatever file an earlier
			// download left, or throws FileNotFoundException if there is none.
			createUserFile(loginTo, response.getEntity().getContent(), context,
					groupId + "");

		} catch (ClientProtocolException e) {
			// Protocol errors are logged and rethrown; other IOExceptions from execute propagate
			// without being logged here.
			LoginLibUtils.logException(e);
			throw e;
		}
		
		// The result always comes from the cached text file, never directly from the response
		// stream.
		return parseProjectMetaDataOffline(context, available, groupId + "");
	}

/**
 * Synchronized on the parser instance. The context must be an Activity, because it is cast for the
 * failed-user check. Throws FileNotFoundException when no cache file exists for this group and
 * user.
 */
public synchronized CourseCategory parseProjectMetaDataOffline(Context context, boolean available, String groupId)
		   throws IOException, JSONException {
			UserLoginData userLoginData = LoginTask.getBookStoreUserLoginData(context);
			// Path is <external storage>/Android/data/<package>/user<groupId><userId>.txt; for
			// example, group "12" and user 345 give user12345.txt, the same name createUserFile
			// extracts to.
			String path = Environment.getExternalStorageDirectory() + "/Android/data/"
					          + context.getPackageName() + "/user" +groupId+ userLoginData.getUserId() + ".txt";
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(new File(path))));
		    StringBuffer sb = new StringBuffer("");
		    String line = "";
		    // readLine drops line breaks, so lines are joined with no separator; raw newlines in
		    // JSON can only sit between tokens, so the joined text parses the same.
		    while ((line = in.readLine()) != null) {
		    	sb.append(line);
		       }
		    in.close();
		    String result = sb.toString();
		    LoginLibUtils.log("response string hiearchy", result+"s");
			// The root is a synthetic node filled from nothing in the JSON; each top-level array
			// element becomes one of its children.
			CourseCategory rootCategory = new CourseCategory();
			ArrayList<CourseCategory> childCategory = new ArrayList<CourseCategory>();
			
			rootCategory.setChildCategory(childCategory);
	
			// For an error payload, the activity is finished and null is returned, so callers must
			// handle a null tree.
			if (parseFailedUser(result, (Activity) context)) {
				((Activity) context).finish();
				return null;
			}
			// A normal payload must be a top-level array; an object without "error" throws
			// JSONException here.
			JSONArray jsonArray = new JSONArray(result);
	
			// Defaults are restored before parsing so labels and positions from an earlier group
			// do not carry over. The default order is study 0, test 1, revise 2, and parseResult
			// overrides these only where the JSON supplies names or a showOrder.
			LoginLibConstants.STUDY_TEXT = "STUDY";
			LoginLibConstants.TEST_TEXT = "TEST";
			LoginLibConstants.REVISE_TEXT = "REVISE";
			LoginLibConstants.STUDY_POSITION = 0;
			LoginLibConstants.TEST_POSITION = 1;
			LoginLibConstants.REVISE_POSITION = 2;
			LoginLibUtils.bottomBarTextHashMap.put(UserSelection.STUDY, LoginLibConstants.STUDY_TEXT);
			LoginLibUtils.bottomBarTextHashMap.put(UserSelection.TEST, LoginLibConstants.TEST_TEXT);
			LoginLibUtils.bottomBarTextHashMap.put(UserSelection.REVISE, LoginLibConstants.REVISE_TEXT);
			LoginLibUtils.orderMap.put(UserSelection.STUDY, LoginLibConstants.STUDY_POSITION);
			LoginLibUtils.orderMap.put(UserSelection.TEST, LoginLibConstants.TEST_POSITION);
			LoginLibUtils.orderMap.put(UserSelection.REVISE, LoginLibConstants.REVISE_POSITION);
			// The group taken from LoginLibUtils.getGroupId starts as paid; parseResult sets it to
			// unpaid as soon as any book has paid equal to 1.
			LoginLibUtils.putIsUserPaidForTheGroup(context, true, ""+ LoginLibUtils.getGroupId(context));
			parseResult(rootCategory.getChildCategory(), jsonArray, context);
			// The maps are saved after parsing so the stored copies include the JSON overrides.
			LoginLibUtils.putOrderHashMap(context, LoginLibUtils.orderMap);
			LoginLibUtils.putBottomBarTextHashMap(context,
					LoginLibUtils.bottomBarTextHashMap);
			return rootCategory;
	}
	
	/**
	 * Copies the response body to the .zip path and has ZipExtracter write the .txt path that the
	 * offline parser reads. Any exception is logged and swallowed, so callers cannot tell whether
	 * the cache was refreshed.
	 */
	private void createUserFile(UserLoginData loginTo, InputStream responseStream,
			Context context, String groupId) {
		FileOutputStream fOut;
		File file = null;
		UserLoginData userLoginData = LoginTask.getBookStoreUserLoginData(context);
		String textFile = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName()
				+ "/user" + groupId + userLoginData.getUserId() + ".txt";
		String zipFile = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName()
				+ "/user" + groupId + userLoginData.getUserId() + ".zip";
		
		try {
			// creates the parent directories; the leaf directory is removed again
			file = new File(zipFile);
			file.mkdirs();
			// Whether the path was just made a directory or still holds an earlier download,
			// exists() is true and delete() clears it, so the stream opens a fresh file.
			if (file.exists()) {
				file.delete();
			}
			
			fOut = new FileOutputStream(file);
			int len;
			byte buf[] = new byte[1024];

			// Copies in 1 KB chunks until read returns -1 at end of stream.
			while ((len = responseStream.read(buf)) > 0) {
				fOut.write(buf, 0, len);
			}

			responseStream.close();
			fOut.close();
			ZipExtracter.extractFile(new FileInputStream(new File(zipFile)), textFile, zipFile, context);
		} catch (Exception e) {
			LoginLibUtils.logException(e);
		}

	}

	/**
	 * Recursively appends one CourseCategory per array element to categorylist, depth-first. The
	 * keys group_id, level, parentGroup_id, name, user_id and isLeafNode are required, and a
	 * missing one throws JSONException out of the whole parse. Branch nodes recurse into
	 * "children"; leaf nodes collect course ids and StoreBook entries.
	 */
	private void parseResult(ArrayList<CourseCategory> categorylist,
			JSONArray jArray, Context context) throws JSONException {

		JSONObject jobject = null;
		CourseCategory category = null;

		for (int i = 0; i < jArray.length(); i++) {
			jobject = jArray.getJSONObject(i);
			category = new CourseCategory();
			// The category is added before its fields are read and is then filled in place, so it
			// stays in the list even when a leaf is skipped further down.
			categorylist.add(category);

			category.setGroupId(jobject.getInt("group_id"));
			category.setLevel(jobject.getInt("level"));
			category.setParentGroupId(jobject.getInt("parentGroup_id"));
			category.setName(jobject.getString("name"));
			category.setUserId(jobject.getInt("user_id"));

			// These labels are shared and global, so the last element visited in depth-first order
			// that carries a name sets the label.
			if(jobject.has("studyName") ){
			LoginLibConstants.STUDY_TEXT = jobject.getString("studyName");
			LoginLibUtils.bottomBarTextHashMap.put(UserSelection.STUDY,
					LoginLibConstants.STUDY_TEXT);
			}
			if(jobject.has("testName")){
			LoginLibConstants.TEST_TEXT = jobject.getString("testName");
			LoginLibUtils.bottomBarTextHashMap.put(UserSelection.TEST,
					LoginLibConstants.TEST_TEXT);
			}
			if(jobject.has("reviseName")){
			LoginLibConstants.REVISE_TEXT = jobject.getString("reviseName");
			LoginLibUtils.bottomBarTextHashMap.put(UserSelection.REVISE,
					LoginLibConstants.REVISE_TEXT);
			}

			if (jobject.has("checkSum")) {
				String checksum = jobject.getString("checkSum");
				category.setChecksum(checksum);
			}

			// paid == 1 hides children, any other integer shows them, and a value that is not an
			// integer also hides them. Without the key, the CourseCategory default applies.
			if (jobject.has("paid")) {
				try {
				category.setShowChild(jobject.getInt("paid") == 1 ? false
						: true);
				} catch (org.json.JSONException e) {
					category.setShowChild(false);
				}
			}
			
			// Any category not showing children sets the global status to "FREE"; nothing in this
			// file sets it back.
			if (!category.isShowChild()) {
				LoginLibConstants.USER_STATUS = "FREE";
			}

			if (jobject.has("productId")) {
				category.setProductId(jobject.getString("productId"));
			}

			// tabCount counts which flags are present, not which equal 1; studyFlag 0 and testFlag
			// 1 with no reviseFlag give 2.
			int tabCount = 0;
			if (jobject.has("studyFlag")) {
				category.setStudy(jobject.getInt("studyFlag") == 1 ? true
						: false);
				tabCount++;
			}

			if (jobject.has("testFlag")) {
				category.setTest(jobject.getInt("testFlag") == 1 ? true
						: false);
				tabCount++;
			}

			if (jobject.has("reviseFlag")) {
				category.setRevise(jobject.getInt("reviseFlag") == 1 ? true
						: false);
				tabCount++;
			}
			
			category.setTabCounts(tabCount);

			// Only "NO" (any case) marks a branch; every other value is treated as a leaf.
			String leafNode = jobject.getString("isLeafNode");
			
			if (jobject.has("hasStarterKit")) {
				category.setHasStarterKit(jobject.getString("hasStarterKit").equalsIgnoreCase("1") ? true
						: false);
			}
			
			if (jobject.has("showStarterPopUp")) {
				category.setShowStarterPopUp(jobject.getInt("showStarterPopUp") == 1 ? true
						: false);
			}
			
			if (leafNode.equalsIgnoreCase("NO")) {
				category.setLeafNode(false);
				category.setCoursesArr(null);
				category.setProjectsArr(null);

				JSONArray children = jobject.getJSONArray("children");

				ArrayList<CourseCategory> tCategory = new ArrayList<CourseCategory>();
				category.setChildCategory(tCategory);
				parseResult(category.getChildCategory(), children, context);

			} else {
				JSONArray subarray;
				category.setLeafNode(true);

				try {
					// With projectsArrMeta, the meta entries are parsed recursively as child
					// categories, and the books come from the projectsArr of the first meta entry
					// only.
					if (jobject.has("projectsArrMeta")) {
						category.setHasMeta(true);
						JSONArray metaArray = jobject
								.getJSONArray("projectsArrMeta");

						ArrayList<CourseCategory> tCategory = new ArrayList<CourseCategory>();
						category.setChildCategory(tCategory);
						parseResult(category.getChildCategory(), metaArray,
								context);

						JSONObject projectMetaArryObject = metaArray
								.getJSONObject(0);
						subarray = projectMetaArryObject
								.getJSONArray("projectsArr");
					} else {
						subarray = jobject.getJSONArray("projectsArr");
					}
				} catch (Exception e) {
					// A missing projectsArr, an empty meta array or a failure inside the recursive
					// parse skips the rest of this leaf, leaving it in the list with no course ids
					// and no books.
					continue;
				}

				// coursesArr is a comma-separated id list, e.g. "4,9,17" adds 4, 9 and 17; a
				// non-numeric entry throws NumberFormatException, which is not caught here.
				TextUtils.StringSplitter splitter = new SimpleStringSplitter(
						',');
				splitter.setString(jobject.getString("coursesArr"));
				for (String courseId : splitter) {
					ArrayList<Integer> list = category.getCoursesArr();
					list.add(Integer.parseInt(courseId));
				}

				// Books are appended to the category's own list, which is used as the category
				// holds it.
				ArrayList<StoreBook> storeBooks = category.getProjectsArr();
				StoreBook mStoreBook = null;
				JSONObject bookObj = null;

				for (int k = 0; k < subarray.length(); k++) {
					mStoreBook = new StoreBook();
					bookObj = subarray.getJSONObject(k);

					// bookId gates every field except name, so an entry without it is still added,
					// holding at most a name.
					if (bookObj.has("bookId")) {
						mStoreBook.setBookID(bookObj.getString("bookId"));

						if (bookObj.has("coverImage")) {
							mStoreBook.setCoverImage(bookObj
									.getString("coverImage"));
						}

						if (bookObj.has("coverImageFileName")) {
							mStoreBook.setCoverImageFileName(bookObj
									.getString("coverImageFileName"));
						}

						// The suffix "/version-2" is appended to every download link as received.
						if (bookObj.has("downloadLink")) {
							mStoreBook.setDownloadLink(bookObj
									.getString("downloadLink") + "/version-2");
						}

						if (bookObj.has("paid")) {
							mStoreBook.setShow(bookObj.getInt("paid") == 1 ? false
									: true);
							// A single paid book marks the whole group unpaid, and no later book
							// sets it back within this parse.
							if(!mStoreBook.isShow()){
								LoginLibUtils.putIsUserPaidForTheGroup(context, false, ""+ LoginLibUtils.getGroupId(context));
							}
						}

						if (bookObj.has("userId")) {
							mStoreBook.setUserID(bookObj.getString("userId"));
						}

						// Positions are indexes in the list, e.g. "test,study,revise" gives TEST
						// 0, STUDY 1, REVISE 2. Unknown names are ignored, modes not listed keep
						// their earlier positions, and a later book overrides an earlier one.
						if (bookObj.has("showOrder")) {
							String showOrder = bookObj.getString("showOrder");
							String splitArray[] = showOrder.split(",");

							for (int position = 0; position < splitArray.length; position++) {
								if (splitArray[position]
										.equalsIgnoreCase("study")) {
									LoginLibConstants.STUDY_POSITION = position;
									LoginLibUtils.orderMap.put(UserSelection.STUDY,
											LoginLibConstants.STUDY_POSITION);
								} else if (splitArray[position]
										.equalsIgnoreCase("test")) {
									LoginLibConstants.TEST_POSITION = position;
									LoginLibUtils.orderMap.put(UserSelection.TEST,
											LoginLibConstants.TEST_POSITION);
								} else if (splitArray[position]
										.equalsIgnoreCase("revise")) {
									LoginLibConstants.REVISE_POSITION = position;
									LoginLibUtils.orderMap.put(UserSelection.REVISE,
											LoginLibConstants.REVISE_POSITION);
								}
							}
						}

						// The selection, paid flag and action are read only when studyFlag is 1.
						// An action other than html or flashCard leaves the default; test and
						// revise below follow the same pattern.
						if (bookObj.has("studyFlag")) {
							mStoreBook.setStudy(bookObj.getInt("studyFlag") == 1 ? true
									: false);
							if (mStoreBook.isStudy()) {

								if (bookObj.has("studyPaid")) {
									mStoreBook
											.setShowStudy(bookObj.getInt("studyPaid") == 1 ? false
													: true);
								}

								mStoreBook.getSelections().add(
										UserSelection.STUDY);

								if (bookObj.has("studyAction")) {
									String action = bookObj
											.getString("studyAction");
									if (action.equalsIgnoreCase("html")) {
										mStoreBook
												.setStudyAction(OpenAction.OPEN_HTML);
									} else if (action
											.equalsIgnoreCase("flashCard")) {
										mStoreBook
												.setStudyAction(OpenAction.OPEN_FLASH_CARD);
									}
								}
							}
						}

						if (bookObj.has("testFlag")) {
							mStoreBook.setTest(bookObj.getInt("testFlag") == 1 ? true
									: false);
							if (mStoreBook.isTest()) {

								if (bookObj.has("testPaid")) {
									mStoreBook
											.setShowTest(bookObj.getInt("testPaid") == 1 ? false
													: true);
								}

								mStoreBook.getSelections().add(
										UserSelection.TEST);
								if (bookObj.has("testAction")) {
									String action = bookObj
											.getString("testAction");
									if (action.equalsIgnoreCase("html")) {
										mStoreBook
												.setTestAction(OpenAction.OPEN_HTML);
									} else if (action
											.equalsIgnoreCase("flashCard")) {
										mStoreBook
												.setTestAction(OpenAction.OPEN_FLASH_CARD);
									}
								}
							}
						}
						
						if (bookObj.has("reviseContainsMultiple")) {
							mStoreBook.setContainMultipleRevise(bookObj.getInt("reviseContainsMultiple") == 1 ? true
									: false);
						}
						
						if (bookObj.has("studyContainsMultiple")) {
							mStoreBook.setContainMultipleStudy(bookObj.getInt("studyContainsMultiple") == 1 ? true
									: false);
						}
						
						if (bookObj.has("testContainsMultiple")) {
							mStoreBook.setContainMultipleTest(bookObj.getInt("testContainsMultiple") == 1 ? true
									: false);
						}

						if (bookObj.has("reviseFlag")) {
							mStoreBook.setRevise(bookObj
									.getInt("reviseFlag") == 1 ? true : false);
							// For revise, the selection is added before revisePaid is read, unlike
							// study and test.
							if (mStoreBook.isRevise()) {
								mStoreBook.getSelections().add(
										UserSelection.REVISE);

								if (bookObj.has("revisePaid")) {
									mStoreBook
											.setShowRevise(bookObj.getInt("revisePaid") == 1 ? false
													: true);
								}
								if (mStoreBook.isRevise()) {
									if (bookObj.has("reviseAction")) {
										String action = bookObj
												.getString("reviseAction");
										if (action.equalsIgnoreCase("html")) {
											mStoreBook
													.setReviseAction(OpenAction.OPEN_HTML);
										} else if (action
												.equalsIgnoreCase("flashCard")) {
											mStoreBook
													.setReviseAction(OpenAction.OPEN_FLASH_CARD);
										}
									}
								}
							}
						}

						if (bookObj.has("productId")) {
							mStoreBook.setProductId(bookObj
									.getString("productId"));
						}

						if (bookObj.has("orientation")) {
							mStoreBook.setOrientation(bookObj.getString(
									"orientation").equalsIgnoreCase("landscape") ? true
									: false);
						}

						if (bookObj.has("metaData")) {
							// metaData holds a JSON object encoded as a string, so it is parsed a
							// second time. Its counts are strings converted with parseInt, so a
							// non-numeric count throws NumberFormatException.
							String metadata = bookObj.getString("metaData");
							JSONObject metaObj = new JSONObject(metadata);
							if (metaObj.has("videos")) {
								mStoreBook.setNoofvideos(Integer
										.parseInt(metaObj.getString("videos")));
							}
							if (metaObj.has("images")) {
								mStoreBook.setNoofimages(Integer
										.parseInt(metaObj.getString("images")));
							}
							if (metaObj.has("interactiveObjs")) {
								mStoreBook.setNoofinteractiveobjs(Integer
										.parseInt(metaObj
												.getString("interactiveObjs")));
							}
						}

						if (bookObj.has("price")) {
							mStoreBook.setPrice(bookObj.getString("price"));
						}

						if (bookObj.has("priceCurrency")) {
							mStoreBook.setPriceCurrency(bookObj.getString("priceCurrency"));
						}
						
						if (bookObj.has("projectDesc")) {
							mStoreBook.setProjectDesc(bookObj
									.getString("projectDesc"));
						}

						if (bookObj.has("projectId")) {
							mStoreBook.setProjectID(bookObj
									.getString("projectId"));
						}

						if (bookObj.has("projectPdf")) {
							mStoreBook
									.setProjectPDF(bookObj.getString("projectPdf"));
						}
						
						if(bookObj.has("points")){
							// A non-integer points value is only logged, while a bad canPublish or
							// hidden flag throws and ends the parse.
							try{
							mStoreBook.setPoints(bookObj.getInt("points"));
							} catch (JSONException e) {
								LoginLibUtils.logException(e);
							}
						}
						
						if(bookObj.has("canPublish")){
							mStoreBook.setCanPublish(bookObj.getInt("canPublish"));
						}
						
						if(bookObj.has("publishedOn")){
							mStoreBook.setPublishedOn(bookObj.getString("publishedOn"));
						}
						
						if(bookObj.has("publisher")){
							mStoreBook.setPublisher(bookObj.getString("publisher"));
						}
						
						if(bookObj.has("rating")){
							mStoreBook.setRating(bookObj.getString("rating"));
						}
						
						if(bookObj.has("version")){
							mStoreBook.setVersion(bookObj.getString("version"));
						}
						
						if(bookObj.has("parentGroupId")){
							mStoreBook.setParentGroupId(bookObj.getString("parentGroupId"));
						}
						
						// The hidden flags override the earlier flags but do not remove the
						// selections already added; studyFlag 1 with studyHidden 1 leaves isStudy
						// false while STUDY stays in selections.
						if(bookObj.has("studyHidden")){
							mStoreBook.setStudyHidden(bookObj.getInt("studyHidden") == 1 ? true
									: false);
							mStoreBook.setStudy(!mStoreBook.isStudyHidden());
						}
						
						if(bookObj.has("testHidden")){
							mStoreBook.setTestHidden(bookObj.getInt("testHidden") == 1 ? true
									: false);
							mStoreBook.setTest(!mStoreBook.isTestHidden());
						}
						
						if(bookObj.has("reviseHidden")){
							mStoreBook.setReviseHidden(bookObj.getInt("reviseHidden") == 1 ? true
									: false);
							mStoreBook.setRevise(!mStoreBook.isReviseHidden());
						}
						
						if(bookObj.has("isProjectAssessmentProject")){
							mStoreBook.setProjectAssessmentProject(bookObj.getInt("isProjectAssessmentProject") == 1 ? true
									: false);
						}

					}
					// Read whether or not the entry has a bookId.
					if(bookObj.has("name")){
					mStoreBook.setName(bookObj.getString("name"));
					}
					storeBooks.add(mStoreBook);
				}
			}
		}

	}
	
/**
 * Wraps an HTTP entity so its content is read through a gzip decompressor, while the other entity
 * properties come from the wrapped entity.
 */
static class GzipDecompressingEntity extends HttpEntityWrapper {
		
		public GzipDecompressingEntity(final HttpEntity entity) {
			super(entity);
		}

		@Override
		public InputStream getContent()
		throws IOException, IllegalStateException {

			// the wrapped entity's getContent() decides about repeatability
			InputStream wrappedin = wrappedEntity.getContent();

			// Each call wraps whatever stream the wrapped entity returns, so decompression
			// restarts from the beginning of that stream.
			return new GZIPInputStream(wrappedin);
		}

		/**
		 * -1 is the HttpEntity convention for an unknown length, so readers must consume the
		 * stream to its end.
		 */
		@Override
		public long getContentLength() {
			// length of ungzipped content is not known
			return -1;
		}

	}

}
