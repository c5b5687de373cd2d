/*
 * Holds one scripted ball: its type, position and value. APPEARANCE_ORDER sorts balls by X for
 * Adventure's spawn cursor.
 */
package com.quabefen.drawpong.status.level.story;

import com.quabefen.drawpong.status.GameItemType;

import java.util.Comparator;

public class GameItemInfo {
	GameItemType mType;
	float mX;
	float mY;
	int mValue;

	public GameItemInfo(GameItemType type, float x, float y, int value){
		mType = type;
		mX = x;
		mY = y;
		mValue = value;
	}
	
	public boolean shouldDisplay(float currentX) {
		// Strict comparison: an item is due only once the scroll passes its X.
		return currentX > mX;
	}
	
	public static final Comparator<GameItemInfo> APPEARANCE_ORDER = new Comparator<GameItemInfo>() {

		@Override
		public int compare(GameItemInfo arg0, GameItemInfo arg1) {
			return (int) (arg0.mX - arg1.mX);
		}

	};

}
