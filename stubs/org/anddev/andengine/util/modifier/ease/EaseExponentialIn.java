// Stand-in for AndEngine's EaseExponentialIn: slow start, fast end (2^(10(t-1))).
package org.anddev.andengine.util.modifier.ease;

public class EaseExponentialIn implements IEaseFunction {
	private static EaseExponentialIn INSTANCE;

	private EaseExponentialIn() {
	}

	public static synchronized EaseExponentialIn getInstance() {
		if(INSTANCE == null) {
			INSTANCE = new EaseExponentialIn();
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
		// AndEngine subtracts 0.001 here; this stub ends exactly at 1.
		return (float) Math.pow(2, 10 * (t - 1));
	}
}
