/*
 * Shows a themed confirmation dialog for a Facebook feed post and, on confirmation, sends it on a
 * background thread. The constructor loads the theme's background image, fills the text from the
 * bundle's "name" entry and wires the back and ok buttons. onClick either just dismisses, or
 * dismisses, starts the handler's progress state and calls postIt. postIt sends the same bundle
 * given to the constructor and reports the outcome through the owning ViewHandler on the UI
 * thread.
 */
package com.quabefen.drawpong.view;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.android.SessionStore;
import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.R;
import com.quabefen.drawpong.ThemesUtil;

import java.io.IOException;
import java.io.InputStream;

public class FacebookDialog extends Dialog implements View.OnClickListener {
	private Bundle mParameters;
	private ViewHandler mHandler;

	public FacebookDialog(final ViewHandler handler, Bundle parameters) {
		super(handler.mActivity);
		mParameters = parameters;
		mHandler = handler;
		this.setContentView(R.layout.facebook_dialog);
		LinearLayout ll = (LinearLayout) findViewById(R.id.popup_root);

		ViewHandler.assignTypefaceAndColorToView(ll, handler.mTypeface,
				handler.mStateList);
		try {
			String fileName;
			// The default theme reads the image from the root gfx folder; any other theme reads it
			// from a subfolder with its own name, e.g. theme "x" gives "gfx/x/back_message.png".
			if (DrawPongActivity.mTheme.equals(DrawPongActivity.THEME_DEFAULT)) {
				fileName = "gfx/back_message.png";
			} else {
				fileName = "gfx/" + DrawPongActivity.mTheme + "/back_message.png";
			}
			InputStream is = handler.mActivity.getAssets().open(
					fileName);
			Bitmap bm = BitmapFactory.decodeStream(is);
			is.close();
			// Marking the bitmap high density sets how the drawable scales it. If the asset cannot
			// be opened, the exception is only logged and the window keeps its default background.
			bm.setDensity(DisplayMetrics.DENSITY_HIGH);
			BitmapDrawable d = new BitmapDrawable(bm);
			getWindow().setBackgroundDrawable(d);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		TextView tv = (TextView) findViewById(R.id.facebook_text);		
		// The text shown is the "name" entry of the same bundle that postIt later sends.
		tv.setText(parameters.getString("name"));

		ImageView iv = (ImageView) findViewById(R.id.menu_back);
		iv.setOnClickListener(this);
		iv.setImageResource(ThemesUtil.findResForCurrentTheme("mnu_back"));

		iv = (ImageView) findViewById(R.id.menu_ok);
		iv.setOnClickListener(this);
		iv.setImageResource(ThemesUtil
				.findResForCurrentTheme("mnu_theme"));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.menu_back:
			dismiss();
			break;
		case R.id.menu_ok:
			dismiss();
			// The dialog is dismissed and the progress state started before the background post
			// begins.
			mHandler.startFacebookProgress();
			postIt();
			break;
		default:
			break;
		}
	}


	public void postIt() {
		// The network request runs off the UI thread, so every view change below is posted back
		// with runOnUiThread.
		Thread fbt = new Thread() {
			public void run() {
				try {
					String response = mHandler.mActivity.mFacebook.request("me/feed",
							mParameters, "POST");

					Log.d("Tests", "got response: " + response);
					// A null, empty or "false" response is thrown as an error so the outer catch
					// restores the Facebook button.
					if (response == null || response.equals("")
							|| response.equals("false")) {
						Log.v("Error", "Blank response");
						throw new Exception("Blank response");
					}
					// Any response containing "error" logs out and clears the stored session, so
					// the next attempt starts without one. A logout failure is only logged, and
					// the clearing still runs.
					if (response.contains("error")) {
						try {
							mHandler.mActivity.mFacebook.logout(getContext());
						} catch (Exception e1) {
							e1.printStackTrace();
						}

						// Reset values/preferences
						SessionStore.clear(getContext());

						mHandler.mActivity.runOnUiThread(new Runnable() {
							public void run() {
								mHandler.onShowFacebookButton();
							}
						});
					} else {  
						// On success, the button gets the theme's "mnu_facebook_ok" image and any
						// animation on it is stopped.
						mHandler.mActivity.runOnUiThread(new Runnable() {
							public void run() {
								ImageView facebookButton = (ImageView) mHandler
										.findViewById(R.id.menu_facebook);
								facebookButton.setImageResource(mHandler
										.findResByTheme("mnu_facebook_ok"));
								facebookButton.clearAnimation();
							}
						});
					}
				} catch (Exception e) {
					// Every failure, including the blank-response exception above, ends with the
					// Facebook button shown again.
					e.printStackTrace();
					mHandler.mActivity.runOnUiThread(new Runnable() {
						public void run() {
							mHandler.onShowFacebookButton();
						}
					});
				}
			}
		};
		fbt.start();
	}
}
