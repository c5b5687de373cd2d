// Stand-in for OpenFeint's Score: a leaderboard entry (player, value, rank); submitTo files it in
// the local Leaderboard stand-in and answers on the main thread.
package com.openfeint.api.resource;

import android.os.Handler;
import android.os.Looper;

import com.openfeint.api.OpenFeint;

public class Score {

	public static abstract class SubmitToCB {
		public abstract void onSuccess(boolean newHighScore);

		public void onFailure(String exceptionMessage) {
		}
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
		Runnable answer;
		if (!OpenFeint.isNetworkConnected()) {
			answer = new Runnable() {
				public void run() {
					cb.onFailure("No network connection");
				}
			};
		} else if (currentUser == null) {
			answer = new Runnable() {
				public void run() {
					cb.onFailure("No user logged in");
				}
			};
		} else {
			user = currentUser;
			final boolean newHighScore = leaderboard.submit(this);
			answer = new Runnable() {
				public void run() {
					cb.onSuccess(newHighScore);
				}
			};
		}
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
