// Stand-in for AndEngine's EaseExponentialOut: fast start, slow end (1 - 2^(-10t)).
package org.anddev.andengine.util.modifier.ease;

public class EaseExponentialOut implements IEaseFunction {
	private static EaseExponentialOut INSTANCE;

	private EaseExponentialOut() {
	}

	public static synchronized EaseExponentialOut getInstance() {
		if(INSTANCE == null) {
			INSTANCE = new EaseExponentialOut();
		}
		return INSTANCE;
	}

	@Override
	public float getPercentage(final float pSecondsElapsed, final float pDuration) {
		final float t = pSecondsElapsed / pDuration;
		if(t <= 0) {
			return 0;
		} else if(t >= 1) {
			return 1;
		}
		return (float) (1 - Math.pow(2, -10 * t));
	}
}
