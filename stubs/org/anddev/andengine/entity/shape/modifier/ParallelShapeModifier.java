// Stand-in for AndEngine's ParallelShapeModifier: runs its modifiers together; finished when all are.
package org.anddev.andengine.entity.shape.modifier;

import org.anddev.andengine.entity.shape.IShape;

public class ParallelShapeModifier implements IShapeModifier {
	private final IShapeModifier[] mShapeModifiers;
	private boolean mFinished;
	private IModifierListener<IShape> mModifierListener;

	public ParallelShapeModifier(final IShapeModifier ... pShapeModifiers) {
		mShapeModifiers = pShapeModifiers;
	}

	@Override
	public float getDuration() {
		float duration = 0;
		for(final IShapeModifier modifier : mShapeModifiers) {
			duration = Math.max(duration, modifier.getDuration());
		}
		return duration;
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
		final IModifierListener<IShape> listener;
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
			listener = mFinished ? mModifierListener : null;
		}
		if(listener != null) {
			listener.onModifierFinished(this, pShape);
		}
		return secondsUsed;
	}

	@Override
	public ParallelShapeModifier clone() {
		final IShapeModifier[] copies = new IShapeModifier[mShapeModifiers.length];
		for(int i = 0; i < copies.length; i++) {
			copies[i] = mShapeModifiers[i].clone();
		}
		return new ParallelShapeModifier(copies);
	}

	@Override
	public IModifierListener<IShape> getModifierListener() {
		return mModifierListener;
	}

	@Override
	public void setModifierListener(final IModifierListener<IShape> pModifierListener) {
		mModifierListener = pModifierListener;
	}
}
