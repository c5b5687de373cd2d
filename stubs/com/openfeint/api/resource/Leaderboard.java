// Stand-in for OpenFeint's Leaderboard: keeps the scores submitted in this process, each player's
// best only, best first. Answers arrive on the main thread; while offline, onFailure (scores) or
// none (user score).
package com.openfeint.api.resource;

import android.os.Handler;
import android.os.Looper;

import com.openfeint.api.OpenFeint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Leaderboard {

	public static abstract class GetScoresCB {
		public abstract void onSuccess(List<Score> scores);

		public void onFailure(String exceptionMessage) {
		}
	}

	public static abstract class GetUserScoreCB {
		public abstract void onSuccess(Score score);
	}

	/**
	 * Entries by leaderboard id, best first.
	 */
	private static final HashMap<String, ArrayList<Score>> mBoards = new HashMap<String, ArrayList<Score>>();

	private String mId;

	public Leaderboard(String id) {
		mId = id;
	}

	public void getScores(final GetScoresCB cb) {
		if (!OpenFeint.isNetworkConnected()) {
			postFailure(cb);
			return;
		}
		final List<Score> scores = copyEntries(null);
		post(new Runnable() {
			public void run() {
				cb.onSuccess(scores);
			}
		});
	}

	/**
	 * The local player has no friends here, so the friends' board holds the player's own entry
	 * only.
	 */
	public void getFriendScores(final GetScoresCB cb) {
		if (!OpenFeint.isNetworkConnected()) {
			postFailure(cb);
			return;
		}
		CurrentUser me = OpenFeint.getCurrentUser();
		final List<Score> scores = me != null ? copyEntries(me.name) : new ArrayList<Score>();
		post(new Runnable() {
			public void run() {
				cb.onSuccess(scores);
			}
		});
	}

	/**
	 * Answers with the user's entry, or null when the user has none on this board.
	 */
	public void getUserScore(User user, final GetUserScoreCB cb) {
		if (!OpenFeint.isNetworkConnected()) {
			return;
		}
		List<Score> own = copyEntries(user.name);
		final Score score = own.isEmpty() ? null : own.get(0);
		post(new Runnable() {
			public void run() {
				cb.onSuccess(score);
			}
		});
	}

	/**
	 * Files the score under its user, keeping only the user's best, and ranks the board again.
	 * Returns true when the score is the user's new best.
	 */
	boolean submit(Score score) {
		synchronized (mBoards) {
			ArrayList<Score> entries = mBoards.get(mId);
			if (entries == null) {
				entries = new ArrayList<Score>();
				mBoards.put(mId, entries);
			}
			for (int i = 0; i < entries.size(); i++) {
				Score old = entries.get(i);
				if (old.user.name.equals(score.user.name)) {
					if (old.score >= score.score) {
						return false;
					}
					entries.remove(i);
					break;
				}
			}
			int position = 0;
			while (position < entries.size() && entries.get(position).score >= score.score) {
				position++;
			}
			Score entry = new Score(score.score, score.displayText);
			entry.user = score.user;
			entries.add(position, entry);
			for (int i = 0; i < entries.size(); i++) {
				entries.get(i).rank = i + 1;
			}
			return true;
		}
	}

	/**
	 * Copies of the board's entries, best first; with a user name, that user's entries only.
	 */
	private List<Score> copyEntries(String userName) {
		ArrayList<Score> copies = new ArrayList<Score>();
		synchronized (mBoards) {
			ArrayList<Score> entries = mBoards.get(mId);
			if (entries != null) {
				for (Score entry : entries) {
					if (userName == null || userName.equals(entry.user.name)) {
						Score copy = new Score(entry.score, entry.displayText);
						copy.user = entry.user;
						copy.rank = entry.rank;
						copies.add(copy);
					}
				}
			}
		}
		return copies;
	}

	private void postFailure(final GetScoresCB cb) {
		post(new Runnable() {
			public void run() {
				cb.onFailure("No network connection");
			}
		});
	}

	private void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
