/*
 * Holds shared settings and JSON key names for the flash card library: mutable static strings for
 * storage paths, the card data endpoint, the package name and the JSON file name, plus final keys
 * naming the fields of each question object.
 */
package com.zenrono.flashlib.common;

public class FlashLibConstants {

  	public static String WEB_IMAGE_PATH="";
	public static String FLASH_CARD_JSON_API = "http://author.example/project/project/getObjectDataForGroupIdAndType/flash/flash123/4441/FlashCard/1";
	public static String FLASH_CARD_PACKAGE_NAME = "com.zenrono.flashpp.java";
	public static String FLASH_CARD_JSON_FILE_NAME = "flash_json_file";
	
	
	public static String SD_CARD = "";
	public static String UNZIPPED_DIR ="";
	
	/**
	 * These keys are final, unlike the fields above, so the field names used to read question JSON
	 * cannot be reassigned at runtime.
	 */
	public static final String JSON_QUESTION = "question";
	public static final String JSON_ANSWER = "answer";
	public static final String JSON_REVIEW = "review";
	public static final String JSON_QUESTION_ID = "questionId";
	public static final String JSON_COMPANY = "company";
	public static final String JSON_QUESTION_TEMPLATE = "qTemplate";
	public static final String JSON_ANSWER_TEMPLATE = "aTemplate";
	
}
