/*
 * Shows the survival menu, where each of four difficulty buttons starts a survival game at the
 * matching SurvivalLevel through the activity. onShow wires the buttons and switches the OpenFeint
 * dashboard button between an offline image with no listener and an online image that opens the
 * dashboard. It also refreshes the sound icon. The back button and back() both return to the main
 * menu.
 */
package com.quabefen.drawpong.view;

import android.view.View;
import android.widget.ImageView;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.ui.Dashboard;
import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.GameScreens;
import com.quabefen.drawpong.R;
import com.quabefen.drawpong.status.GameStatus;
import com.quabefen.drawpong.status.level.SurvivalLevel;

public class SurvivalMenuHandler extends ViewHandler implements View.OnClickListener {
	
	public SurvivalMenuHandler(DrawPongActivity activity) {
		super(activity, R.id.survival_menu, R.layout.survival_menu);
	}

	@Override
	protected void onShow(Object extraInfo) {
		findViewById(R.id.survival_menu_easy).setOnClickListener(this);
		findViewById(R.id.survival_menu_normal).setOnClickListener(this);
		findViewById(R.id.survival_menu_hard).setOnClickListener(this);
		findViewById(R.id.survival_menu_insane).setOnClickListener(this);
		
		// update the dashboard image
		ImageView button = (ImageView)findViewById(R.id.main_openfeint);
		// Checked on every show: while offline the button gets the offline image and loses its
		// listener, so it stays inert until the menu is shown again with a connection.
		if(!OpenFeint.isNetworkConnected()){
			assignImage(R.id.main_openfeint, "mnu_feint_offline");
			button.setOnClickListener(null);
		}else{
			assignImage(R.id.main_openfeint, "mnu_feint");
			button.setOnClickListener(this);
		}
		
		findViewById(R.id.menu_high_scores).setOnClickListener(this);
		findViewById(R.id.back_to_menu).setOnClickListener(this);
		findViewById(R.id.main_sound).setOnClickListener(this);
		
		assignImage(R.id.back_to_menu, "mnu_back");
		updateSoundStatus(mActivity.getGameStatus());
	}

	@Override
	public void back() {
		mActivity.showGameScreen(GameScreens.MainMenu, true);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The setting is toggled in GameStatus and the icon is redrawn from it, so the image and
		// the setting stay in step.
		case R.id.main_sound:
			GameStatus gameStatus = mActivity.getGameStatus();
			gameStatus.toggleSound();
			updateSoundStatus(gameStatus);
			 break;
		case R.id.survival_menu_easy:
			mActivity.startNewSurvivalGame(SurvivalLevel.LEVEL_EASY);
			break;
		case R.id.survival_menu_normal:
			mActivity.startNewSurvivalGame(SurvivalLevel.LEVEL_MEDIUM);
			break;
		case R.id.survival_menu_hard:
			mActivity.startNewSurvivalGame(SurvivalLevel.LEVEL_HARD);
			break;
		case R.id.survival_menu_insane:
			mActivity.startNewSurvivalGame(SurvivalLevel.LEVEL_INSANE);
			break;	
		case R.id.menu_high_scores:
			mActivity.showGameScreen(GameScreens.Scores, true);
			break;
		case R.id.back_to_menu:
			back();
			break;
		case R.id.main_openfeint:
			Dashboard.open();
			break;
		}
	}
	
}
