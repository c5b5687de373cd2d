// Stand-in for OpenFeint's Achievement: remembers, for this process, which achievements were
// unlocked. Answers arrive on the main thread; none while offline or logged out.
package com.openfeint.api.resource;

import android.os.Handler;
import android.os.Looper;

import com.openfeint.api.OpenFeint;

import java.util.HashSet;

public class Achievement {

	public static abstract class UnlockCB {
		public abstract void onSuccess(boolean newUnlock);
	}

	private static final HashSet<String> mUnlocked = new HashSet<String>();

	private String mId;

	public Achievement(String id) {
		mId = id;
	}

	public void unlock(final UnlockCB cb) {
		if (!OpenFeint.isNetworkConnected() || OpenFeint.getCurrentUser() == null) {
			return;
		}
		final boolean newUnlock;
		synchronized (mUnlocked) {
			newUnlock = mUnlocked.add(mId);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				cb.onSuccess(newUnlock);
			}
		});
	}
}
