package com.quabefen.drawpong.status.level;

import com.quabefen.drawpong.game.GameScene;

import java.util.HashMap;

public class LevelFactory {
	/**
	 * Static and created lazily, so cached levels outlive the scene that built them.
	 */
	private static HashMap<Integer, Level> mLevelsMap;
	
	public static Level getLevel(GameScene game, int id){
		Level level = null;

		if(mLevelsMap == null) mLevelsMap = new HashMap<Integer, Level>();

		level = mLevelsMap.get(id);

		if(level == null) {
			// Ids 0 to 4 all build a SurvivalLevel with the id as its type; any other id returns
			// null.
			switch(id) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
					level = new SurvivalLevel(game.mGameActivity , id);
					break;
			}
			mLevelsMap.put(id, level);
		}
		return level;
	}
}
