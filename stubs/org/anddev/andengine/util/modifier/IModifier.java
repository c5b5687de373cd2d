// Stand-in for AndEngine's IModifier: a change applied to an item over time, which can be reset.
package org.anddev.andengine.util.modifier;

public interface IModifier<T> {
	/** Starts again from the beginning; isFinished() is false afterwards. */
	public void reset();

	public boolean isFinished();

	/** Advances by up to pSecondsElapsed and applies the values to pItem; returns the seconds used. */
	public float onUpdate(final float pSecondsElapsed, final T pItem);
}
