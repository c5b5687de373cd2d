/*
 * Holds one world's adventures in file order and passes saving, loading, unlock checks and theming
 * on to each of them. add links each adventure back to this world, and getNext uses list order to
 * find the adventure that follows. The locked flag depends on paid-only status and the pro flag;
 * it is set in the constructor and again by setProVersion.
 */
package com.quabefen.drawpong.status.level.story;

import android.content.Context;
import android.content.SharedPreferences;

import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.R;

import java.util.ArrayList;

public class World {

	public ArrayList<Adventure> mAdventures = new ArrayList<Adventure>();
	private String mTitle;
	public boolean mComingSoon;
	private boolean mLocked;
	private boolean mPaidOnly;

	public World(DrawPongActivity activity, String id, boolean paidOnly, boolean comingSoon) {
		mTitle = id;
		// When no string resource named id + "_title" exists, the title stays the raw id and the
		// reflection failure is only printed.
		try {
			int titleResId = R.string.class.getField(id + "_title").getInt(null);
			mTitle = activity.getString(titleResId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mPaidOnly = paidOnly;
		mLocked = paidOnly && !activity.mIsProVersion;
		mComingSoon = comingSoon;
	}

	public void add(Adventure adventure) {
		mAdventures.add(adventure);
		adventure.setWorld(this);
	}

	public Adventure getNext(Adventure storyAdventure) {
		int pos = mAdventures.indexOf(storyAdventure);
		// For the last adventure pos equals size-1, so null is returned, and hasNext relies on
		// this.
		return pos < mAdventures.size() - 1 ? mAdventures.get(pos + 1) : null;
	}

	public void saveStatus(SharedPreferences.Editor editor) {
		for (int i=0; i<mAdventures.size(); i++) {
			mAdventures.get(i).saveStatus(editor);
		}
	}

	public void loadStatus(SharedPreferences preferences) {
		for (int i=0; i<mAdventures.size(); i++) {
			mAdventures.get(i).loadStatus(preferences);
		}
	}

	public boolean unlockAdv(String idToUnlock) {
		for (int i=0; i<mAdventures.size(); i++) {
			// Only the first adventure with a matching id is unlocked. The return value tells
			// whether one was found.
			if (mAdventures.get(i).mId.equals(idToUnlock)) {
				mAdventures.get(i).setLocked(false);
				return true;
			}
		}
		return false;
	}

	public boolean hasNext(Adventure adventure) {
		return getNext(adventure) != null;
	}

	public void checkUnlocks() {
		for (int i=0; i<mAdventures.size(); i++) {
			mAdventures.get(i).validateLocked();
		}
	}

	public Adventure getAdventureById(String id) {
		for (int i=0; i<mAdventures.size(); i++) {
			if (mAdventures.get(i).mId.equals(id)) {
				return mAdventures.get(i);
			}
		}
		return null;
	}

	public String getTitle() {
		return mTitle;
	}
	
	public boolean isLocked() {
		return mLocked;
	}

	public void setProVersion(boolean isProVersion) {
		mLocked = mPaidOnly && !isProVersion;
	}

	public void applyTheme(Context context, String theme) {
		for (int i=0; i<mAdventures.size(); i++) {
			mAdventures.get(i).applyTheme(context, theme);
		}
	}
}
