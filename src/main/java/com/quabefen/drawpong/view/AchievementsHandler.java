/*
 * Lists the player's achievements through the shared list-screen behavior and adds a button for
 * the online achievements dashboard. onShow sets up that button before the parent's onShow runs.
 */
package com.quabefen.drawpong.view;

import android.view.View;
import android.widget.ImageView;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.ui.Dashboard;
import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.R;
import com.quabefen.drawpong.status.Achievement;

import java.util.ArrayList;

public class AchievementsHandler extends ListViewHandler<Achievement> {

	public AchievementsHandler(DrawPongActivity activity) {
		super(activity, R.id.ach_description, R.string.achievements, "ach_locked");
	}

	@Override
	protected void onShow(Object extra) {
		ImageView v = ((ImageView)findViewById(R.id.menu_feint));
		v.setVisibility(View.VISIBLE);
		// When offline, the button shows an offline image, does nothing when tapped, and
		// publishAchievements is called on the game status. When online, the button opens the
		// dashboard.
		if (!OpenFeint.isNetworkConnected()) {
			assignImage(R.id.menu_feint, "mnu_feint_offline");
			v.setOnClickListener(null);
			mActivity.getGameStatus().publishAchievements();
		} else {
			assignImage(R.id.menu_feint, "mnu_feint_achievements");
			v.setOnClickListener(this);
		}
		super.onShow(extra);
	}

	@Override
	protected ArrayList<Achievement> getElementsList() {
		return mActivity.getGameStatus().getAchievementList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.menu_back:
				back();
				break;
			case R.id.menu_feint:
				Dashboard.openAchievements();
		        break;
		}
	}
}
