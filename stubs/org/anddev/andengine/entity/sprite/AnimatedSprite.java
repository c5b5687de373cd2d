// Stand-in for AndEngine's AnimatedSprite: a TiledSprite that steps through its frames with
// per-frame durations, as the scene updates it.
package org.anddev.andengine.entity.sprite;

import java.util.Arrays;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class AnimatedSprite extends TiledSprite {
	private static final int LOOP_CONTINUOUS = -1;

	private long[] mFrameDurations;
	private int mCurrentFrame;
	private long mFrameElapsedMs;
	private float mLeftoverSeconds;
	/** Further rounds after the current one; LOOP_CONTINUOUS for no end. */
	private int mLoopsLeft;
	private boolean mAnimationRunning;

	public AnimatedSprite(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion) {
		super(pX, pY, pTiledTextureRegion);
	}

	/** One frame per tile, each pFrameDurationEach ms; pLoopCount further rounds (0: play once). */
	public AnimatedSprite animate(final long pFrameDurationEach, final int pLoopCount) {
		final long[] frameDurations = new long[getTextureRegion().getTileCount()];
		Arrays.fill(frameDurations, pFrameDurationEach);
		return animate(frameDurations, pLoopCount);
	}

	/** Frame i shows tile i for pFrameDurations[i] ms. */
	public AnimatedSprite animate(final long[] pFrameDurations, final boolean pLoop) {
		return animate(pFrameDurations, pLoop ? LOOP_CONTINUOUS : 0);
	}

	private synchronized AnimatedSprite animate(final long[] pFrameDurations, final int pLoopCount) {
		long total = 0;
		for(final long duration : pFrameDurations) {
			total += duration;
		}
		mFrameDurations = pFrameDurations.clone();
		mCurrentFrame = 0;
		mFrameElapsedMs = 0;
		mLeftoverSeconds = 0;
		mLoopsLeft = pLoopCount;
		mAnimationRunning = pFrameDurations.length > 0 && total > 0;
		mCurrentTileIndex = 0;
		return this;
	}

	public synchronized boolean isAnimationRunning() {
		return mAnimationRunning;
	}

	public synchronized void stopAnimation(final int pTileIndex) {
		mAnimationRunning = false;
		mCurrentTileIndex = pTileIndex;
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		synchronized(this) {
			if(!mAnimationRunning) {
				return;
			}
			// Whole milliseconds are counted; the fraction is carried to the next update.
			final float seconds = pSecondsElapsed + mLeftoverSeconds;
			final long ms = (long) (seconds * 1000);
			mLeftoverSeconds = seconds - ms / 1000f;
			mFrameElapsedMs += ms;
			while(mFrameElapsedMs >= mFrameDurations[mCurrentFrame]) {
				mFrameElapsedMs -= mFrameDurations[mCurrentFrame];
				if(mCurrentFrame + 1 < mFrameDurations.length) {
					mCurrentFrame++;
				} else if(mLoopsLeft == 0) {
					mAnimationRunning = false;
					return;
				} else {
					if(mLoopsLeft > 0) {
						mLoopsLeft--;
					}
					mCurrentFrame = 0;
				}
				mCurrentTileIndex = mCurrentFrame;
			}
		}
	}
}
