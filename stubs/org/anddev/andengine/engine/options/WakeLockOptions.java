// Stand-in for AndEngine's WakeLockOptions: which PowerManager wake lock the activity takes while
// the game runs.
package org.anddev.andengine.engine.options;

import android.os.PowerManager;

@SuppressWarnings("deprecation")
public enum WakeLockOptions {
	SCREEN_BRIGHT(PowerManager.SCREEN_BRIGHT_WAKE_LOCK);

	private final int mFlag;

	private WakeLockOptions(final int pFlag) {
		mFlag = pFlag;
	}

	public int getFlag() {
		return mFlag;
	}
}
