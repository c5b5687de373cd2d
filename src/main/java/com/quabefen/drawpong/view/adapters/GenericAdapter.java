/*
 * Feeds a list view with game elements, binding each row's icon, title and description. Locked
 * elements show in the locked colour with the shared locked icon instead of their own drawable,
 * and a row accepts clicks only when items are enabled as a whole and its element is unlocked. The
 * colour, typeface and drawable setters only change fields and do not refresh the list, so they
 * show on rows bound later.
 */
package com.quabefen.drawpong.view.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.R;
import com.quabefen.drawpong.status.GameElement;

import java.util.ArrayList;

public class GenericAdapter<Item extends GameElement> extends BaseAdapter {

	/**
	 * Row holder kept as the row's tag so a recycled row skips the findViewById lookups.
	 */
	public class ViewBinder {
		public ImageView icon;
		public TextView title;
		public TextView description;

		public ImageView separator;

	}

	protected ArrayList<Item> mElements;
	private LayoutInflater mLayoutInflater;
	/**
	 * Master switch for clicks; false from the constructor until setItemsEnabled(true).
	 */
	private boolean mItemsEnabled;

	private int mLockedColor;
	private int mNormalColor;
	
	private int mLockedResId;
	private int mSeparatorResId = R.drawable.ach_separator;

	private Typeface mTypeface;

	public GenericAdapter(DrawPongActivity iActivity, int iLockedResId) {
		mLayoutInflater = (LayoutInflater) iActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLockedColor = iActivity.getResources().getColor(R.color.default_locked);
		mNormalColor = iActivity.getResources().getColor(R.color.default_default_color);

		mTypeface = iActivity.mTypeface;
		mElements = new ArrayList<Item>();
		mItemsEnabled = false;
		mLockedResId = iLockedResId;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// True only when isEnabled accepts every row; a listed locked element is refused.
		for (int i = 0; i < getCount(); i++) {
			if (!isEnabled(i)) {
				return false;
			}
		}
		// With no rows the loop is skipped and the master switch alone decides.
		return mItemsEnabled;
	}

	@Override
	public boolean isEnabled(int position) {
		if (!mItemsEnabled) {
			return false;
		}

		return getItem(position).isUnLocked();
	}

	@Override
	public int getCount() {
		return mElements != null ? mElements.size() : 0;
	}

	@Override
	public Item getItem(int position) {
		return mElements.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not follow an element after setItems changes the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewBinder viewBinder;

		if (convertView == null) {
			// The typeface is applied only here, at inflation, so setTypeface reaches new rows but
			// not recycled ones.
			convertView = mLayoutInflater.inflate(R.layout.game_element_item, null);

			viewBinder = new ViewBinder();
			viewBinder.icon = (ImageView) convertView.findViewById(R.id.ach_icon);
			viewBinder.title = (TextView) convertView.findViewById(R.id.ach_title);
			viewBinder.title.setTypeface(mTypeface);
			viewBinder.description = (TextView) convertView.findViewById(R.id.ach_description);
			viewBinder.description.setTypeface(mTypeface);
			viewBinder.separator = (ImageView) convertView.findViewById(R.id.game_item_separator);
			convertView.setTag(viewBinder);
		} else {
			viewBinder = (ViewBinder) convertView.getTag();
		}

		// Set on every bind so a recycled row picks up a separator changed by setThemeDrawableIds.
		viewBinder.separator.setImageResource(mSeparatorResId);

		final Item item = getItem(position);

		// Colours and icon are set in both branches so a recycled row never keeps a previous
		// element's locked or unlocked look.
		if (item.isUnLocked()) {
			viewBinder.title.setTextColor(mNormalColor);
			viewBinder.description.setTextColor(mNormalColor);
			viewBinder.icon.setImageDrawable(item.getDrawable());
		} else {
			viewBinder.title.setTextColor(mLockedColor);
			viewBinder.description.setTextColor(mLockedColor);
			viewBinder.icon.setImageResource(mLockedResId);
		}

		viewBinder.title.setText(item.getTitle());
		viewBinder.description.setText(item.getDescription());

		return convertView;
	}

	/**
	 * Copies into the adapter's own list, so later changes to the passed list show only after
	 * another setItems.
	 */
	public void setItems(ArrayList<Item> iElements) {
		mElements.clear();
		mElements.addAll(iElements);
		notifyDataSetChanged();
	}

	public void setTypeface(Typeface iTypeface) {
		mTypeface = iTypeface;
	}

	/**
	 * Reads the colour ids the activity holds for its current theme.
	 */
	public void setColors(DrawPongActivity iActivity) {
		mLockedColor = iActivity.getResources().getColor(iActivity.mLockedColorId);
		mNormalColor = iActivity.getResources().getColor(iActivity.mDefaultColorId);
	}

	public void setItemsEnabled(boolean iEnabled) {
		mItemsEnabled = iEnabled;
		notifyDataSetChanged();
	}

	public void setThemeDrawableIds(int separatorResId, int lockedId) {
		mSeparatorResId = separatorResId;
		mLockedResId = lockedId;
	}

}
