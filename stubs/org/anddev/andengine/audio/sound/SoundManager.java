// Stand-in for AndEngine's SoundManager: owns the Android SoundPool that every Sound plays through,
// keeps the sounds loaded into it and a master volume.
package org.anddev.andengine.audio.sound;

import java.util.ArrayList;

import android.media.AudioAttributes;
import android.media.SoundPool;

public class SoundManager {
	private static final int MAX_SIMULTANEOUS_STREAMS = 8;

	private final SoundPool mSoundPool;
	private final ArrayList<Sound> mSounds = new ArrayList<Sound>();
	private float mMasterVolume = 1.0f;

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

	public synchronized void add(final Sound pSound) {
		mSounds.add(pSound);
	}

	public synchronized boolean remove(final Sound pSound) {
		return mSounds.remove(pSound);
	}

	public float getMasterVolume() {
		return mMasterVolume;
	}

	public void setMasterVolume(final float pMasterVolume) {
		final ArrayList<Sound> sounds;
		synchronized(this) {
			mMasterVolume = pMasterVolume;
			sounds = new ArrayList<Sound>(mSounds);
		}
		for(final Sound sound : sounds) {
			sound.onMasterVolumeChanged(pMasterVolume);
		}
	}
}
