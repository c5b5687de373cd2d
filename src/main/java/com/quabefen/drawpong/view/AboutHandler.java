/*
 * Shows the about screen: it wires the back and link buttons and builds a title from the app name,
 * version name and build number. onShow reads the build number from a properties asset and keeps
 * "debug" when the asset cannot be read. It then looks up the version name from the package
 * manager. A click either returns to the main menu or opens an external web page.
 */
package com.quabefen.drawpong.view;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.GameScreens;
import com.quabefen.drawpong.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AboutHandler extends ViewHandler implements View.OnClickListener {
	public AboutHandler(DrawPongActivity activity) {
		super(activity, R.id.root_view, R.layout.about);
	}

	@Override
	protected void onShow(Object extra) {
		super.onShow(extra);
		findViewById(R.id.menu_home).setOnClickListener(this);
		assignImage(R.id.menu_home, "mnu_back");
		findViewById(R.id.pilltree_link).setOnClickListener(this);
		String buildNumber = "debug";
		try {
			Properties p = new Properties();
			// try-with-resources closes the asset stream even when load throws.
			try (InputStream is = mActivity.getAssets().open("hudson.properties")) {
				p.load(is);
			}
			buildNumber = p.getProperty("buildNumber");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			PackageInfo pi = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			TextView title = (TextView)findViewById(R.id.title);
			// For example, version name 1.2 and build number 57 give the second line "1.2-57".
			title.setText(mActivity.getString(R.string.app_name) + "\n" + pi.versionName + "-"+buildNumber);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void assignTypefaceAndColorToAllChilds(ViewGroup view, Typeface typeface, ColorStateList color) {
		// The link's color is set after the parent call, so it replaces whatever color that call
		// gave the link.
		super.assignTypefaceAndColorToAllChilds(view, typeface, color);
		((TextView)findViewById(R.id.pilltree_link)).setTextColor(mActivity.getResources().getColor(R.color.default_link_color));
	}

	@Override
	public void back() {
		mActivity.showGameScreen(GameScreens.MainMenu, true);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.menu_home:
				back();
				break;
			case R.id.pilltree_link:
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://studio.example"));
				mActivity.startActivity(intent);
				break;
		}
	}

}
