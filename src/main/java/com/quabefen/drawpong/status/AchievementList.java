/*
 * AchievementList holds every added achievement and splits them into unlocked and locked lists by
 * each one's unlocked flag. The split reflects the flag at add() time or at the last updateLists()
 * call.
 */
package com.quabefen.drawpong.status;

import android.content.SharedPreferences;

import java.util.ArrayList;

public class AchievementList {
	private ArrayList<Achievement> unlockedList;
	private ArrayList<Achievement> lockedList;
	private ArrayList<Achievement> allList;

	public AchievementList() {
		unlockedList = new ArrayList<Achievement>();
		lockedList = new ArrayList<Achievement>();
		allList = new ArrayList<Achievement>();
	}

	/**
	 * The lists are not rebuilt automatically, so call updateLists() after checkAchievement()
	 * changes flags.
	 */
	public void add(Achievement ach) {
		allList.add(ach);
		if (ach.unlocked)
			unlockedList.add(ach);
		else
			lockedList.add(ach);
	}

	/**
	 * Returns the live internal lists, not copies.
	 */
	public ArrayList<Achievement> getAll() {
		return allList;
	}

	public ArrayList<Achievement> getUnlocked() {
		return unlockedList;
	}

	public ArrayList<Achievement> getLocked() {
		return lockedList;
	}

	public void updateLists() {
		lockedList.clear();
		unlockedList.clear();
		for (Achievement ach : allList) {
			if (ach.unlocked)
				unlockedList.add(ach);
			else
				lockedList.add(ach);
		}
	}

	/**
	 * Only fills the editor; the caller must commit it.
	 */
	public void save(SharedPreferences.Editor editor) {
		for (int i = 0; i < allList.size(); i++) {
			allList.get(i).save(editor);
		}
	}
}
