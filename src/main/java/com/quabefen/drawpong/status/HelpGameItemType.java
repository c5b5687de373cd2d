/*
 * Help-screen subset of item kinds, listed in a different order than GameItemType and without
 * PAINT_SECTION.
 */
package com.quabefen.drawpong.status;

public enum HelpGameItemType {
	GIVE_PAINT_BALL, REFILL_PAINT_BALL, SLOW_BALL, PLAY_BALL, FAST_BALL, HALF_PAINT_BALL, GOAL_BALL, GRAVITY_BALL, SOLID_BALL, SENSOR_BALL, SAFE_GROUND;
	/**
	 * Maps by explicit comparison rather than ordinal, because the two enums order their constants
	 * differently. Every current constant has its own branch, so the final GIVE_PAINT_BALL
	 * fallback applies only to a constant with no branch.
	 */
	public GameItemType toGameItemType(){
		return (this == PLAY_BALL) ? GameItemType.PLAY_BALL :
			(this == GIVE_PAINT_BALL) ? GameItemType.GIVE_PAINT_BALL :
			(this == SLOW_BALL) ? GameItemType.SLOW_BALL :
			(this == FAST_BALL) ? GameItemType.FAST_BALL :
			(this == REFILL_PAINT_BALL) ? GameItemType.REFILL_PAINT_BALL :
			(this == HALF_PAINT_BALL) ? GameItemType.HALF_PAINT_BALL :
			(this == GOAL_BALL) ? GameItemType.GOAL_BALL :
			(this == GRAVITY_BALL) ? GameItemType.GRAVITY_BALL :
			(this == SAFE_GROUND) ? GameItemType.SAFE_GROUND :
			(this == SOLID_BALL) ? GameItemType.SOLID_BALL :
			(this == SENSOR_BALL) ? GameItemType.SENSOR_BALL :
			GameItemType.GIVE_PAINT_BALL;
	}

}
