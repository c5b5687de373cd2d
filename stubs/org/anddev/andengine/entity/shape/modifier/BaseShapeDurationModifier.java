// Stand-in for AndEngine's base of the timed shape modifiers: counts the seconds, eases them into
// a progress from 0 to 1 and lets the subclass apply it.
package org.anddev.andengine.entity.shape.modifier;

import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

public abstract class BaseShapeDurationModifier implements IShapeModifier {
	protected final float mDuration;
	private final IEaseFunction mEaseFunction;
	private float mSecondsElapsed;
	private boolean mFinished;

	/** A null ease function means linear progress. */
	public BaseShapeDurationModifier(final float pDuration, final IEaseFunction pEaseFunction) {
		mDuration = pDuration;
		mEaseFunction = pEaseFunction;
	}

	/** Applies the values at pPercentage (0 at the start, 1 at the end). */
	protected abstract void onSetValues(final IShape pShape, final float pPercentage);

	@Override
	public synchronized boolean isFinished() {
		return mFinished;
	}

	@Override
	public synchronized void reset() {
		mSecondsElapsed = 0;
		mFinished = false;
	}

	@Override
	public float onUpdate(final float pSecondsElapsed, final IShape pShape) {
		final float secondsUsed;
		synchronized(this) {
			if(mFinished) {
				return 0;
			}
			final float secondsLeft = mDuration - mSecondsElapsed;
			if(pSecondsElapsed >= secondsLeft) {
				secondsUsed = Math.max(secondsLeft, 0);
				mSecondsElapsed = mDuration;
				mFinished = true;
			} else {
				secondsUsed = pSecondsElapsed;
				mSecondsElapsed += pSecondsElapsed;
			}
			final float percentage;
			if(mFinished) {
				percentage = 1;
			} else if(mEaseFunction != null) {
				percentage = mEaseFunction.getPercentage(mSecondsElapsed, mDuration);
			} else {
				percentage = mSecondsElapsed / mDuration;
			}
			onSetValues(pShape, percentage);
		}
		return secondsUsed;
	}
}
