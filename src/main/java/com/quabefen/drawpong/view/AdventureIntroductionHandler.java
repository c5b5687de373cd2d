/*
 * Shows the introduction for the Adventure passed to onShow: its title, an optional intro message
 * and three difficulty icons, plus play, back and sound buttons. onShow calls
 * loadAdventureXmlIfRequired before reading any adventure values. The icons are chosen from max
 * speed, vertical gravity and paint timeout. Play starts a game on this adventure, back returns to
 * its world's map, and the sound button toggles sound and refreshes its icon.
 */
package com.quabefen.drawpong.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.GameScreens;
import com.quabefen.drawpong.R;
import com.quabefen.drawpong.status.GameStatus;
import com.quabefen.drawpong.status.level.story.Adventure;

public class AdventureIntroductionHandler extends ViewHandler implements
		View.OnClickListener {

	private Adventure mAdventure;
	private ScrollView mScrollView;

	public AdventureIntroductionHandler(DrawPongActivity activity) {
		super(activity, R.id.adventure_introduction, R.layout.adventure_introduction);
	}
	
	@Override
	protected void onShow(Object extra) {
		mAdventure = (Adventure) extra;
		// This runs before the title, the message and the difficulty values are read below.
		mAdventure.loadAdventureXmlIfRequired();
		findViewById(R.id.menu_back).setOnClickListener(this);
		findViewById(R.id.menu_play).setOnClickListener(this);
		findViewById(R.id.main_sound).setOnClickListener(this);
		GameStatus status = mActivity.getGameStatus();
		updateSoundStatus(status);
		mScrollView = (ScrollView) findViewById(R.id.adventure_introduction_scroll);
		TextView title = (TextView) findViewById(R.id.adventure_introduction_title);
		title.setText(mAdventure.getTitle());
		TextView description = (TextView) findViewById(R.id.adventure_introduction_description);
		// An empty intro message hides both the text and its separator, so no blank block is left
		// on screen.
		if (mAdventure.getIntroMessage().length()>0) {
			description.setVisibility(View.VISIBLE);
			description.setText(mAdventure.getIntroMessage());
			assignImage(R.id.adventure_info_separator, "adventure_info_separator");
			findViewById(R.id.adventure_info_separator).setVisibility(View.VISIBLE);
		} else {
			description.setVisibility(View.GONE);
			findViewById(R.id.adventure_info_separator).setVisibility(View.GONE);
		}
		assignLevelIcons();
		super.onShow(extra);
		assignImage(R.id.menu_back, "mnu_back");
		assignImage(R.id.menu_play, "mnu_play");
	}

	/**
	 * Each icon uses two thresholds. For speed, 20 or more is hard, above 15 is medium and
	 * anything else is easy, so 15 itself is easy and 20 is hard. Gravity uses 9.8 and 6 the same
	 * way, and paint timeout uses 2000 and 1000.
	 */
	private void assignLevelIcons() {
		ImageView speed = (ImageView)findViewById(R.id.adventure_speed_info);
		int drawableId;
		if (mAdventure.mMaxSpeed >= 20f) {
			drawableId = findResByTheme("adventure_info_hard");
		} else if (mAdventure.mMaxSpeed > 15f) {
			drawableId = findResByTheme("adventure_info_med");
		} else {
			drawableId = findResByTheme("adventure_info_easy");
		}
		speed.setImageResource(drawableId);
		ImageView gravity = (ImageView)findViewById(R.id.adventure_gravity_info);
		if (mAdventure.mGravityY >= 9.8) {
			drawableId = findResByTheme("adventure_info_hard");
		} else if (mAdventure.mGravityY > 6) {
			drawableId = findResByTheme("adventure_info_med");
		} else {
			drawableId = findResByTheme("adventure_info_easy");
		}
		gravity.setImageResource(drawableId);
		ImageView duration = (ImageView)findViewById(R.id.adventure_duration_info);
		if (mAdventure.mPaintTimeout >= 2000) {
			drawableId = findResByTheme("adventure_info_hard");
		} else if (mAdventure.mPaintTimeout > 1000) {
			drawableId = findResByTheme("adventure_info_med");
		} else {
			drawableId = findResByTheme("adventure_info_easy");
		}
		duration.setImageResource(drawableId);
	}
	
	@Override
	public void back() {
		mActivity.showGameScreen(GameScreens.AdventureMap, true, mAdventure.getWorld());
	}

	@Override
	public void hide() {
		super.hide();
        // The scroll to the top is posted, so it runs after hide returns. mScrollView is set in
        // onShow, so hide needs onShow to have run first.
        mScrollView.post(new Runnable() {
            public void run() {
            	mScrollView.fullScroll(View.FOCUS_UP);
            }
        });
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.menu_back:
				back();
				break;
			case R.id.menu_play:
				mActivity.startNewGame(mAdventure);
				break;
			case R.id.main_sound:
				GameStatus status = mActivity.getGameStatus();
				// The toggle is stored on the game status, and then the button image is refreshed
				// from that status.
				status.toggleSound();
				updateSoundStatus(status);
				break;
		}
	}
}
