/*
 * LevelFactory is a static per-id cache that builds a SurvivalLevel for the known survival ids and
 * returns the same instance for later requests.
 */
package com.quabefen.drawpong.status.level;

import com.quabefen.drawpong.game.GameScene;

import java.util.HashMap;

public class LevelFactory {
	private static HashMap<Integer, Level> mLevelsMap;
	
	/**
	 * The game argument is used only when the level is first built, so a reused level keeps its
	 * earlier state. An unknown id stores and returns null, and the lookup repeats the next time
	 * that id is requested.
	 */
	public static Level getLevel(GameScene game, int id){
		Level level = null;

		if(mLevelsMap == null) mLevelsMap = new HashMap<Integer, Level>();

		level = mLevelsMap.get(id);

		if(level == null) {
			switch(id) {
				case SurvivalLevel.LEVEL_EASY:
				case SurvivalLevel.LEVEL_MEDIUM:
				case SurvivalLevel.LEVEL_HARD:
				case SurvivalLevel.LEVEL_INSANE:
				case SurvivalLevel.LEVEL_DEV:
					level = new SurvivalLevel(game.mGameActivity , id);
					break;
			}
			mLevelsMap.put(id, level);
		}
		return level;
	}
}
