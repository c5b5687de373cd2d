// Stand-in for AndEngine's Sound: one sample loaded into the SoundManager's SoundPool; play, stop,
// pause, resume, loop, rate and volume act on the stream of the latest play.
package org.anddev.andengine.audio.sound;

import android.media.SoundPool;

public class Sound {
	private final SoundManager mSoundManager;
	private final int mSoundID;
	private int mStreamID = 0;

	private int mLoopCount = 0;
	private float mRate = 1.0f;
	private float mLeftVolume = 1.0f;
	private float mRightVolume = 1.0f;

	/** pSoundManager may be null (FixSound wraps another Sound); such a Sound plays nothing. */
	public Sound(final SoundManager pSoundManager, final int pSoundID) {
		mSoundManager = pSoundManager;
		mSoundID = pSoundID;
	}

	protected SoundManager getAudioManager() {
		return mSoundManager;
	}

	private SoundPool getSoundPool() {
		return mSoundManager == null ? null : mSoundManager.getSoundPool();
	}

	public synchronized void play() {
		final SoundPool pool = getSoundPool();
		if(pool != null) {
			// Plays at the stored volumes without scaling them by a master volume, unlike
			// AndEngine, whose play multiplies them by the manager's master volume.
			mStreamID = pool.play(mSoundID, mLeftVolume, mRightVolume, 1, mLoopCount, mRate);
		}
	}

	public synchronized void stop() {
		final SoundPool pool = getSoundPool();
		if(pool != null && mStreamID != 0) {
			pool.stop(mStreamID);
			mStreamID = 0;
		}
	}

	public synchronized void pause() {
		final SoundPool pool = getSoundPool();
		if(pool != null && mStreamID != 0) {
			pool.pause(mStreamID);
		}
	}

	public synchronized void resume() {
		final SoundPool pool = getSoundPool();
		if(pool != null && mStreamID != 0) {
			pool.resume(mStreamID);
		}
	}

	public synchronized void release() {
		final SoundPool pool = getSoundPool();
		if(pool != null) {
			stop();
			pool.unload(mSoundID);
		}
	}

	/** -1 loops for ever, 0 plays once, n repeats n more times. */
	public synchronized void setLoopCount(final int pLoopCount) {
		mLoopCount = pLoopCount;
		final SoundPool pool = getSoundPool();
		if(pool != null && mStreamID != 0) {
			pool.setLoop(mStreamID, pLoopCount);
		}
	}

	public void setLooping(final boolean pLooping) {
		setLoopCount(pLooping ? -1 : 0);
	}

	public synchronized void setRate(final float pRate) {
		mRate = pRate;
		final SoundPool pool = getSoundPool();
		if(pool != null && mStreamID != 0) {
			pool.setRate(mStreamID, pRate);
		}
	}

	public synchronized void setVolume(final float pLeftVolume, final float pRightVolume) {
		mLeftVolume = pLeftVolume;
		mRightVolume = pRightVolume;
		// Scales the stored volumes by a fixed 1 and ignores any master volume, which AndEngine's
		// setVolume applies to the stream.
		applyVolume(1.0f);
	}

	public synchronized void onMasterVolumeChanged(final float pMasterVolume) {
		applyVolume(pMasterVolume);
	}

	private void applyVolume(final float pMasterVolume) {
		final SoundPool pool = getSoundPool();
		if(pool != null && mStreamID != 0) {
			pool.setVolume(mStreamID, mLeftVolume * pMasterVolume, mRightVolume * pMasterVolume);
		}
	}
}
