// Stand-in for OpenFeint's OpenFeint: a local service. Network state comes from the context's
// ConnectivityManager; the player's approval is kept in SharedPreferences.
package com.openfeint.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.openfeint.api.resource.CurrentUser;

public class OpenFeint {
	private static final String PREFS_NAME = "openfeint";
	private static final String PREF_APPROVED = "user_approved";
	private static final String LOCAL_USER_NAME = "Player";

	private static Context mContext;
	private static CurrentUser mCurrentUser;

	/**
	 * Logs in again a player who approved OpenFeint on an earlier run.
	 */
	public static synchronized void initialize(Context context, OpenFeintSettings settings, OpenFeintDelegate delegate) {
		initializeWithoutLoggingIn(context, settings, delegate);
		if (getPrefs().getBoolean(PREF_APPROVED, false)) {
			mCurrentUser = new CurrentUser(LOCAL_USER_NAME);
		}
	}

	public static synchronized void initializeWithoutLoggingIn(Context context, OpenFeintSettings settings, OpenFeintDelegate delegate) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mCurrentUser = null;
	}

	public static synchronized void userApprovedFeint() {
		setApproved(true);
		if (mCurrentUser == null) {
			mCurrentUser = new CurrentUser(LOCAL_USER_NAME);
		}
	}

	public static synchronized void userDeclinedFeint() {
		setApproved(false);
		mCurrentUser = null;
	}

	public static synchronized void logoutUser() {
		mCurrentUser = null;
	}

	public static synchronized boolean isUserLoggedIn() {
		return mCurrentUser != null;
	}

	public static synchronized CurrentUser getCurrentUser() {
		return mCurrentUser;
	}

	public static boolean isNetworkConnected() {
		Context context = getContext();
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The context given to initialize, or null before it. Used by the other stand-in classes.
	 */
	public static synchronized Context getContext() {
		return mContext;
	}

	private static SharedPreferences getPrefs() {
		return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static void setApproved(boolean approved) {
		if (mContext != null) {
			getPrefs().edit().putBoolean(PREF_APPROVED, approved).commit();
		}
	}
}
