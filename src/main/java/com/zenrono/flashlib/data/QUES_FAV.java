package com.zenrono.flashlib.data;

/**
 * Whether a flash card is marked for revision (stored as question_favourite).
 */
public enum QUES_FAV {
	FALSE, TRUE
}
