/*
 * Shows the end-of-adventure screen for the Adventure passed to onShow, choosing a success or
 * game-over layout from didPass. On success it shows the best score, the current points, the
 * success message and the share button, and it enables the next-adventure button only when another
 * adventure follows. On failure the same button becomes retry. onClick then opens the next
 * adventure's introduction or restarts the same adventure, and back returns to the map of the
 * adventure's world.
 */
package com.quabefen.drawpong.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.GameScreens;
import com.quabefen.drawpong.R;
import com.quabefen.drawpong.status.level.story.Adventure;

public class AdventureEndOfGameHandler extends ViewHandler implements
		View.OnClickListener {

	private Adventure mAdventure;

	public AdventureEndOfGameHandler(DrawPongActivity activity) {
		super(activity, R.id.adventure_end_of_game, R.layout.adventure_end_of_game);
	}
	
	@Override
	public void onShow(Object extra) {
		// The extra must be an Adventure. onClick, back and postToFacebook read this field, so
		// onShow must run before them.
		mAdventure = (Adventure) extra;
		findViewById(R.id.menu_play).setOnClickListener(this);
		findViewById(R.id.menu_back).setOnClickListener(this);
		// The share button starts hidden, and only the success branch calls onShowFacebookButton.
		findViewById(R.id.menu_facebook).setVisibility(View.INVISIBLE);
		TextView title = (TextView) findViewById(R.id.adventure_end_of_game_title);
		TextView subtitle = (TextView) findViewById(R.id.adventure_end_of_game_subtitle);
		TextView score = (TextView) findViewById(R.id.adventure_end_of_game_score);
		TextView message = (TextView) findViewById(R.id.adventure_end_of_game_description);
		ImageView next = (ImageView) findViewById(R.id.menu_play);
		if (mAdventure.didPass()) {
			title.setText(R.string.adventure_success);
			subtitle.setText(mActivity.getString(R.string.best_score) + " " + mAdventure.mHighScore);
			score.setText(String.valueOf(getGameStatus().getPoints()));
			message.setText(mAdventure.getSuccessMessage());
			score.setVisibility(View.VISIBLE);
			onShowFacebookButton();
			if (mAdventure.hasNext()) {
				next.setImageResource(findResByTheme("mnu_next_adventure"));
				findViewById(R.id.menu_play).setOnClickListener(this);
			} else {
				next.setImageResource(findResByTheme("mnu_next_adventure_unactive"));
				// With no next adventure, the button shows an inactive image and has no listener,
				// so taps on it do nothing.
				findViewById(R.id.menu_play).setOnClickListener(null);
			}
		} else {
			title.setText(R.string.game_over);
			subtitle.setText(R.string.game_over_message);
			score.setVisibility(View.GONE);
			next.setImageResource(findResByTheme("mnu_retry"));
			next.setOnClickListener(this);
			message.setText(mAdventure.getFailMessage());
		}
		assignImage(R.id.menu_back, "mnu_back");
	}

	@Override
	public void hide() {
		super.hide();
        final ScrollView scrollView = ((ScrollView)findViewById(R.id.adventure_eog_scroll));
        // The scroll to the top is posted to the view's queue, so it runs after hide returns and
        // the screen starts at the top the next time it is shown.
        scrollView.post(new Runnable() {
            public void run() {
            	scrollView.fullScroll(View.FOCUS_UP);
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
				// The same button means next on success and retry on failure, matching the image
				// set in onShow.
				if (mAdventure.didPass()) {
					mActivity.showGameScreen(GameScreens.AdventureIntroduction, true, mAdventure.next());
				} else {
					mActivity.startNewGame(mAdventure);
				}
				break;
			case R.id.menu_facebook:
				onClickFacebookButton();
				break;
		}
	}
	
	@Override
	protected void postToFacebook() {
		Bundle parameters = new Bundle();
		parameters.putString("picture", "http://studio.example/aux/chalkball/facebook_adventure.jpg");
		String msg = String.format(mActivity.getString(R.string.facebook_post_adventure), mAdventure.getTitle(), mAdventure.mWorld.getTitle());
		parameters.putString("name", msg);
		parameters.putString("caption", " ");
		parameters.putString("description", mActivity.getString(R.string.facebook_adventure_desctiption));
		parameters.putString("link", "https://market.android.com/details?id=com.quabefen.drawpong");
		showFacebookDialog(parameters);
	}

	@Override
	public void back() {
		mActivity.showGameScreen(GameScreens.AdventureMap, true, mAdventure.getWorld());
	}
}
