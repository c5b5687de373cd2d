/*
 * Shared view of achievements and tutorial items: icon, title, description, lock state and a theme
 * hook.
 */
package com.quabefen.drawpong.status;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface GameElement {

	Drawable getDrawable();

	String getDescription();

	String getTitle();

	boolean isUnLocked();
	void applyTheme(Context context, String theme);
}
