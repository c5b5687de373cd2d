// Stand-in for OpenFeint's Dashboard: nothing opens; a Toast names the page that would.
package com.openfeint.api.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.openfeint.api.OpenFeint;

/**
 * Unlike OpenFeint, opens nothing: logs, then toasts the page if a context exists.
 */
public class Dashboard {

	public static void open() {
		show("OpenFeint dashboard");
	}

	public static void openLeaderboard(String leaderboardId) {
		show("OpenFeint leaderboard " + leaderboardId);
	}

	public static void openAchievements() {
		show("OpenFeint achievements");
	}

	private static void show(final String page) {
		final Context context = OpenFeint.getContext();
		Log.i("Dashboard", "would open " + page);
		if (context == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context, page, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
