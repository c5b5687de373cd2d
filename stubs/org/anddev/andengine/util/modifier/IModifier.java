// Stand-in for AndEngine's IModifier: a change applied to an item over time, which can be reset
// and tells its listener when it has finished.
package org.anddev.andengine.util.modifier;

public interface IModifier<T> {
	/** Starts again from the beginning; isFinished() is false afterwards. */
	public void reset();

	public boolean isFinished();

	/** In seconds. */
	public float getDuration();

	/** Advances by up to pSecondsElapsed and applies the values to pItem; returns the seconds used. */
	public float onUpdate(final float pSecondsElapsed, final T pItem);

	/** An independent copy with the same settings, at its start. */
	public IModifier<T> clone();

	public IModifierListener<T> getModifierListener();

	public void setModifierListener(final IModifierListener<T> pModifierListener);

	public static interface IModifierListener<T> {
		public void onModifierFinished(final IModifier<T> pModifier, final T pItem);
	}
}
