/*
 * Base class for list screens of GameElement items that share the list layout. The constructor
 * builds a GenericAdapter with the locked-item image of the current theme. onShow fills the
 * adapter from the subclass's getElementsList. A subclass that wants clickable rows calls
 * setOnItemClickListener from within getElementsList, after the list view exists. Back returns to
 * the main menu.
 */
package com.quabefen.drawpong.view;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.GameScreens;
import com.quabefen.drawpong.R;
import com.quabefen.drawpong.ThemesUtil;
import com.quabefen.drawpong.status.GameElement;
import com.quabefen.drawpong.view.adapters.GenericAdapter;

import java.util.ArrayList;

abstract public class ListViewHandler<Item extends GameElement> extends
		ViewHandler implements View.OnClickListener {
	private GenericAdapter<Item> mAdapter;
	/**
	 * Kept so onShow can resolve the locked image again for the active theme.
	 */
	private String mLockedResName;
	private ListView mList;
	private int mTitleStringId;

	public ListViewHandler(DrawPongActivity activity, int mainViewId,
			int titleStringId, String lockedResName) {
		super(activity, mainViewId, R.layout.list);

		mLockedResName = lockedResName;
		// The constructor resolves the locked image for the theme current at construction; onShow
		// later passes the image again through setThemeDrawableIds.
		mAdapter = new GenericAdapter<Item>(activity, ThemesUtil
				.findResForCurrentTheme(lockedResName));
		mTitleStringId = titleStringId;
	}

	abstract protected ArrayList<Item> getElementsList();

	/**
	 * Needs mList, which is assigned only in onShow. Attaching a listener also switches the
	 * adapter's items to enabled.
	 */
	protected void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mList.setOnItemClickListener(listener);
		mAdapter.setItemsEnabled(true);
	}

	@Override
	protected void onShow(Object extra) {
		setTitle(mTitleStringId);
		// The list must be assigned before getElementsList runs, because subclasses may call
		// setOnItemClickListener from it.
		mList = (ListView) findViewById(R.id.list);
		mAdapter.setTypeface(mTypeface); 
		mList.setAdapter(mAdapter);
		mAdapter.setItems(getElementsList());
		mAdapter.setThemeDrawableIds(findResByTheme("ach_separator"),
				findResByTheme(mLockedResName));
		// Each show starts scrolled to the top.
		mList.scrollTo(0, 0);
		findViewById(R.id.menu_back).setOnClickListener(this);
		assignImage(R.id.menu_back, "mnu_back");
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public void back() {
		mActivity.showGameScreen(GameScreens.MainMenu, true);
	}

	protected void setTitle(int newTitleId) {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(newTitleId);
	}

	protected void setTitle(String newTitle) {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(newTitle);
	}

	/**
	 * Position indexes the items last passed to setItems in onShow.
	 */
	protected Item getElement(int position) {
		return mAdapter.getItem(position);
	}

	@Override
	public void setTypeface(Typeface typeface, ColorStateList colorStateList) {
		super.setTypeface(typeface, colorStateList);
		// Font and color changes are also passed to the adapter so its rows match.
		mAdapter.setColors(mActivity);
	}

	@Override
	public void onThemeChanged() {
		super.onThemeChanged();
		// Existing rows are redrawn so they pick up the new theme.
		mAdapter.notifyDataSetChanged();
	}

}
