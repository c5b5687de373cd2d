/*
 * Game-over screen for survival mode: it shows the last score and the best score, sends back to
 * the Survival screen, and retries through the activity. The Facebook button is set up and handled
 * by the ViewHandler base class, which calls postToFacebook here. That method builds the feed-post
 * bundle and passes it to showFacebookDialog.
 */
package com.quabefen.drawpong.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.GameScreens;
import com.quabefen.drawpong.R;
import com.quabefen.drawpong.status.level.SurvivalLevel;

public class GameOverHandler extends ViewHandler implements View.OnClickListener {

	public GameOverHandler(DrawPongActivity activity) {
		super(activity, R.id.game_over, R.layout.game_over);
	}

	@Override
	public void onShow(Object extra) {
		findViewById(R.id.menu_back).setOnClickListener(this);
		findViewById(R.id.menu_retry).setOnClickListener(this);
		// The base class prepares the Facebook button each time the screen is shown, together with
		// the other two buttons.
		onShowFacebookButton();

		TextView text = (TextView) findViewById(R.id.last_score_value);
		text.setText(String.valueOf(getGameStatus().mLastScore));

		TextView best = (TextView) findViewById(R.id.best_score_value);
		// The best score is shown after the localized label and a space, e.g. label text, then "
		// ", then the high score.
		best.setText(mActivity.getString(R.string.best_score)
				+ " " + getGameStatus().getHighScore());

		assignImage(R.id.menu_back, "mnu_back");
		assignImage(R.id.menu_retry, "mnu_retry");
		assignImage(R.id.game_over_image, "game_over_ico");
	}

	@Override
	public void back() {
		// Back always leads to the Survival screen, not the main menu.
		mActivity.showGameScreen(GameScreens.Survival, true);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.menu_back:
			back();
			break;
		case R.id.menu_retry:
			mActivity.retryLastSurvival();
			break;
		case R.id.menu_facebook:
			onClickFacebookButton();
			break;
		default:
			break;
		}
	}

	@Override
	protected void postToFacebook() {
		// The four survival levels pick a difficulty name. Any other value keeps this
		// menu_survival_easy fallback.
		int resId = R.string.menu_survival_easy;
		Bundle parameters = new Bundle();
		parameters.putString("picture",
				"http://studio.example/aux/chalkball/facebook_score.jpg");

		switch (getGameStatus().mLatestLevelPlayed) {
		case SurvivalLevel.LEVEL_EASY:
			resId = R.string.survival_easy;
			break;
		case SurvivalLevel.LEVEL_MEDIUM:
			resId = R.string.survival_medium;
			break;
		case SurvivalLevel.LEVEL_HARD:
			resId = R.string.survival_hard;
			break;
		case SurvivalLevel.LEVEL_INSANE:
			resId = R.string.survival_insane;
			break;
		default:
			break;
		}
		// The format string receives the score first and the difficulty name second, e.g. 120
		// points on medium gives format(template, 120, survival_medium text).
		String msg = String.format(
				mActivity.getString(R.string.facebook_post_score),
				getGameStatus().mLastScore, mActivity.getString(resId));
		// "name" is also the text that FacebookDialog displays for confirmation.
		parameters.putString("name", msg);
		parameters.putString("caption", " ");
		parameters.putString("description",
				mActivity.getString(R.string.facebook_score_desctiption));
		parameters.putString("link",
				"https://market.android.com/details?id=com.quabefen.drawpong");

		// The bundle is not posted here; the dialog posts it only if the user confirms.
		showFacebookDialog(parameters);
	}

}
