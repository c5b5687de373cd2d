/*
 * Leaderboard screen for the four survival difficulties, backed by OpenFeint. onShow wires the
 * views and adapter and opens the board of the last played level. updateLeaderboard resets the
 * view to a loading state, picks the board id and sends asynchronous requests for the user's score
 * and for the score list. Each callback is stored in a field and acts only while it is still the
 * latest one. A failed list request calls onOffline, which shows the local high score and turns
 * the OpenFeint icon into a retry. Otherwise the icon opens a popup with dashboard, friends filter
 * and login actions.
 */
package com.quabefen.drawpong.view;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.openfeint.api.ui.Dashboard;
import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.GameScreens;
import com.quabefen.drawpong.R;
import com.quabefen.drawpong.view.adapters.HighScoreAdapter;

import java.util.List;

public class HighScoresHandler extends ViewHandler implements View.OnClickListener {
	private ImageView mFeintIcon;
	private TextView mSection;
	/**
	 * Board index from 0 to 3, cycled by the arrow buttons.
	 */
	private int mCurrentBoard;
	private HighScoreAdapter mAdapter;
	/**
	 * Only the callback stored here may update the adapter; older callbacks are ignored when they
	 * arrive.
	 */
	private Leaderboard.GetUserScoreCB mUserScoreCb;
	Leaderboard.GetScoresCB mScoresCb;
	private boolean mFriends;
	private CurrentUser mCurrentUser;
	private String mCurrentBoardId;
	/**
	 * When true, the OpenFeint icon retries the fetch instead of opening the popup.
	 */
	private boolean mOffline;
	private CustomPopupWindow mPopUp;

	private TextView mLoginText;

	private TextView mFilterText;

	private Leaderboard mLeaderboard;

	public HighScoresHandler(DrawPongActivity activity) {
		super(activity, R.id.high_scores, R.layout.high_scores);
	}

	@Override
	protected void onShow(Object extra) {
		mFeintIcon = (ImageView) findViewById(R.id.menu_feint);
		mSection = (TextView) findViewById(R.id.high_scores_section);
		ListView list = (ListView) findViewById(R.id.high_scores_list);
		findViewById(R.id.high_scores_arrow_left).setOnClickListener(this);
		findViewById(R.id.high_scores_arrow_right).setOnClickListener(this);
		findViewById(R.id.menu_back).setOnClickListener(this);
		mFeintIcon.setOnClickListener(this);
		mAdapter = new HighScoreAdapter(mActivity);
		mAdapter.setTypeface(mTypeface);

		mAdapter.setColors(mActivity);
		mAdapter.setSeparatorDrawable(findResByTheme("ach_separator"));
		list.setAdapter(mAdapter);

		assignImage(R.id.high_scores_arrow_left, "left_arrow");
		assignImage(R.id.high_scores_arrow_right, "right_arrow");
		assignImage(R.id.menu_back, "mnu_back");
		assignImage(R.id.scores_loading, "mnu_loading");

		findViewById(R.id.scores_header_layout).setBackgroundResource(
				findResByTheme("background_top"));
		mCurrentBoard = getGameStatus().mLatestLevelPlayed;
		updateLeaderboard();
	}

	protected void updateLeaderboard() {
		mOffline = false;
		mFeintIcon.setImageResource(findResByTheme("mnu_feint_leaderboards"));
		// The icon stays unclickable until scores arrive or the offline view is shown.
		mFeintIcon.setClickable(false);
		findViewById(R.id.high_scores_list).setVisibility(View.GONE);
		findViewById(R.id.scores_offline).setVisibility(View.GONE);
		findViewById(R.id.scores_loading).setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils
				.loadAnimation(mActivity, R.anim.loading);
		findViewById(R.id.scores_loading).setAnimation(anim);

		// Set before the switch so an index outside 0 to 3 still uses the easy board; in that case
		// the section title is left unchanged.
		mCurrentBoardId = mActivity.getString(R.string.leaderboard_easy_id);
		switch (mCurrentBoard) {
		case 0:
			mSection.setText(mActivity.getText(R.string.menu_survival_easy));
			mCurrentBoardId = mActivity.getString(R.string.leaderboard_easy_id);
			break;
		case 1:
			mSection.setText(mActivity.getText(R.string.menu_survival_medium));
			mCurrentBoardId = mActivity
					.getString(R.string.leaderboard_medium_id);
			break;
		case 2:
			mSection.setText(mActivity.getText(R.string.menu_survival_hard));
			mCurrentBoardId = mActivity.getString(R.string.leaderboard_hard_id);
			break;
		case 3:
			mSection.setText(mActivity.getText(R.string.menu_survival_insane));
			mCurrentBoardId = mActivity
					.getString(R.string.leaderboard_insane_id);
			break;
		}
		mAdapter.clean();
		// The local high score for this board is given to the adapter before any online result
		// arrives.
		mAdapter.setLocalUserScore(getGameStatus().getHighScore(mCurrentBoard));
		mLeaderboard = new Leaderboard(mCurrentBoardId);
		// The current user is fetched once and then cached. While it is null, each update tries
		// again, and the user-score request is skipped.
		if (mCurrentUser == null)
			mCurrentUser = OpenFeint.getCurrentUser();
		if (mCurrentUser != null) {
			mUserScoreCb = new Leaderboard.GetUserScoreCB() {
				@Override
				public void onSuccess(Score score) {
					// Comparing with the field drops replies to superseded requests. For example,
					// after two quick right-arrow taps, a late reply for the first board is not
					// shown.
					if (this == mUserScoreCb) {
						mAdapter.setCurrentUserScore(score);
					}
				}
			};
			mLeaderboard.getUserScore(mCurrentUser, mUserScoreCb);
		}

		mScoresCb = new Leaderboard.GetScoresCB() {
			@Override
			public void onSuccess(List<Score> scores) {
				if (this == mScoresCb) {
					mAdapter.setScores(scores);
					ListView list = (ListView) findViewById(R.id.high_scores_list);
					list.setSelection(0);
					findViewById(R.id.scores_loading).setVisibility(View.GONE);
					findViewById(R.id.scores_loading).clearAnimation();
					findViewById(R.id.high_scores_list).setVisibility(
							View.VISIBLE);
					mFeintIcon.setClickable(true);
				}
			}

			@Override
			public void onFailure(String exceptionMessage) {
				// A failure of the newest request switches to the offline view with the local high
				// score.
				if (this == mScoresCb) {
					onOffline();
				}
			}
		};

		// The friends filter only changes which request is sent; both share the same callback.
		if (mFriends) {
			mLeaderboard.getFriendScores(mScoresCb);
		} else {
			mLeaderboard.getScores(mScoresCb);
		}
	}

	@Override
	synchronized public void onClick(View view) {
		switch (view.getId()) {
		case R.id.menu_back:
			back();
			break;
		case R.id.open_feint:
			mPopUp.dismiss();
			Dashboard.openLeaderboard(mCurrentBoardId);
			break;
		case R.id.filter_friends:
			mPopUp.dismiss();
			// Toggling the filter refetches the current board at once.
			mFriends = !mFriends;
			updateLeaderboard();
			break;
		case R.id.login_feint:
			mPopUp.dismiss();
			if (OpenFeint.isUserLoggedIn()) {
				// Logging out also records that the user declined; logging in opens the dashboard
				// and records approval.
				OpenFeint.logoutUser();
				OpenFeint.userDeclinedFeint();
			} else {
				Dashboard.open();
				OpenFeint.userApprovedFeint();
			}
			break;
		case R.id.high_scores_arrow_left:
			// Left wraps from 0 to 3; right wraps from 3 to 0 through (3 + 1) % 4.
			mCurrentBoard = (mCurrentBoard == 0) ? 3 : mCurrentBoard - 1;
			updateLeaderboard();
			break;
		case R.id.high_scores_arrow_right:
			mCurrentBoard = (mCurrentBoard + 1) % 4;
			updateLeaderboard();
			break;
		case R.id.menu_feint:
			if (mOffline) {
				updateLeaderboard();
			} else {
				showFeintPopup();
			}
			break;
		}
	}

	synchronized private void showFeintPopup() {
		// An open popup is dismissed before it is replaced, so only one popup is ever tracked.
		if (mPopUp != null && mPopUp.isShowing()) {
			mPopUp.dismiss();
		}
		mPopUp = new CustomPopupWindow(mFeintIcon);
		mPopUp.setContentView(R.layout.feint_popup);
		mLoginText = (TextView) mPopUp.findViewById(R.id.login_feint);
		mFilterText = (TextView) mPopUp.findViewById(R.id.filter_friends);
		assignTypefaceAndColorToAllChilds(
				(ViewGroup) mPopUp.findViewById(R.id.popup_root), mTypeface,
				mStateList);

		mFilterText.setOnClickListener(this);
		mLoginText.setOnClickListener(this);
		mPopUp.findViewById(R.id.open_feint).setOnClickListener(this);
		// Without a logged-in user, the dashboard and filter entries are disabled. The filter
		// label always names the mode it would switch to.
		if (OpenFeint.isUserLoggedIn()) {
			mPopUp.findViewById(R.id.open_feint).setEnabled(true);
			mFilterText.setEnabled(true);
			mLoginText.setText(R.string.high_scores_logout);
			if (mFriends) {
				mFilterText.setText(R.string.high_scores_show_all);
			} else {
				mFilterText.setText(R.string.high_scores_show_friends);
			}
		} else {
			mPopUp.findViewById(R.id.open_feint).setEnabled(false);
			mFilterText.setEnabled(false);
			mLoginText.setText(R.string.high_scores_login);
		}
		mPopUp.findViewById(R.id.popup_root).setBackgroundResource(
				findResByTheme("thepopup"));

		mPopUp.showLikeQuickAction(0, -10);
	}

	@Override
	public void back() {
		mActivity.showGameScreen(GameScreens.Survival, true);
	}

	protected void onOffline() {
		findViewById(R.id.scores_loading).setVisibility(View.GONE);
		findViewById(R.id.scores_loading).clearAnimation();
		findViewById(R.id.scores_offline).setVisibility(View.VISIBLE);

		TextView scoreText = (TextView) findViewById(R.id.scores_offline_value);
		// Offline mode shows the locally stored high score of the board being viewed.
		scoreText.setText(String.valueOf(getGameStatus().getHighScore(mCurrentBoard)));
		// The offline icon is clickable so a tap reruns updateLeaderboard.
		mFeintIcon.setImageResource(findResByTheme("mnu_feint_offline"));
		mFeintIcon.setClickable(true);

		mOffline = true;
	}

	@Override
	public void onResume() {
		// Scores are refetched on resume only while this screen is visible.
		if (this.isShown())
			updateLeaderboard();
	}

	@Override
	public void hide() {
		// Posted to the UI thread so hide may be called from any thread. The popup is closed so it
		// does not outlive the screen.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mPopUp != null && mPopUp.isShowing()) {
					mPopUp.dismiss();
				}
				mMainView.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void setTypeface(Typeface typeface, ColorStateList colorStateList) {
		super.setTypeface(typeface, colorStateList);
		// The adapter exists only after the first onShow.
		if (mAdapter != null) {
			mAdapter.setColors(mActivity);
		}
	}
}
