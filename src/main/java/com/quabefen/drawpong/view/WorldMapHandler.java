/*
 * Shows one adventure world at a time in a WorldView, with previous and next buttons that cycle
 * through the game status's world list. The index lives in mCurrentPos; it is read from the
 * default shared preferences at construction and written back after each move, so the map reopens
 * on the last world viewed. Picking an adventure opens its introduction screen with that
 * adventure.
 */
package com.quabefen.drawpong.view;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.GameScreens;
import com.quabefen.drawpong.R;
import com.quabefen.drawpong.status.level.story.Adventure;
import com.quabefen.drawpong.status.level.story.World;

import java.util.ArrayList;

public class WorldMapHandler extends ViewHandler implements WorldView.WorldViewListener, View.OnClickListener {

	private static final String PREFS_LATEST_ACTIVE_WORLD = "pref_latest_active_world";
	private ArrayList<World> mWorldList;
	private WorldView mWorldView;
	private int mCurrentPos;

	public WorldMapHandler(DrawPongActivity activity) {
		super(activity, R.id.ach_description, R.layout.world);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// Defaults to 0; onShow indexes the list with it, so a stored value must be below the list
		// size.
		mCurrentPos = prefs.getInt(PREFS_LATEST_ACTIVE_WORLD, 0);
	}

	@Override
	public void onShow(Object extraInfo) {
		mWorldView = (WorldView)findViewById(R.id.world_view);
		mWorldView.setListener(this);
		findViewById(R.id.world_next).setOnClickListener(this);		
		findViewById(R.id.menu_home).setOnClickListener(this);		
		findViewById(R.id.world_prev).setOnClickListener(this);		
		
		mWorldList = mActivity.getGameStatus().getWorldList();
		
		World currentWorld = mWorldList.get(mCurrentPos);
		mWorldView.setWorld(currentWorld);
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(currentWorld.getTitle());
		
		super.onShow(extraInfo);
		assignImage(R.id.world_next, "mnu_next");
		assignImage(R.id.menu_home, "mnu_back");
		assignImage(R.id.world_prev, "mnu_prev");
	}

	@Override
	public void back() {
		mActivity.showGameScreen(GameScreens.MainMenu, true);
	}

	@Override
	public void onAdventureSelected(Adventure adventure) {		
		mActivity.showGameScreen(GameScreens.AdventureIntroduction, true, adventure);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.menu_home:
				back();
				break;
			case R.id.world_prev:
				// Wraps at both ends: with three worlds, prev from 0 gives 2, and next from 2
				// reaches 3, which equals the size and resets to 0.
				mCurrentPos--;
				if(mCurrentPos < 0){
					mCurrentPos = mWorldList.size() - 1;
				}
				// show reruns onShow, which redraws the WorldView and the title for the new index.
				show(mWorldList);
				saveCurrentWorld();
				break;
			case R.id.world_next:
				mCurrentPos++;
				if(mCurrentPos == mWorldList.size()){
					mCurrentPos = 0;
				}
				show(mWorldList);
				saveCurrentWorld();
				break;
		}
		
	}

	private void saveCurrentWorld() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		SharedPreferences.Editor e = prefs.edit();
		e.putInt(PREFS_LATEST_ACTIVE_WORLD, mCurrentPos);
		e.commit();
	}
	
	@Override
	public void onThemeChanged() {
		// mWorldView is set only in onShow, so theme and low-memory events that arrive before the
		// first show are dropped.
		if(mWorldView != null){
			mWorldView.onThemeChanged();
		}
	}

	@Override
	public void onLowMemory() {
		if(mWorldView != null){
			mWorldView.onLowMemory();
		}
	}
	
}
