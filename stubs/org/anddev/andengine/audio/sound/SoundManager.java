// Stand-in for AndEngine's SoundManager: owns the Android SoundPool that every Sound plays through.
package org.anddev.andengine.audio.sound;

import android.media.AudioAttributes;
import android.media.SoundPool;

/**
 * Keeps no master volume, unlike AndEngine's SoundManager, which scales every sound.
 */
public class SoundManager {
	private static final int MAX_SIMULTANEOUS_STREAMS = 8;

	private final SoundPool mSoundPool;

	public SoundManager() {
		final AudioAttributes attributes = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_GAME)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.build();
		mSoundPool = new SoundPool.Builder()
				.setMaxStreams(MAX_SIMULTANEOUS_STREAMS)
				.setAudioAttributes(attributes)
				.build();
	}

	public SoundPool getSoundPool() {
		return mSoundPool;
	}
}
