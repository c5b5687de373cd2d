/*
 * TutorialItem is a tutorial tip and help entry built from string resources found by name through
 * reflection. Two preference flags track it: whether the tip still needs showing and whether it is
 * still locked. Locked items answer with the generic "unknown" title and description. Themed icons
 * load only after applyTheme().
 */
package com.quabefen.drawpong.status;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.quabefen.drawpong.R;
import com.quabefen.drawpong.ThemesUtil;

public class TutorialItem implements GameElement {
	private static final String PREF_NEEDS_DISPLAY = "_needs_display";
	private static final String PREF_LOCKED = "_locked";

	/**
	 * Keys are built as PREF_TYPE plus a suffix, e.g. item "paint" uses
	 * "pref_tutorial_show_paint_needs_display" and "pref_tutorial_show_paint_locked".
	 */
	private static final String PREF_TYPE = "pref_tutorial_show_%s";
	private static final String DESC_NAME = "tut_%s_desc";
	private static final String HELP_DESC_NAME = "hlp_desc_%s";
	private static final String HELP_TITLE_NAME = "hlp_tit_%s";
	private static final String HELP_ICON_NAME = "hlp_icon_%s";

	public String mDescription;
	public String mHelpDescriptionUnknown;
	public String mHelpTitle;
	public String mHelpDescription;
	private String mHelpTitleUnknown;
	private Drawable mHlpIcon;
	private String mHlpIconName;
	private boolean mNeedsToBeDisplayed;
	private boolean mLocked;
	private String mId;

	public TutorialItem(Context context, SharedPreferences prefs, String itemName) {
		this.mId = String.format(PREF_TYPE, itemName);
		// Both flags default to true, so a never-saved item starts locked and pending display.
		mNeedsToBeDisplayed = prefs.getBoolean(mId + PREF_NEEDS_DISPLAY, true);
		mLocked = prefs.getBoolean(mId + PREF_LOCKED, true);

		//Find description; without one the item is not displayed
		try {
			String descrName = String.format(DESC_NAME, itemName);
			Integer id = R.string.class.getField(descrName).getInt(null);
			mDescription = context.getString(id);
		} catch (Exception e) {
			Log.w("TutorialItem", itemName + ": Description is not found, is it Ok?");
			// The stored display flag is overridden, so an item with no tip text is never shown
			// even if preferences say it should be.
			mNeedsToBeDisplayed = false;
		}

		//Find title and descr for help text (not required in all cases)
		mHelpDescriptionUnknown = context.getString(R.string.hlp_desc_unknown);
		mHelpTitleUnknown = context.getString(R.string.hlp_tit_unknown);

		// Fallbacks used when the name-based help lookups below fail.
		mHelpTitle = "No help";
		mHelpDescription = "This item does not have help";
		mHlpIcon = context.getResources().getDrawable(R.drawable.ach_not_sad);

		// If the title resolves but the description does not, the title is kept, the default
		// description stays and mHlpIconName stays null.
		try {
			String helpTitleName = String.format(HELP_TITLE_NAME, itemName);
			Integer helpTitleId = R.string.class.getField(helpTitleName).getInt(null);
			mHelpTitle = context.getString(helpTitleId);

			String helpDescName = String.format(HELP_DESC_NAME, itemName);
			Integer helpDescId = R.string.class.getField(helpDescName).getInt(null);
			mHelpDescription = context.getString(helpDescId);

			// Only the icon name is stored here; the drawable is resolved per theme in
			// applyTheme().
			mHlpIconName = String.format(HELP_ICON_NAME, itemName);

		} catch (Exception e) {
			//Help title and description do not exist; the defaults are kept.
		}

	}

	public void saveStatus(SharedPreferences.Editor editor) {
		editor.putBoolean(mId + PREF_NEEDS_DISPLAY, mNeedsToBeDisplayed);
		editor.putBoolean(mId + PREF_LOCKED, mLocked);
	}

	public boolean isUnLocked() {
		return !mLocked;
	}

	public Drawable getDrawable() {
		return mHlpIcon;
	}

	public String getTitle() {
		return (mLocked) ? mHelpTitleUnknown : mHelpTitle;
	}

	public String getDescription() {
		return (mLocked) ? mHelpDescriptionUnknown : mHelpDescription;
	}

	/**
	 * Both flags move together, so unlocking (false) also marks the tip as no longer needing
	 * display.
	 */
	public void setLocked(boolean locked) {
		mNeedsToBeDisplayed = locked;
		mLocked = locked;
	}

	public boolean needsToBeDisplayed() {
		return mNeedsToBeDisplayed;
	}

	@Override
	public void applyTheme(Context context, String theme) {
		// Items without help resources keep the default icon.
		if(mHlpIconName != null)
		loadIconDrawable(context, theme);
	}

	private void loadIconDrawable(Context context, String theme) {
        int id = ThemesUtil.findResByTheme(mHlpIconName, theme);
        mHlpIcon = context.getResources().getDrawable(id);	}

}
