// Stand-in for the old Facebook Android SDK's Facebook: authorize grants a stand-in session at
// once; request keeps "me/feed" posts locally and answers as the Graph API would.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;

public class Facebook {

	public interface DialogListener {
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}

	public static final String TOKEN = "access_token";
	public static final String EXPIRES = "expires_in";

	private String mAppId;
	private String mAccessToken;
	private long mAccessExpires;
	private ArrayList<Bundle> mPosts = new ArrayList<Bundle>();

	public Facebook(String appId) {
		mAppId = appId;
	}

	public synchronized boolean isSessionValid() {
		return mAccessToken != null
				&& (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	/**
	 * No login dialog: the session (a stand-in token that never expires) is granted at once and
	 * onComplete follows on the main thread.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode, final DialogListener listener) {
		final Bundle values = new Bundle();
		synchronized (this) {
			mAccessToken = "standin-" + mAppId + "-" + System.currentTimeMillis();
			mAccessExpires = 0;
			values.putString(TOKEN, mAccessToken);
			values.putString(EXPIRES, "0");
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/**
	 * authorize finishes without an activity, so no result ever needs handling here.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String request(String graphPath, Bundle params, String httpMethod) {
		if (!isSessionValid()) {
			return "{\"error\":{\"type\":\"OAuthException\",\"message\":\"An active access token must be used\"}}";
		}
		if (!"me/feed".equals(graphPath) || !"POST".equals(httpMethod)) {
			return "{\"error\":{\"type\":\"GraphMethodException\",\"message\":\"Unsupported request "
					+ httpMethod + " " + graphPath + "\"}}";
		}
		int id;
		synchronized (mPosts) {
			mPosts.add(new Bundle(params));
			id = mPosts.size();
		}
		Log.i("Facebook", "posted to me/feed: " + params.getString("name"));
		return "{\"id\":\"me_" + id + "\"}";
	}

	public synchronized String logout(Context context) {
		mAccessToken = null;
		mAccessExpires = 0;
		return "true";
	}

	public synchronized String getAccessToken() {
		return mAccessToken;
	}

	public synchronized void setAccessToken(String token) {
		mAccessToken = token;
	}

	public synchronized long getAccessExpires() {
		return mAccessExpires;
	}

	public synchronized void setAccessExpires(long time) {
		mAccessExpires = time;
	}
}
