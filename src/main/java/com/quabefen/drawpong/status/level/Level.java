/*
 * Level base class holding a level's physics, spawn timing, paint and high-score settings. It also
 * raises in-game tutorial popups. The game loop drives spawns: shouldAddObject(dt) accumulates
 * time, then objectTypeToAdd() and the position getters describe the item, and itemWasAdded()
 * restarts the countdown. updateScene() must supply the scene and startNewGame() the status before
 * the tutorial methods run, since they reach through those fields.
 */
package com.quabefen.drawpong.status.level;

import android.content.Context;
import android.content.SharedPreferences;

import com.badlogic.gdx.math.Vector2;
import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.game.GameScene;
import com.quabefen.drawpong.game.OnPopUpMessageDismissListener;
import com.quabefen.drawpong.game.PopUpMessageScene;
import com.quabefen.drawpong.status.GameEvent;
import com.quabefen.drawpong.status.GameItemType;
import com.quabefen.drawpong.status.GameStatus;
import com.quabefen.drawpong.status.TutorialItem;

import java.util.Random;

public abstract class Level {
	public static final int DEFAULT_PAINT_TIMEOUT = 2000;
	public static final int DEFAULT_MAX_SPEED = 15;
	public float mGravityX;
	public float mGravityY;

	public float mMaxSpeed;
	public long mPaintTimeout;
	public float mScrollSpeed;

	protected GameScene mGameScene;

	/**
	 * Separate from mGravityX/mGravityY; getGravity() returns this vector, and the caller can
	 * mutate it.
	 */
	private Vector2 mGravity = new Vector2(0, 2f);
	/**
	 * Countdown in the same units as dt; starts at 0, so the first call to shouldAddObject()
	 * requests an item.
	 */
	private double mNextObjectSpawn;
	private boolean mBeatedHighScore;
	private float mMaxHeight;

	protected float mMaxWidth;

	protected int mBallSpawningInterval;
	protected int mBallTimeout;
	protected Context mContext;
	protected long mTimeElapsed;
	public int mLevelType;
	protected GameStatus mGameStatus;
	protected Random mRandom = new Random();
	protected String mHighScorePref;
	public float mChalkSpendFactor;

	public int mHighScore;
	public enum GameMode{SCROLLING, STATIC};
	public GameMode mGameMode = GameMode.STATIC; //initialize to static
	
	public Level(DrawPongActivity context, int levelType) {
		mMaxWidth = context.getWidth();
		mMaxHeight = context.getHeight();
		mLevelType = levelType;
		mContext = context;

		mGravityX = 0;
		mGravityY = 9.8f;
		mMaxSpeed = DEFAULT_MAX_SPEED;
		mPaintTimeout = DEFAULT_PAINT_TIMEOUT;
		mScrollSpeed = 0;
		mBallTimeout = 12000;
		mBallSpawningInterval = 2000;
		mHighScorePref = null;
		mChalkSpendFactor = 1f;
	}

	/**
	 * Keeps returning true on every call once the countdown is at or below 0, until itemWasAdded()
	 * reloads it.
	 */
	public boolean shouldAddObject(long dt) {
		boolean add = false;
		mTimeElapsed += dt;
		if (mNextObjectSpawn > 0) {
			mNextObjectSpawn -= dt;
		} else {
			add = true;
		}
		return add;
	}

	public abstract GameItemType objectTypeToAdd();

	public int getBallTimeout() {
		// Gaussian spread of a fifth of the base (integer division): base 12000 gives 12000 + 2400
		// * g, e.g. g = 0.5 yields 13200. Negative results are possible for large negative g.
		return (int) (mBallTimeout + (mBallTimeout / 5) * mRandom.nextGaussian());
	}

	public float getNextBallPositionX() {
		// Scrolling mode spawns just past the right edge; static mode picks from 10% to 90% of the
		// width, e.g. width 800 gives 80 to 720.
		return (mGameMode == GameMode.SCROLLING)? mMaxWidth + 32 : mRandom.nextFloat() * mMaxWidth * 0.8f + mMaxWidth * 0.1f;
	}

	public float getNextBallPositionY() {
		// Spawns only in the top half of the screen height.
		return mRandom.nextFloat() * mMaxHeight / 2;
	}

	public int getNextBallValue() {
		return 0;
	}

	public void itemWasAdded() {
		// Next gap is the interval plus a fifth of it times a gaussian, e.g. 2000 + 400 * g.
		mNextObjectSpawn = mBallSpawningInterval + (mBallSpawningInterval / 5) * mRandom.nextGaussian();
	}

	public void onHitStaticElement(GameItemType objectHit) {
	}

	/**
	 * Returns true at most once per game, because mBeatedHighScore latches. startNewGame() resets
	 * the latch.
	 */
	public boolean validateHighScore(DrawPongActivity context, int points) {
		boolean beatHighScore = false;

		if (points > mHighScore && !mBeatedHighScore) {
			mBeatedHighScore = true;
			beatHighScore = true;
		}

		return beatHighScore;
	}

	public void startNewGame(GameStatus gameStatus) {
		mGameStatus = gameStatus;
		mTimeElapsed = 0;

		// With no stored high score the latch starts set, so a first game never reports beating
		// one.
		if(mHighScore == 0)
			mBeatedHighScore = true;
		else
			mBeatedHighScore = false;

		// In game tutorials
		TutorialItem tutorialItem = mGameStatus.mTutorialEvents.get(GameEvent.StartGame);
		// Requires mTutorialEvents to contain StartGame. The tip is shown at most while locked and
		// then unlocked, so it appears once.
		if(!tutorialItem.isUnLocked()){
			if(tutorialItem.needsToBeDisplayed()){
				displayInGameTutorialMessage(PopUpMessageScene.KLAUSS_PAINTING, tutorialItem.mDescription);
			}
			tutorialItem.setLocked(false);
		}
	}

	public void updateScene(GameScene gameScene) {
		mGameScene = gameScene;
	}

	protected void displayInGameTutorialMessage(String description, GameItemType item){
		mGameScene.displayInGameTutorialMessage(description, item);
	}

	protected void displayInGameTutorialMessage(int klaussType, String description) {
		mGameScene.displayInGameTutorialMessage(klaussType, description);

	}

	protected void displayInGameTutorialMessage(int klaussType, String description,
			OnPopUpMessageDismissListener onDismissListener) {
		mGameScene.displayInGameTutorialMessage(klaussType, description, onDismissListener);

	}

	protected String getString(int resId) {
		return mContext.getString(resId);
	}

	public void onPlayerOutOfPaint() {
	}

	public boolean isSafeGroundEnabled() {
		return true;
	}

	public void onGoalBallHit() {
	}

	public boolean shouldCheckCollisionsOnItemAddition() {
		return true;
	}

	public Vector2 getGravity() {
		return mGravity;
	}

	/**
	 * High scores persist only for subclasses that set mHighScorePref; with it null, nothing is
	 * saved or loaded.
	 */
	public void saveStatus(SharedPreferences.Editor editor){
		if(mHighScorePref != null)
			editor.putInt(mHighScorePref, mHighScore);
	}
	public void loadStatus(SharedPreferences prefs){
		if(mHighScorePref != null)
			mHighScore = prefs.getInt(mHighScorePref, 0);
	}

	public void onPaintBecomesLow() {
		// Same show-once pattern as startNewGame(), keyed by PaintLow. mGameStatus and mGameScene
		// must already be set.
		TutorialItem tutorialItem = mGameStatus.mTutorialEvents.get(GameEvent.PaintLow);
		if(!tutorialItem.isUnLocked()){
			if(tutorialItem.needsToBeDisplayed()){
				mGameScene.displayInGameTutorialMessage(PopUpMessageScene.KLAUSS_EMPTYCHALK, tutorialItem.mDescription);

			}
			tutorialItem.setLocked(false);
		}			
	}

	public void onPaintBackToNormal() {
	}

	public GameEvent gameEventForLastBallDrop(){
		return GameEvent.FinishGame;
	}

	public void onGameOver(int points, float xPos, float speed) {
		
	}

}
