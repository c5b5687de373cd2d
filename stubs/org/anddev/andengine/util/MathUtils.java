// Stand-in for AndEngine's MathUtils: angle conversions.
package org.anddev.andengine.util;

public class MathUtils {
	public static float radToDeg(final float pRad) {
		return (float) (pRad * 180 / Math.PI);
	}

	public static float degToRad(final float pDegree) {
		return (float) (pDegree * Math.PI / 180);
	}
}
