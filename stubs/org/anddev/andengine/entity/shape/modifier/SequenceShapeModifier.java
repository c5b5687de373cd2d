// Stand-in for AndEngine's SequenceShapeModifier: runs its modifiers one after another, passing
// the time left over by one to the next.
package org.anddev.andengine.entity.shape.modifier;

import org.anddev.andengine.entity.shape.IShape;

public class SequenceShapeModifier implements IShapeModifier {
	private final IShapeModifier[] mShapeModifiers;
	private int mCurrentIndex;

	public SequenceShapeModifier(final IShapeModifier ... pShapeModifiers) {
		mShapeModifiers = pShapeModifiers;
	}

	@Override
	public synchronized boolean isFinished() {
		return mCurrentIndex >= mShapeModifiers.length;
	}

	/** Resets every part too and starts again with the first. */
	@Override
	public synchronized void reset() {
		mCurrentIndex = 0;
		for(final IShapeModifier modifier : mShapeModifiers) {
			modifier.reset();
		}
	}

	@Override
	public float onUpdate(final float pSecondsElapsed, final IShape pShape) {
		float secondsLeft = pSecondsElapsed;
		synchronized(this) {
			if(isFinished()) {
				return 0;
			}
			while(mCurrentIndex < mShapeModifiers.length) {
				final IShapeModifier current = mShapeModifiers[mCurrentIndex];
				secondsLeft -= current.onUpdate(secondsLeft, pShape);
				if(!current.isFinished()) {
					break;
				}
				mCurrentIndex++;
			}
		}
		return pSecondsElapsed - secondsLeft;
	}
}
