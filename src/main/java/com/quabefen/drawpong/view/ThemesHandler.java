/*
 * Lets the player pick the default, notepad or bits theme. A click on a theme button shows a
 * progress dialog, records the chosen name in mThemeToChange and calls applyTheme, which detaches
 * the buttons and asks the activity to switch, passing this handler as the listener. When the
 * activity calls onThemeChanged, show(null) reruns onShow, which rebuilds the list for the new
 * theme, reattaches the buttons and dismisses the dialog.
 */
package com.quabefen.drawpong.view;

import android.app.ProgressDialog;
import android.view.View;

import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.GameScreens;
import com.quabefen.drawpong.OnThemeChangedListener;
import com.quabefen.drawpong.R;

public class ThemesHandler extends ViewHandler implements View.OnClickListener, OnThemeChangedListener{

	/**
	 * Shown while a theme change runs; while it is showing, onClick ignores every click.
	 */
	private ProgressDialog mPopUp;
	private String mThemeToChange;

	public ThemesHandler(DrawPongActivity activity) {
		super(activity, R.id.root_view, R.layout.themes);
	}

	@Override
	protected void onShow(Object extraInfo) {
		super.onShow(extraInfo);
		findViewById(R.id.menu_home).setOnClickListener(this);
		// All three previews are made visible first because onShow runs again after each theme
		// change and must undo the hiding done on the previous run.
		findViewById(R.id.theme_backboard).setVisibility(View.VISIBLE);
		findViewById(R.id.theme_pen).setVisibility(View.VISIBLE);
		findViewById(R.id.theme_eightbits).setVisibility(View.VISIBLE);
		
		findViewById(R.id.theme_backboard_button).setOnClickListener(this);
		findViewById(R.id.theme_pen_button).setOnClickListener(this);
		findViewById(R.id.theme_eightbits_button).setOnClickListener(this);
		
		// The entry for the theme already in use is hidden; for example, with "notepad" active the
		// pen entry disappears and backboard and eightbits remain.
		if (DrawPongActivity.mTheme.equals("default")) {
        	findViewById(R.id.theme_backboard).setVisibility(View.GONE);
        	// Without the pro version, tapping either of the other two previews leads to
        	// onGoProClicked, and their apply buttons are hidden.
        	if(!mActivity.mIsProVersion){
        		findViewById(R.id.theme_pen).setOnClickListener(this);
        		findViewById(R.id.theme_eightbits).setOnClickListener(this);
        		findViewById(R.id.theme_pen_button).setVisibility(View.GONE);
        		findViewById(R.id.theme_eightbits_button).setVisibility(View.GONE);
        	}
        } else if (DrawPongActivity.mTheme.equals("notepad")) {
        	findViewById(R.id.theme_pen).setVisibility(View.GONE);
        } else if (DrawPongActivity.mTheme.equals("bits")) {
        	findViewById(R.id.theme_eightbits).setVisibility(View.GONE);
        }
        try{
        	// Probes only whether the bits font asset can be opened, closing the stream at once;
        	// any exception removes the eightbits apply button and the preview's click.
        	mActivity.getAssets().open("font/bits.ttf").close();
        } catch (Exception e) {
        	//show the image but don't make it selectable
        	findViewById(R.id.theme_eightbits_button).setVisibility(View.GONE);
        	findViewById(R.id.theme_eightbits).setOnClickListener(null);
        }
        
        assignImage(R.id.menu_home, "mnu_back");
        
        // When reached through onThemeChanged, this closes the dialog opened in onClick and ends
        // the theme change.
        if(mPopUp != null && mPopUp.isShowing()){
        	mPopUp.dismiss();
        }
	}

	@Override
	public void back() {
		mActivity.showGameScreen(GameScreens.MainMenu, true);
	}

	@Override
	public synchronized void onClick(View v) {
		if(mPopUp != null && mPopUp.isShowing()){
			return;
		}
		switch(v.getId()){
		case R.id.menu_home:
			back();
			break;
		case R.id.theme_pen:
			onGoProClicked();
			break;
		case R.id.theme_eightbits:
			onGoProClicked();
			break;
		case R.id.theme_backboard_button:
			mPopUp = ProgressDialog.show(mActivity, "", mActivity.getString(R.string.loading_theme), true);
			mThemeToChange = "default";
			applyTheme();
			break;
		case R.id.theme_pen_button:
			mPopUp = ProgressDialog.show(mActivity, "", mActivity.getString(R.string.loading_theme), true);
			mThemeToChange = "notepad";
			applyTheme();
			break;
		case R.id.theme_eightbits_button:
			mPopUp = ProgressDialog.show(mActivity, "", mActivity.getString(R.string.loading_theme), true);
			mThemeToChange = "bits";
			applyTheme();
			break;
		}	
	}

	/**
	 *  Disables the theme buttons and asks the activity to change
	 *  to the selected theme
	 */
	public void applyTheme(){
		findViewById(R.id.theme_backboard_button).setOnClickListener(null);
		findViewById(R.id.theme_pen_button).setOnClickListener(null);
		findViewById(R.id.theme_eightbits_button).setOnClickListener(null);
		mActivity.updateTheme(mThemeToChange, this);
	}

	@Override
	public void onThemeChanged() {
		show(null);
	}
}
