// Stand-in for AndEngine's IEaseFunction: maps the time elapsed in a modifier to its progress.
package org.anddev.andengine.util.modifier.ease;

public interface IEaseFunction {
	/** Progress from 0 (start) to 1 (end) after pSecondsElapsed of pDuration seconds. */
	public float getPercentage(final float pSecondsElapsed, final float pDuration);
}
