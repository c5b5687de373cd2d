/*
 * Drives the main menu screen. onShow applies themed images, sends every menu button's click to
 * onClick and syncs the sound icon with the game status. onClick toggles sound, opens another game
 * screen through the activity, starts the preferences activity, finishes the activity, or builds a
 * help popup whose two entries route back into the same onClick. The popup is kept in helpPopUp so
 * that a new popup, a click on a popup entry or onHide can dismiss it.
 */
package com.quabefen.drawpong.view;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.quabefen.drawpong.DevPreferencesActivity;
import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.GameScreens;
import com.quabefen.drawpong.R;
import com.quabefen.drawpong.status.GameStatus;

/**
 * Main menu
 * 
 */
public class MainMenuHandler extends ViewHandler implements View.OnClickListener{

	/**
	 * Null until the help button is first clicked, then replaced on every later help click.
	 */
	private CustomPopupWindow helpPopUp;
	
	public MainMenuHandler(DrawPongActivity activity) {
		super(activity, R.id.main_menu, R.layout.main_menu);
	}

	@Override
	protected void onShow(Object extraInfo) {
		loadIconsByTheme();
		
		findViewById(R.id.main_adventure).setOnClickListener(this);
		findViewById(R.id.main_survival).setOnClickListener(this);
		findViewById(R.id.main_achievements).setOnClickListener(this);
		findViewById(R.id.main_themes).setOnClickListener(this);
		findViewById(R.id.main_help).setOnClickListener(this);
		findViewById(R.id.main_quit).setOnClickListener(this);
		findViewById(R.id.main_sound).setOnClickListener(this);
		findViewById(R.id.main_settings).setOnClickListener(this);
				
		// Runs on every show, so the icon picks up a sound setting that another screen changed.
		GameStatus gameStatus = mActivity.getGameStatus();
		updateSoundStatus(gameStatus);
	}

	private void loadIconsByTheme() {
		assignImage(R.id.main_quit, "home_quit");
		assignImage(R.id.mnu_logo, "mnu_logo");
		assignImage(R.id.main_help, "mnu_help");
	}

	
	public void onClick(View v) {
		 switch (v.getId()) {
		 case R.id.main_sound:
			GameStatus gameStatus = mActivity.getGameStatus();
			gameStatus.toggleSound();
			updateSoundStatus(gameStatus);
			 break;
		 // These ids exist only in the help popup, whose listeners are attached after helpPopUp is
		 // assigned, so it is non-null here; the popup is closed before the screen changes.
		 case R.id.menu_ball_help:
			helpPopUp.dismiss();
			mActivity.showGameScreen(GameScreens.Help, true);
			break;
		 case R.id.menu_about:
			helpPopUp.dismiss();
			mActivity.showGameScreen(GameScreens.About, true);			 
			break;
		 case R.id.main_survival:
			mActivity.showGameScreen(GameScreens.Survival, true);
			break;
		 case R.id.main_adventure:
			mActivity.showGameScreen(GameScreens.AdventureMap, true);
			break;
		 case R.id.main_achievements:
			mActivity.showGameScreen(GameScreens.Awards, true);
			break;
		 case R.id.main_themes:
			mActivity.showGameScreen(GameScreens.Themes, true);
			break;
		 case R.id.main_settings:
			Intent i = new Intent(mActivity, DevPreferencesActivity.class);
			mActivity.startActivity(i);
			break;
		 case R.id.main_quit:
			mActivity.finish();
			break;
		 case R.id.main_help:
			 // An open popup is closed before its reference is replaced; otherwise it would stay
			 // on screen with nothing left to dismiss it.
			 if(helpPopUp != null && helpPopUp.isShowing()){
				 helpPopUp.dismiss();
			 }
			 helpPopUp = new CustomPopupWindow(v);
			 helpPopUp.setContentView(R.layout.help_popup);
			 helpPopUp.findViewById(R.id.help_popup_root).setBackgroundResource(findResByTheme("thepopup"));
			 helpPopUp.findViewById(R.id.menu_about).setOnClickListener(this);
			 helpPopUp.findViewById(R.id.menu_ball_help).setOnClickListener(this);
			 // The popup is not inside mMainView, so the typeface pass in show never reached it
			 // and it is styled here.
			 assignTypefaceAndColorToAllChilds((ViewGroup) helpPopUp.findViewById(R.id.help_popup_root), mTypeface, mStateList);
			 helpPopUp.setOnDismissListener(null);
			 helpPopUp.showLikeQuickAction(
					0, 
					-10			
				);
			 break;
		default:
			break;
		}
	}

	@Override
	public void back() {
		mActivity.finish();
	}

	@Override
	protected void onHide(){
		if(helpPopUp != null && helpPopUp.isShowing()){
			helpPopUp.dismiss();
		}
	}
	
}
