// Stand-in for AndEngine's ParallelShapeModifier: runs its modifiers together; finished when all are.
package org.anddev.andengine.entity.shape.modifier;

import org.anddev.andengine.entity.shape.IShape;

public class ParallelShapeModifier implements IShapeModifier {
	private final IShapeModifier[] mShapeModifiers;
	private boolean mFinished;

	public ParallelShapeModifier(final IShapeModifier ... pShapeModifiers) {
		mShapeModifiers = pShapeModifiers;
	}

	@Override
	public synchronized boolean isFinished() {
		return mFinished;
	}

	/** Resets every part too. */
	@Override
	public synchronized void reset() {
		mFinished = false;
		for(final IShapeModifier modifier : mShapeModifiers) {
			modifier.reset();
		}
	}

	@Override
	public float onUpdate(final float pSecondsElapsed, final IShape pShape) {
		float secondsUsed = 0;
		synchronized(this) {
			if(mFinished) {
				return 0;
			}
			boolean allFinished = true;
			for(final IShapeModifier modifier : mShapeModifiers) {
				if(!modifier.isFinished()) {
					secondsUsed = Math.max(secondsUsed, modifier.onUpdate(pSecondsElapsed, pShape));
				}
				allFinished &= modifier.isFinished();
			}
			mFinished = allFinished;
		}
		return secondsUsed;
	}
}
