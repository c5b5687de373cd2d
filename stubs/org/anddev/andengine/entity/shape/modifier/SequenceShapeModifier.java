// Stand-in for AndEngine's SequenceShapeModifier: runs its modifiers one after another, passing
// the time left over by one to the next.
package org.anddev.andengine.entity.shape.modifier;

import org.anddev.andengine.entity.shape.IShape;

public class SequenceShapeModifier implements IShapeModifier {
	private final IShapeModifier[] mShapeModifiers;
	private int mCurrentIndex;
	private IModifierListener<IShape> mModifierListener;

	public SequenceShapeModifier(final IShapeModifier ... pShapeModifiers) {
		mShapeModifiers = pShapeModifiers;
	}

	@Override
	public float getDuration() {
		float duration = 0;
		for(final IShapeModifier modifier : mShapeModifiers) {
			duration += modifier.getDuration();
		}
		return duration;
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
		final IModifierListener<IShape> listener;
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
			listener = isFinished() ? mModifierListener : null;
		}
		if(listener != null) {
			listener.onModifierFinished(this, pShape);
		}
		return pSecondsElapsed - secondsLeft;
	}

	@Override
	public SequenceShapeModifier clone() {
		final IShapeModifier[] copies = new IShapeModifier[mShapeModifiers.length];
		for(int i = 0; i < copies.length; i++) {
			copies[i] = mShapeModifiers[i].clone();
		}
		return new SequenceShapeModifier(copies);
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
