// Stand-in for OpenFeint's Achievement: remembers, for this process, which achievements were
// unlocked. Answers arrive on the main thread; onFailure while offline or logged out.
package com.openfeint.api.resource;

import android.os.Handler;
import android.os.Looper;

import com.openfeint.api.OpenFeint;

import java.util.HashSet;

public class Achievement {

	public static abstract class UnlockCB {
		public abstract void onSuccess(boolean newUnlock);

		public void onFailure(String exceptionMessage) {
		}
	}

	private static final HashSet<String> mUnlocked = new HashSet<String>();

	private String mId;

	public Achievement(String id) {
		mId = id;
	}

	public void unlock(final UnlockCB cb) {
		Runnable answer;
		if (!OpenFeint.isNetworkConnected()) {
			answer = new Runnable() {
				public void run() {
					cb.onFailure("No network connection");
				}
			};
		} else if (OpenFeint.getCurrentUser() == null) {
			answer = new Runnable() {
				public void run() {
					cb.onFailure("No user logged in");
				}
			};
		} else {
			final boolean newUnlock;
			synchronized (mUnlocked) {
				newUnlock = mUnlocked.add(mId);
			}
			answer = new Runnable() {
				public void run() {
					cb.onSuccess(newUnlock);
				}
			};
		}
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
