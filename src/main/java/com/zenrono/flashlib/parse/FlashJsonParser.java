/*
 * Turns a byte-masked JSON file into database rows: each input is first unmasked into a sibling
 * ".temp" file by XOR-ing every byte with 64, then read back from there. parseFlashCardJsonData
 * streams an array of project objects through readJsonStream, which clears the first project's old
 * questions and responses and inserts each complete question. parseTopics loads a whole array of
 * topic objects and inserts each one. The manager fields are created and opened inside
 * readJsonStream, so removeQuestionAndResponse works only after that method has started.
 */
package com.zenrono.flashlib.parse;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.google.gson.stream.JsonReader;
import com.zenrono.flashlib.data.FlashTopic;
import com.zenrono.flashlib.data.Question;
import com.zenrono.flashlib.database.FlashTopicManager;
import com.zenrono.flashlib.database.QuestionManager;
import com.zenrono.flashlib.database.ResponseManager;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlashJsonParser {

	private QuestionManager questionManager;
	private ResponseManager responseManager;

	public boolean parseFlashCardJsonData(Context context, String jsonFilePath) throws JSONException, IOException {
		// A missing path is created as an empty file so the decode step can open it; an empty file
		// then makes beginArray throw in both attempts, so this method returns false.
		File file = new File(jsonFilePath);
		if (!file.exists()) {
			new File(jsonFilePath).createNewFile();
		}
		String tempPath = decodeToTempFile(new File(jsonFilePath));
		File tempPathFile = new File(tempPath);
		boolean isSuccessful = true;
		InputStream inputstream = null;
		try {
			inputstream = new FileInputStream(tempPathFile);
			isSuccessful = this.readJsonStream(inputstream, context, jsonFilePath);
			// The temp file is removed only when readJsonStream returns normally, even with false;
			// after an exception it stays on disk.
			tempPathFile.delete();

		} catch (Exception e) {
			isSuccessful = false;
			LoginLibUtils.logException(e);
		}
		if (inputstream != null) {
			inputstream.close();
		}

		return isSuccessful;
	}

	public boolean parseTopics(Context context, File topicsFile) throws FileNotFoundException, IOException {
		boolean isTaskSuccessfull = false;
		// Unlike parseFlashCardJsonData, a missing topics file is not created first, so the
		// FileInputStream in decodeToTempFile throws out of this method.
		String tempPath = decodeToTempFile(topicsFile);
		FlashTopicManager flashTopicManager = new FlashTopicManager(context);

		File tempPathFile = new File(tempPath);
		try {
			InputStream inputStream = new FileInputStream(tempPathFile);

			String slurp = LoginLibUtils.slurp(inputStream, 100);
			JSONArray jsonArray = new JSONArray(slurp);

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				FlashTopic topic = new FlashTopic();
				// Each key is optional; a topic lacking one is still inserted with that field
				// unset.
				if (jsonObject.has("topicId")) {
					topic.setTopicId(jsonObject.getString("topicId"));
				}
				if (jsonObject.has("projectId")) {
					topic.setProjectId(jsonObject.getString("projectId"));
				}
				if (jsonObject.has("topicName")) {
					topic.setTopicName(jsonObject.getString("topicName"));
				}

				flashTopicManager.insert(topic);
			}
			tempPathFile.delete();

			// True only when every element was inserted; a failure part-way leaves earlier topics
			// in the table and returns false.
			isTaskSuccessfull = true;
		} catch (Exception e) {
			isTaskSuccessfull = false;
			LoginLibUtils.logException(e);
		}

		return isTaskSuccessfull;
	}

	private static String decodeToTempFile(File file) throws FileNotFoundException, IOException {

		// Copies in 100-byte chunks until the running count reaches the original length, unmasking
		// each chunk; "/x/json.txt" becomes "/x/json.txt.temp", and that path is returned.
		int size = (int) file.length();
		byte[] buffer = new byte[100];

		int read = 0;
		InputStream in = new FileInputStream(file);
		FileOutputStream fw;
		File normalFile;
		String path = file.getPath() + ".temp";
		normalFile = new File(path);
		normalFile.createNewFile();
		fw = new FileOutputStream(normalFile);
		while (read < size) {
			int count = in.read(buffer);
			read += count;
			// Each loop pass decodes the buffer in place and writes the bytes that read() returned,
			// so a character whose bytes span two reads stays whole.
			FlashJsonParser.decrypt(buffer);
			fw.write(buffer, 0, count);
		}
		fw.close();
		in.close();
		return path;
	}

	/**
	 * XOR with 64 is its own inverse, so one call masks or unmasks; the array is changed in place
	 * and decodeToTempFile ignores the returned String.
	 */
	private static String decrypt(byte[] bData) {
		for (int ix = 0; ix < bData.length; ++ix)
			bData[ix] = (byte) (bData[ix] ^ 64);
		return new String(bData);
	}

	/**
	 * This method will parse the input stream containing JSON data
	 * 
	 * @param context
	 * @param jsonFilePath
	 * @throws Exception
	 */
	public boolean readJsonStream(InputStream in, Context context, String jsonFilePath) throws Exception {
		JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));

		// New managers are opened on each call and kept in fields so removeQuestionAndResponse can
		// reach them.
		questionManager = new QuestionManager(context);
		responseManager = new ResponseManager(context);

		questionManager.openQuestionDB();
		responseManager.openresponseDB();

		// Only the first projectId in the stream clears old data: for objects with projectId 5
		// then 7, rows for 5 are deleted and old rows for 7 are kept.
		boolean shouldRemovePreviousProjectData = true;

		try {
			reader.beginArray();
		} catch (Exception e) {
			// fall back to reading the original file as plain JSON
			LoginLibUtils.logException(e);
			InputStream in1 = new FileInputStream(jsonFilePath);
			reader = new JsonReader(new InputStreamReader(in1, "UTF-8"));
			reader.beginArray();
		}

		while (reader.hasNext()) {
			reader.beginObject();
			// Questions take the projectId read so far in the same object, so if "data" comes
			// before "projectId" they are stored under project 0.
			int projectId = 0;
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equalsIgnoreCase("projectId")) {
					projectId = reader.nextInt();
					if (shouldRemovePreviousProjectData) {
						removeQuestionAndResponse(projectId);
					}

					shouldRemovePreviousProjectData = false;
					continue;
				}
				if (name.equalsIgnoreCase("data")) {
					reader.beginArray();
					while (reader.hasNext()) {
						reader.beginObject();
						Question question = new Question();
						while (reader.hasNext()) {
							try {
								String key = reader.nextName();
								if (key.equalsIgnoreCase("question")) {
									question.setQuestionStory(reader.nextString());

									continue;
								} else if (key.equalsIgnoreCase("answer")) {
									question.setAnswer(reader.nextString());
									continue;
								} else if (key.equalsIgnoreCase("review")) {
									question.setReview(reader.nextString());
									continue;
								} else if (key.equalsIgnoreCase("company")) {
									question.setCompany(reader.nextString());
									continue;
								} else if (key.equalsIgnoreCase("questionId")) {
									question.setqId(reader.nextString());
									continue;
								} else if (key.equalsIgnoreCase("qTemplate")) {
									question.setQuestionTemplate(reader.nextString());
									continue;
								} else if (key.equalsIgnoreCase("aTemplate")) {
									question.setAnswerTemplate(reader.nextString());
									continue;
								} else if (key.equalsIgnoreCase("topicId")) {
									question.setTopicId(reader.nextString());
									continue;
								} else
									reader.skipValue();

							} catch (Exception e) {
								reader.skipValue();
							}
						}
						if (question.getTopicId() == null || question.getTopicId().length() == 0) {
							question.setTopicId("0");
						}
						question.setIsQuestionSeen(0);

						question.setProjectId(projectId);
						try {

							// A question lacking text or answer is dropped without failing the
							// parse.
							if (question.getQuestionStory() != null && question.getAnswer() != null) {
								questionManager.insert(question);
								LoginLibUtils.log("questionId", question.getqId() + "topic id : " + question.getTopicId());
							}
						} catch (SQLiteException e) {
							LoginLibUtils.logException(e);
							reader.close();
							return false;

						} catch (RuntimeException e) {
							LoginLibUtils.logException(e);
							reader.close();
							return false;

						}

						reader.endObject();
					}
					reader.endArray();
					continue;
				} else
					reader.skipValue();
			}
			reader.endObject();
		}

		reader.endArray();
		reader.close();

		return true;

	}

	/**
	 * Deletes by project id from both the question and response stores through the managers opened
	 * in readJsonStream.
	 */
	private void removeQuestionAndResponse(int currentProjectId) {
		questionManager.delete(currentProjectId);
		responseManager.delete(currentProjectId);

	}

}
