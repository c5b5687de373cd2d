/*
 * Kinds of things that happen in play. Level uses StartGame and PaintLow as keys into the
 * tutorial-item map and FinishGame as the default last-ball event.
 */
package com.quabefen.drawpong.status;

public enum GameEvent {
	StartGame,
	HitGameItem, HitPlayBall, HitPaint, LoseBall, FinishGame,
	ItemAppears, DrawChalk, FinishedDrawing, DrawingWithNoPaint,
	GetAchievement, GetSafeGround, GetHighScore, LoseSafeGround,
	ScrollSpeedChanged,
	PaintLow, PaintNotLow, TemporalEffectVanishing,
	CompletedGame

}
