package com.zenrono.reader.sound;

import android.media.SoundPool;

/**
 * One sound loaded into a SoundPool.
 */
public class AndroidSound {

	private SoundPool soundPool;
	private int soundId;

	public AndroidSound(SoundPool soundPool, int soundId) {
		this.soundPool = soundPool;
		this.soundId = soundId;
	}

	/**
	 * @param volume 0 to 1, on both channels
	 */
	public void play(float volume) {
		soundPool.play(soundId, volume, volume, 0, 0, 1);
	}
}
