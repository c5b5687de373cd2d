package com.quabefen.drawpong.view.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.openfeint.api.resource.Score;
import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.R;
import com.quabefen.drawpong.ThemesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the high score screen. The first row is always the player's own: the leaderboard entry
 * when one is known, otherwise the local high score. The leaderboard's entries follow, best first.
 */
public class HighScoreAdapter extends BaseAdapter {

	/**
	 * This holder is stored as the row's tag so that recycled rows skip findViewById.
	 */
	public class ViewBinder {
		public TextView ranking;
		public TextView user;
		public TextView value;

		public ImageView separator;
	}

	private ArrayList<Score> mScores;
	private Score mCurrentUserScore;
	private int mLocalUserScore;

	private DrawPongActivity mActivity;
	private LayoutInflater mLayoutInflater;

	private int mNormalColor;
	private int mScoreColor;

	private int mSeparatorResId = R.drawable.ach_separator;

	private Typeface mTypeface;

	public HighScoreAdapter(DrawPongActivity iActivity) {
		mActivity = iActivity;
		mLayoutInflater = (LayoutInflater) iActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mNormalColor = iActivity.getResources().getColor(R.color.default_default_color);
		mScoreColor = iActivity.getResources().getColor(R.color.default_score_user);

		mTypeface = iActivity.mTypeface;
		mScores = new ArrayList<Score>();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows only show scores; none can be clicked.
		return false;
	}

	@Override
	public int getCount() {
		return mScores.size() + 1;
	}

	/**
	 * Position 0 is the player's row and gives the player's leaderboard entry, or null when none
	 * is known.
	 */
	@Override
	public Score getItem(int position) {
		if (position == 0) {
			return mCurrentUserScore;
		}
		return mScores.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewBinder viewBinder;

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.high_score_item, null);

			viewBinder = new ViewBinder();
			viewBinder.ranking = (TextView) convertView.findViewById(R.id.score_ranking);
			viewBinder.user = (TextView) convertView.findViewById(R.id.score_user);
			viewBinder.value = (TextView) convertView.findViewById(R.id.score_value);
			viewBinder.separator = (ImageView) convertView.findViewById(R.id.score_item_separator);
			convertView.setTag(viewBinder);
		} else {
			viewBinder = (ViewBinder) convertView.getTag();
		}

		// Typeface, separator and icons are set on every bind so that recycled rows follow a
		// theme change.
		viewBinder.ranking.setTypeface(mTypeface);
		viewBinder.user.setTypeface(mTypeface);
		viewBinder.value.setTypeface(mTypeface);
		viewBinder.separator.setImageResource(mSeparatorResId);

		if (position == 0) {
			bindPlayerRow(viewBinder);
		} else {
			bindScoreRow(viewBinder, getItem(position));
		}

		return convertView;
	}

	/**
	 * "You" with the local high score while the player has no leaderboard entry; once the entry is
	 * known, the player's rank and leaderboard score.
	 */
	private void bindPlayerRow(ViewBinder viewBinder) {
		viewBinder.ranking.setText("");
		if (mCurrentUserScore != null) {
			viewBinder.ranking.setBackgroundResource(findIcon("scores_icon_player_in_list"));
			viewBinder.user.setText(mActivity.getString(R.string.scores_you_are) + " " + mCurrentUserScore.rank);
			viewBinder.value.setText(getValueText(mCurrentUserScore));
		} else {
			viewBinder.ranking.setBackgroundResource(findIcon("scores_icon_player_not_loged"));
			viewBinder.user.setText(R.string.scores_you);
			viewBinder.value.setText(String.valueOf(mLocalUserScore));
		}
		setRowColor(viewBinder, mScoreColor);
	}

	/**
	 * Rank, player and score of a leaderboard entry. The first three ranks have their own icons,
	 * and the player's own entry is shown in the score colour.
	 */
	private void bindScoreRow(ViewBinder viewBinder, Score score) {
		boolean own = mCurrentUserScore != null && mCurrentUserScore.rank == score.rank;
		String icon;
		if (own) {
			icon = "scores_icon_player_in_list";
		} else if (score.rank == 1) {
			icon = "scores_icon_player_first";
		} else if (score.rank == 2) {
			icon = "scores_icon_player_second";
		} else if (score.rank == 3) {
			icon = "scores_icon_player_third";
		} else {
			icon = "scores_icon_player";
		}
		viewBinder.ranking.setBackgroundResource(findIcon(icon));
		viewBinder.ranking.setText(String.valueOf(score.rank));
		viewBinder.user.setText(score.user != null ? score.user.name : "");
		viewBinder.value.setText(getValueText(score));
		setRowColor(viewBinder, own ? mScoreColor : mNormalColor);
	}

	private String getValueText(Score score) {
		if (score.displayText != null) {
			return score.displayText;
		}
		return String.valueOf(score.score);
	}

	private void setRowColor(ViewBinder viewBinder, int color) {
		viewBinder.ranking.setTextColor(color);
		viewBinder.user.setTextColor(color);
		viewBinder.value.setTextColor(color);
	}

	private int findIcon(String name) {
		return ThemesUtil.findResForCurrentTheme(name);
	}

	/**
	 * The scores are copied into the adapter's own list, so later changes to iScores are not seen.
	 */
	public void setScores(List<Score> iScores) {
		mScores.clear();
		if (iScores != null) {
			mScores.addAll(iScores);
		}
		notifyDataSetChanged();
	}

	/**
	 * The player's leaderboard entry, or null when the player has none on this board.
	 */
	public void setCurrentUserScore(Score iScore) {
		mCurrentUserScore = iScore;
		notifyDataSetChanged();
	}

	public void setLocalUserScore(int iScore) {
		mLocalUserScore = iScore;
		notifyDataSetChanged();
	}

	/**
	 * Forgets the entries of the board shown before, the player's entry included.
	 */
	public void clean() {
		mScores.clear();
		mCurrentUserScore = null;
		mLocalUserScore = 0;
		notifyDataSetChanged();
	}

	public void setTypeface(Typeface iTypeface) {
		mTypeface = iTypeface;
		notifyDataSetChanged();
	}

	public void setColors(DrawPongActivity iActivity) {
		mNormalColor = iActivity.getResources().getColor(iActivity.mDefaultColorId);
		mScoreColor = iActivity.getResources().getColor(iActivity.mScoreColorId);
		notifyDataSetChanged();
	}

	public void setSeparatorDrawable(int iSeparatorResId) {
		mSeparatorResId = iSeparatorResId;
		notifyDataSetChanged();
	}
}
