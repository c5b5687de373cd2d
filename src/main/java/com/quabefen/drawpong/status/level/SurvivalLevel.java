/*
 * Runs the fixed-difficulty endless levels. For each level type, loadPercents fills a weighted
 * table of ball types, sets timing and physics values, and picks a leaderboard and preference
 * keys. objectTypeToAdd draws a random number against that table to choose each spawned ball, and
 * the draw range widens as the game goes on. onGameOver records a new best score and marks it
 * pending; submitHighScoreIfNeeded later sends it to the OpenFeint leaderboard. saveStatus and
 * loadStatus persist the pending flag under the level's own key.
 */
package com.quabefen.drawpong.status.level;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.R;
import com.quabefen.drawpong.game.GameScene;
import com.quabefen.drawpong.status.GameItemType;

import java.util.ArrayList;
import java.util.Collections;

public class SurvivalLevel extends Level{

	/**
	 * Constants
	 */
	private static final int INITIAL_PERCENT = 50;
	
	public static final int LEVEL_EASY = 0;
	public static final int LEVEL_MEDIUM = 1;
	public static final int LEVEL_HARD = 2;
	public static final int LEVEL_INSANE = 3;
	public static final int LEVEL_DEV = 4;
	public static final int ADVENTURE = 5;
	
	/**
	 * Values are saved under these exact strings, so changing one leaves anything stored under the
	 * old string unread.
	 */
	private static final String PREFERENCES_SUBMITTED_SCORE_MEDIUM = "prefs_submitted_medium";
	private static final String PREFERENCES_SUBMITTED_SCORE_HARD = "prefs_submitted_matrix";
	private static final String PREFERENCES_SUBMITTED_SCORE_INSANE  = "prefs_submitted_hard";
	private static final String PREFERENCES_SUBMITTED_SCORE_EASY = "prefs_submitted_easy";
	
	private static final String PREFERENCES_LOCAL_HIGH_SCORE_MEDIUM = "prefs_high_score_medium";
	private static final String PREFERENCES_LOCAL_HIGH_SCORE_HARD = "prefs_high_score_matrix";
	private static final String PREFERENCES_LOCAL_HIGH_SCORE_INSANE = "prefs_high_score_hard";
	private static final String PREFERENCES_LOCAL_HIGH_SCORE_EASY = "prefs_high_score_easy";


	/**
	 * Set only for EASY to INSANE; LEVEL_DEV and any type reaching the default case leave it null.
	 */
	private String mIsScoreSubmittedPref;

	/**
	 * Attributes
	 */
	private Score.SubmitToCB scoreSubmitCallback = new Score.SubmitToCB() 
	{
		@Override
		public void onSuccess(boolean newHighScore)
	    {
			// Only success sets the flag, so an unsuccessful submission stays pending and a later
			// submitHighScoreIfNeeded call sends it again.
			isScoreSubmitted = true;
	    }
	};

	private String leaderBoardId;

	/**
	 * False while a new best score awaits submission.
	 */
	private boolean isScoreSubmitted;

	/**
	 * For EASY to INSANE the percents sum to 100, which the loop in objectTypeToAdd relies on.
	 */
	protected ArrayList<BallInfo> mBallsInfo = new ArrayList<BallInfo>();

	public SurvivalLevel(DrawPongActivity context, int level) {
		super(context, level);
		// Fills the table and keys at once, so loadStatus and saveStatus have their keys before
		// the first game.
		loadPercents(context);
	}

	@Override
	public void saveStatus(SharedPreferences.Editor editor) {
		super.saveStatus(editor);
		if(mHighScorePref != null) {
			editor.putBoolean(mIsScoreSubmittedPref, isScoreSubmitted);
		}
	}
	
	@Override
	public void updateScene(GameScene gameScene) {
		super.updateScene(gameScene);
		// Runs after the superclass update so that the per-level values are the ones left in
		// place.
		loadPercents(mContext);
	}
	
	protected void loadPercents(Context context) {
		// Clearing first keeps repeated calls (the constructor, then each updateScene) from
		// duplicating entries or keeping stale keys.
		mIsScoreSubmittedPref = null;
		leaderBoardId = null;
		mBallsInfo.clear();
		
		switch (mLevelType) {
		case LEVEL_EASY:
			
			mBallsInfo.add(new BallInfo(GameItemType.GIVE_PAINT_BALL, 47));
			mBallsInfo.add(new BallInfo(GameItemType.SLOW_BALL, 10));
			mBallsInfo.add(new BallInfo(GameItemType.FAST_BALL,3));
			mBallsInfo.add(new BallInfo(GameItemType.REFILL_PAINT_BALL,30));
			mBallsInfo.add(new BallInfo(GameItemType.PLAY_BALL, 10));

			mGravityY = 6; 
	        // Only EASY sets mChalkSpendFactor; the other types keep whatever value it already
	        // holds.
	        mChalkSpendFactor = 0.5f; 
	        mBallTimeout = 12000; 
	        mBallSpawningInterval = 2000; 
	        mMaxSpeed = 14; 
	        mPaintTimeout = 2000; 
	        
			leaderBoardId = context.getString(R.string.leaderboard_easy_id);
			mHighScorePref = PREFERENCES_LOCAL_HIGH_SCORE_EASY;
			mIsScoreSubmittedPref = PREFERENCES_SUBMITTED_SCORE_EASY;

			break;
		case LEVEL_MEDIUM:

			mBallsInfo.add(new BallInfo(GameItemType.GIVE_PAINT_BALL, 45));
			mBallsInfo.add(new BallInfo(GameItemType.SLOW_BALL, 10));
			mBallsInfo.add(new BallInfo(GameItemType.FAST_BALL,3));
			mBallsInfo.add(new BallInfo(GameItemType.HALF_PAINT_BALL,2));
			mBallsInfo.add(new BallInfo(GameItemType.REFILL_PAINT_BALL,30));
			mBallsInfo.add(new BallInfo(GameItemType.PLAY_BALL, 10));

			mGravityY = 6; 
	        mBallTimeout = 12000; 
	        mBallSpawningInterval = 2000; 
	        mMaxSpeed = 15; 
	        mPaintTimeout = 2000; 
	        
			leaderBoardId = context.getString(R.string.leaderboard_medium_id);
			mHighScorePref = PREFERENCES_LOCAL_HIGH_SCORE_MEDIUM;
			mIsScoreSubmittedPref = PREFERENCES_SUBMITTED_SCORE_MEDIUM;

			break;
		case LEVEL_HARD:

			mPaintTimeout = 1500; 
			mMaxSpeed = 20; 
			mBallSpawningInterval = 2500; 
			mBallTimeout = 12000; 

			mGravityY = 7; 

			mBallsInfo.add(new BallInfo(GameItemType.GIVE_PAINT_BALL, 55));
			mBallsInfo.add(new BallInfo(GameItemType.SLOW_BALL, 10));
			mBallsInfo.add(new BallInfo(GameItemType.FAST_BALL, 6));
			mBallsInfo.add(new BallInfo(GameItemType.HALF_PAINT_BALL, 4));
			mBallsInfo.add(new BallInfo(GameItemType.REFILL_PAINT_BALL, 15));
			mBallsInfo.add(new BallInfo(GameItemType.PLAY_BALL, 10));

			leaderBoardId = context.getString(R.string.leaderboard_hard_id);
			mHighScorePref = PREFERENCES_LOCAL_HIGH_SCORE_HARD;
			mIsScoreSubmittedPref = PREFERENCES_SUBMITTED_SCORE_HARD;

			break;
			
		case LEVEL_INSANE:
			mBallSpawningInterval = 3000; 
			mMaxSpeed = 25; 
			mPaintTimeout = 1000; 
			mBallTimeout = 8000; 
			mGravityY = 8; 

			mBallsInfo.add(new BallInfo(GameItemType.GIVE_PAINT_BALL, 40));
			mBallsInfo.add(new BallInfo(GameItemType.SLOW_BALL, 10));
			mBallsInfo.add(new BallInfo(GameItemType.FAST_BALL, 20));
			mBallsInfo.add(new BallInfo(GameItemType.HALF_PAINT_BALL, 10));
			mBallsInfo.add(new BallInfo(GameItemType.REFILL_PAINT_BALL, 10));
			mBallsInfo.add(new BallInfo(GameItemType.PLAY_BALL, 10));
			
			leaderBoardId = context.getString(R.string.leaderboard_insane_id);
			mHighScorePref = PREFERENCES_LOCAL_HIGH_SCORE_INSANE;
			mIsScoreSubmittedPref = PREFERENCES_SUBMITTED_SCORE_INSANE;

			break;
			
		case LEVEL_DEV:

			// Reads tuning values stored as strings, and a non-numeric string makes parseInt
			// throw. No balls are added, so objectTypeToAdd returns its fallback type, and no
			// leaderboard is set.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			mBallTimeout 		= Integer.parseInt(prefs.getString("dev_pref_ball_tiemout", "10000"));
			mBallSpawningInterval = Integer.parseInt(prefs.getString("dev_pref_ball_delay_average", "1000"));
			mPaintTimeout 		= Integer.parseInt(prefs.getString("dev_pref_paint_duration", "1000"));
			mMaxSpeed			= Integer.parseInt(prefs.getString("dev_pref_max_speed", "15"));

			break;
			
		default:
			break;
		}
		
		// Fixes the order objectTypeToAdd walks. Early draws are small, so only the entries this
		// order puts first can appear then.
		Collections.sort(mBallsInfo, BallInfo.PERCENTAGE_ORDER);
	}

	@Override
	public void loadStatus(SharedPreferences preferences) {
		super.loadStatus(preferences);
		if(mHighScorePref != null) {
			// A missing flag defaults to true, so a level with no saved state has nothing pending.
			isScoreSubmitted = preferences.getBoolean(mIsScoreSubmittedPref, true);
		}
	}
	

	public void submitHighScoreIfNeeded() {
		// Needs a pending score and a signed-in OpenFeint user; otherwise the flag is left as it
		// is.
		if( !isScoreSubmitted && OpenFeint.getCurrentUser() != null ) {

			// Sends the stored best score, not the last game's points.
			Score score = new Score(mHighScore, null /* display text */);
	    	if( leaderBoardId != null )
	    	{
	    		Leaderboard leaderboard = new Leaderboard(leaderBoardId);
	    		score.submitTo(leaderboard, scoreSubmitCallback);
	    	}
		}
	}

	@Override 
	public void onGameOver(int points, float xPos, float speed) {
		// Only a strictly higher score counts, so an equal score leaves the flag unchanged.
		if(points > mHighScore) {
			mHighScore = points;
			isScoreSubmitted = false;
		}
	}
	
	@Override
	public GameItemType objectTypeToAdd() {

		/**
		 * The range of the random value grows from INITIAL_PERCENT to 100
		 * during the first two ball timeouts, then it stays at 100.
		 */
		int value;

		if(mTimeElapsed < mBallTimeout * 2) {
			// Example: with mBallTimeout 12000 and 6000 ms elapsed, 6000 / 24000 * 50 = 12.5,
			// which truncates to 12, so maxValue is 62 and value is 0 to 61.
			int maxValue =  INITIAL_PERCENT + (int) (((float)(mTimeElapsed) / ((float)mBallTimeout * 2.0f) * 
					(100.0f - INITIAL_PERCENT)));
			value = mRandom.nextInt(maxValue);
		} else {
			value = mRandom.nextInt(100);
		}

		// With weights summing to 100 and value at most 99, the running total always drops below
		// zero inside the loop (99 - 100 = -1).
		for(int i = 0; i < mBallsInfo.size(); i++) {
			BallInfo ball = mBallsInfo.get(i);
			value -= ball.mPercent;
			if(value < 0) {
				return ball.mType;
			}
		}

		// Reached when the table is empty, as for LEVEL_DEV.
		return GameItemType.GIVE_PAINT_BALL;
	}
}
