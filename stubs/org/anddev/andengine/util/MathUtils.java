// Stand-in for AndEngine's MathUtils: radians to degrees.
package org.anddev.andengine.util;

public class MathUtils {
	public static float radToDeg(final float pRad) {
		return (float) (pRad * 180 / Math.PI);
	}
}
