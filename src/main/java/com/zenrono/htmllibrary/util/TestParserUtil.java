/*
 * Turns a topic's test content into a TestTO that holds test-level fields and a list of
 * TestQuestionTO entries. The content string is written to temp.txt in the chapter's json folder
 * and read back with a lenient Gson JsonReader. The parser walks the top-level object, goes into
 * the questions array and then into each question's options array, and skips unknown keys at every
 * level. While reading questions it keeps the previous question's positive marks to decide whether
 * all questions carry equal marks. The temporary file is deleted before the result is returned.
 */
package com.zenrono.htmllibrary.util;

import android.content.Context;

import com.google.gson.stream.JsonReader;
import com.zenrono.htmllibrary.to.TestQuestionTO;
import com.zenrono.htmllibrary.to.TestTO;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.gs.data.GSTopic;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class TestParserUtil {

    /**
     * Never returns null: the TestTO and its empty question list exist before reading starts, so
     * an exception keeps whatever was parsed up to that point. Each question is added to the list
     * before its fields are read, so a question cut off by an error stays in the list partly
     * filled.
     */
    public static TestTO parseTestJsonUtil(Context context,GSTopic topic,String bookId){

        String rootPath = FileUtils.getRootPathOfChapter(context,bookId);
        rootPath = FileUtils.getRootPathOfChapterWithoutZip(rootPath);
        String filePath = rootPath + "/json/temp.txt";
        File jsonPath = new File(filePath);
        try {
            // A failure here is only printed. If the json folder does not exist, the writer below
            // fails and is logged, and opening the file for reading then throws into the outer
            // catch, which gives an empty TestTO.
            jsonPath.createNewFile();
        } catch (IOException e){
            e.printStackTrace();
        }
        // The topic content is written to a temporary file and streamed back through JsonReader
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(filePath));
            bw.write(topic.getTopicContent());
            LoginLibUtils.log("topicc", topic.getTopicContent() + "ds");
        } catch (IOException e) {
            LoginLibUtils.logException(e);
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    LoginLibUtils.logException(e);
                }
            }
        }
        // Starts at 0 but is never compared for the first question, because the check below needs
        // at least two questions in the list.
        double prevQuestionMarks = 0;
        TestTO testTo = new TestTO();
        testTo.setQuestionList(new ArrayList<TestQuestionTO>());
        try {

            InputStream in = new FileInputStream(jsonPath);
            JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
            reader.setLenient(true);
            reader.beginObject();
            while (reader.hasNext()) {
                String nextName = reader.nextName();
                if (nextName.equalsIgnoreCase("questions")) {
                    LoginLibUtils.log("nextname", nextName);

                    reader.beginArray();

                    while (reader.hasNext()) {

                        TestQuestionTO questionTO = new TestQuestionTO();
                        testTo.getQuestionList().add(questionTO);

                        reader.beginObject();
                        while (reader.hasNext()) {

                            String key = reader.nextName();
                            if (key.equalsIgnoreCase("questionInstruction")) {
                                questionTO.setQuestionInstruction(reader.nextString());
                            } else if (key.equalsIgnoreCase("questionText")) {
                                questionTO.setQuestionTxt(reader.nextString());
                            } else if (key.equalsIgnoreCase("questionText")) {
                                questionTO.setQuestionTxt(reader.nextString());
                            } else if (key.equalsIgnoreCase("positiveMarks")) {
                                try {
                                    // nextString returns a JSON number in its string form, so both
                                    // 2 and "2" are accepted; null, booleans, objects and arrays
                                    // throw IllegalStateException instead.
                                    String value = reader.nextString();
                                    questionTO.setPositiveMarks(Double.parseDouble(value));
                                    // Each question's positive marks, from the second question
                                    // on, are compared with the previous question's marks, held
                                    // in prevQuestionMarks.
                                    if (testTo.getQuestionList().size() > 1 && prevQuestionMarks != questionTO.getPositiveMarks() && testTo.isEqualMarks()) {
                                        // The flag only moves from true to false: for marks 2, 2,
                                        // 4 it is cleared on the third question and stays cleared.
                                        // A question without positiveMarks leaves
                                        // prevQuestionMarks at the earlier value, so the next
                                        // question is compared with the last question that had
                                        // marks.
                                        testTo.setEqualMarks(false);
                                    }
                                    prevQuestionMarks = questionTO.getPositiveMarks();
                                } catch (NumberFormatException nfe) {
                                    nfe.printStackTrace();
                                }catch (IllegalStateException	 ex) {
                                    // nextString threw without consuming the value, so it must be
                                    // skipped here, or the next nextName call would land on a
                                    // value instead of a name.
                                    reader.skipValue();
                                    ex.printStackTrace();
                                }
                            } else if (key.equalsIgnoreCase("negativeMarks")) {
                                try {
                                    String value = reader.nextString();
                                    questionTO.setNegativeMarks(Double.parseDouble(value));
                                } catch (NumberFormatException nfe) {
                                    nfe.printStackTrace();
                                }catch (IllegalStateException	 ex) {
                                    reader.skipValue();
                                    ex.printStackTrace();
                                }
                            } else if (key.equalsIgnoreCase("type")) {
                                try {
                                    String type = reader.nextString();
                                    // SC, MC and Fill map to the three question types. Any other
                                    // string, and any non-string value handled in the catch below,
                                    // falls back to single choice.
                                    if (type.equalsIgnoreCase("SC")) {
                                        questionTO
                                                .setType(TestQuestionTO.QUESTION_TYPE.SCQ);
                                    } else if (type.equalsIgnoreCase("MC")) {
                                        questionTO
                                                .setType(TestQuestionTO.QUESTION_TYPE.MCQ);
                                    } else if (type.equalsIgnoreCase("Fill")) {
                                        questionTO.setType(TestQuestionTO.QUESTION_TYPE.FILL);
                                    } else {
                                        questionTO.setType(TestQuestionTO.QUESTION_TYPE.SCQ);
                                    }
                                }catch (IllegalStateException	 ex) {
                                    reader.skipValue();
                                    questionTO.setType(TestQuestionTO.QUESTION_TYPE.SCQ);
                                }
                            } else if (key.equalsIgnoreCase("matchStr")) {
                                // Read without a local catch, so a null, boolean, object or array
                                // value here throws into the outer catch and ends parsing of the
                                // whole test.
                                questionTO.setMatchStr(reader.nextString());
                            } else if (key.equalsIgnoreCase("options")) {
                                reader.beginArray();
                                // index counts the option entries seen so far, starting before 0,
                                // so the first option gets 0. Each isAnswer of yes records the
                                // current index as text: options A, B (yes), C (yes) give answers
                                // ["1", "2"]. This relies on option coming before isAnswer inside
                                // each object.
                                int index = -1;
                                questionTO.setOptions(new ArrayList<String>());
                                questionTO.setAnswers(new ArrayList<String>());
                                while (reader.hasNext()) {
                                    reader.beginObject();
                                    while (reader.hasNext()) {
                                        String optionKey = reader.nextName();
                                        if (optionKey.equalsIgnoreCase("option")) {
                                            index++;
                                            questionTO.getOptions().add(
                                                    reader.nextString());
                                        } else if (optionKey.equalsIgnoreCase("isAnswer")) {
                                            // A boolean true here throws IllegalStateException,
                                            // which reaches the outer catch and stops the parse.
                                            String isAnswer = reader.nextString();
                                            if (isAnswer.equalsIgnoreCase("yes")) {
                                                questionTO.getAnswers().add("" + index);
                                            }
                                        } else {
                                            reader.skipValue();
                                        }
                                    }
                                    reader.endObject();

                                }
                                reader.endArray();
                            } else if (key.equalsIgnoreCase("solution")) {
                                questionTO.setSolution(reader.nextString());
                            } else {
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                    }
                    reader.endArray();
                } else if (nextName.equalsIgnoreCase("testId")) {
                    // nextInt accepts a number or a numeric string, and the result is stored as
                    // text. A non-integer value throws into the outer catch, so later keys are not
                    // read.
                    testTo.setTestId("" + reader.nextInt());
                } else if (nextName.equalsIgnoreCase("totalTime")) {
                    testTo.setTotalTime(reader.nextInt());
                } else if (nextName.equalsIgnoreCase("totalMarks")) {
                    testTo.setTotalMarks("" + reader.nextInt());
                } else if (nextName.equalsIgnoreCase("totQues")) {
                    testTo.setTotalQues("" + reader.nextInt());
                } else {
                    reader.skipValue();
                }

            }
            reader.endObject();
            reader.close();

        } catch (Exception e) {
            LoginLibUtils.logException(e);
        }

        // Runs after a successful parse and also after any Exception caught above.
        new File(filePath).delete();
        return testTo;

    }
}
