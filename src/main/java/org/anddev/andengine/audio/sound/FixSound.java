package org.anddev.andengine.audio.sound;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Wraps a sound so that it keeps playing for a minimum time before a stop takes effect.
 *
 */
public class FixSound extends Sound{

	private static final long MINIMUM_PLAY_TIME = 200;
	private long mStartedTimestamp;
	private Sound mSound;
	private Timer mTimer;
	private TimerTask mTimerTask;
	private boolean mStopped;

	public FixSound(Sound sound){
		//hack for ignoring SoundManager with null
		super(null, 0);
		mSound = sound;
		mTimer = new Timer();
		mTimerTask = new TimerTask(){
			@Override
			public void run() {
				mSound.stop();
				mStopped = true;
			}
		};
		// Starts stopped, so the first play has nothing to cancel or stop.
		mStopped = true;
	}

	@Override
	public void play() {
		synchronized(this){
			// Taken on every play, so the minimum time counts from the latest play.
			mStartedTimestamp = System.currentTimeMillis();
			if(!mStopped){
				// Cancels any delayed stop still pending from an earlier play, so it cannot cut
				// off the sound started below.
				mTimerTask.cancel();
				mTimer.purge();
				mSound.stop();
			}
			mSound.play();
			mStopped = false;
		}
	}

	@Override
	public void stop() {
		synchronized(this){
			long diff = System.currentTimeMillis() - mStartedTimestamp;
			// Delay the stop until the minimum play time has passed
			if(diff<MINIMUM_PLAY_TIME){
				// Keeps only the latest delayed stop pending; play() cancels that one.
				mTimerTask.cancel();
				final long started = mStartedTimestamp;
				mTimerTask = new TimerTask(){
					@Override
					public void run() {
						synchronized(FixSound.this){
							// A play since this stop was asked for keeps its sound playing.
							if(started == mStartedTimestamp){
								mSound.stop();
								mStopped = true;
							}
						}
					}
				};
				// Waits only for the rest of the minimum time. A stop 50 ms after play waits 150
				// ms more, for 200 ms in all.
				mTimer.schedule(mTimerTask, MINIMUM_PLAY_TIME-diff);
			}else{
				mSound.stop();
				mStopped = true;
			}
		}
	}

	@Override
	public void setLoopCount(int pLoopCount) {
		mSound.setLoopCount(pLoopCount);
	}

	@Override
	public void setRate(float pRate) {
		mSound.setRate(pRate);
	}

	@Override
	protected SoundManager getAudioManager() {
		return mSound.getAudioManager();
	}

	@Override
	public void resume() {
		mSound.resume();
	}

	@Override
	public void pause() {
		mSound.pause();
	}

	@Override
	public void release() {
		mTimer.cancel();
		mSound.release();
	}

	@Override
	public void setLooping(boolean pLooping) {
		mSound.setLooping(pLooping);
	}

	@Override
	public void setVolume(float pLeftVolume, float pRightVolume) {
		mSound.setVolume(pLeftVolume, pRightVolume);
	}

	@Override
	public void onMasterVolumeChanged(float pMasterVolume) {
		mSound.onMasterVolumeChanged(pMasterVolume);
	}

}
