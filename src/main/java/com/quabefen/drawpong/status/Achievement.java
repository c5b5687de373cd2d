/*
 * Achievement base class: keeps a per-achievement unlocked flag and a published flag in the
 * default shared preferences, and lazily resolves its text, icon and id resources. Resources come
 * either from ids passed to the constructor or, by reflection on R, from a name-based field
 * lookup. Subclasses supply validate(). checkAchievement() re-evaluates it, and save() or
 * checkAchievement() asks the OpenFeint achievement to unlock while the result is unpublished. The
 * unlock callback then marks it published, which is stored on the next save.
 */
package com.quabefen.drawpong.status;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.R;

public abstract class Achievement implements GameElement {
	private static final String PUBLISHED_SUFFIX = "_published";

	/**
	 * Resource ids; 0 means "not yet resolved" for the code id, which getCodeId() then looks up by
	 * name.
	 */
	protected int mDrawableId;
	protected int mDescriptionId;
	protected int mTitleId;
	protected int mCodeResId;
	private Drawable mDrawable;
	private String mDescription;
	private String mTitle;
	private String mAchievementName;
	public boolean unlocked;
	private boolean published;

	private com.openfeint.api.resource.Achievement feintAch;
	protected DrawPongActivity mContext;

	/**
	 * mContext must be assigned before loadStatus(), because loadStatus resolves the code id and
	 * title through it.
	 */
	public Achievement(DrawPongActivity context, int resTitleId, int resDescId, int resDrawableId, int resCodeId) {
		mContext = context;
		mAchievementName = null;
		mDrawableId = resDrawableId;
		mDescriptionId = resDescId;
		mTitleId = resTitleId;
		mCodeResId = resCodeId;
		loadStatus(context);
	}

	/**
	 * Leaves all resource ids at 0, so every getter resolves its id from the name, e.g. name "x"
	 * uses R.string.ach_id_x, ach_tit_x, ach_desc_x and R.drawable.ach_x.
	 */
	public Achievement(DrawPongActivity context, String achievementName) {
		mContext = context;
		this.mAchievementName = achievementName;
		loadStatus(context);
	}

	private void loadStatus(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The preference key is the resolved code string; the published flag uses the same key
		// plus the suffix.
		unlocked = prefs.getBoolean(getCodeId(), false);
		published = prefs.getBoolean(getCodeId() + PUBLISHED_SUFFIX, false);

		feintAch = new com.openfeint.api.resource.Achievement(getCodeId());
		getTitle(); //Load the title eagerly
	}

	public String getCodeId() {
		// A successful reflection lookup is stored in mCodeResId, so it runs only until an id is
		// found.
		if (mCodeResId == 0) {
			try {
				mCodeResId = R.string.class.getField("ach_id_" + mAchievementName).getInt(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mContext.getString(mCodeResId);
	}

	public Drawable getDrawable() {
		// Only the first call builds the drawable; later calls return the cached instance.
		if (mDrawable == null) {
			if (mAchievementName != null) {
				try {
					mDrawableId = R.drawable.class.getField("ach_" + mAchievementName).getInt(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mDrawable = mContext.getResources().getDrawable(mDrawableId);
		}
		return mDrawable;
	}

	public String getDescription() {
		if (mDescription == null) {
			if (mAchievementName != null) {
				try {
					mDescriptionId = R.string.class.getField("ach_desc_" + mAchievementName).getInt(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mDescription = mContext.getString(mDescriptionId);
		}
		return mDescription;
	}

	public String getTitle() {
		if (mTitle == null) {
			if (mAchievementName != null) {
				try {
					mTitleId = R.string.class.getField("ach_tit_" + mAchievementName).getInt(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mTitle = mContext.getString(mTitleId);
		}
		return mTitle;
	}

	public boolean isUnLocked() {
		return unlocked;
	}

	/**
	 * Overwrites unlocked with the current validate() result, so it can also turn false.
	 * Publishing is requested only when it is true and not yet published; nothing is persisted
	 * here.
	 */
	public boolean checkAchievement() {
		unlocked = validate();
		if (unlocked && !published) {
			feintAch.unlock(achCallBack);
		}
		return unlocked;
	}

	/**
	 * The unlock request is repeated here so an achievement unlocked earlier but never confirmed
	 * gets another attempt whenever state is saved.
	 */
	protected void save(SharedPreferences.Editor editor) {
		if (unlocked && !published) {
			feintAch.unlock(achCallBack);
		}
		editor.putBoolean(getCodeId(), unlocked);
		editor.putBoolean(getCodeId() + PUBLISHED_SUFFIX, published);
	}

	/**
	 * Will only reset achievement status, but not underlying validation status
	 */
	public void reset(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();

		unlocked = false;
		save(editor);

		// commit() writes synchronously; the published flag keeps its stored value.
		editor.commit();

	}
	protected abstract boolean validate();

	/**
	 * The success callback is the only place that sets published to true.
	 */
	private com.openfeint.api.resource.Achievement.UnlockCB achCallBack = new com.openfeint.api.resource.Achievement.UnlockCB() {

		@Override
		public void onSuccess(boolean newUnlock) {
			published = true;
		}
	};

	@Override
	public void applyTheme(Context context, String theme) {
	}

}
