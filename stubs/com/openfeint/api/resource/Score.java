// Stand-in for OpenFeint's Score: a leaderboard entry (player, value, rank); submitTo files it in
// the local Leaderboard stand-in and answers on the main thread; no answer while offline or logged
// out.
package com.openfeint.api.resource;

import android.os.Handler;
import android.os.Looper;

import com.openfeint.api.OpenFeint;

public class Score {

	public static abstract class SubmitToCB {
		public abstract void onSuccess(boolean newHighScore);
	}

	public long score;
	public String displayText;
	public int rank;
	public User user;

	public Score(long score, String displayText) {
		this.score = score;
		this.displayText = displayText;
	}

	public void submitTo(final Leaderboard leaderboard, final SubmitToCB cb) {
		final CurrentUser currentUser = OpenFeint.getCurrentUser();
		if (!OpenFeint.isNetworkConnected() || currentUser == null) {
			return;
		}
		user = currentUser;
		final boolean newHighScore = leaderboard.submit(this);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				cb.onSuccess(newHighScore);
			}
		});
	}
}
