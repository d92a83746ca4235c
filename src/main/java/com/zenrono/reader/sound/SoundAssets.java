package com.zenrono.reader.sound;

/**
 * The sounds of the quiz and test screens, loaded by the screen that plays them.
 */
public class SoundAssets {

	public static AndroidSound lessonComplete;
	public static AndroidSound lessonFailed;
	public static AndroidSound correctAnswer;
	public static AndroidSound wrongAnswer;
}
