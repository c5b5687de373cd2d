/*
 * BallInfo pairs an item type with a percentage weight, with a comparator for ordering by that
 * weight.
 */
package com.quabefen.drawpong.status.level;

import com.quabefen.drawpong.status.GameItemType;

import java.util.Comparator;

public class BallInfo {
	public static final Comparator<BallInfo> PERCENTAGE_ORDER = new Comparator<BallInfo>() {
		@Override
		public int compare(BallInfo object1, BallInfo object2) {
			// Sorts by descending percent: with percents 70 and 30 the result is 30 - 70 = -40, so
			// 70 comes first.
			return object2.mPercent - object1.mPercent;
		}
	};
	int mPercent;
	GameItemType mType;

	public BallInfo(GameItemType type, int percent) {
		mPercent = percent;
		mType = type;
	}
}
