/*
 * Keeps the state of a DrawPong session and what outlives it: paint, score, ball counters,
 * tutorial flags, survival levels, story worlds and achievements, all persisted in the default
 * SharedPreferences. One shared instance is reached through getInstance and dropped with
 * cleanInstance, which stores everything first. Play runs as startNewGame, then hit, paint and
 * ball-loss callbacks that change paint and points, set the last GameEvent and forward to the
 * current Level. Hits and game endings wake a background thread that tests the still-locked
 * achievements against these same fields, so they are read from two threads, coordinated through
 * the GameStatus monitor and the thread object's monitor.
 */
package com.quabefen.drawpong.status;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.R;
import com.quabefen.drawpong.game.GameScene;
import com.quabefen.drawpong.game.PopUpMessageScene;
import com.quabefen.drawpong.status.level.Level;
import com.quabefen.drawpong.status.level.LevelFactory;
import com.quabefen.drawpong.status.level.SurvivalLevel;
import com.quabefen.drawpong.status.level.story.Adventure;
import com.quabefen.drawpong.status.level.story.StoryXMLHandler;
import com.quabefen.drawpong.status.level.story.World;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.anddev.andengine.audio.sound.Sound;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class GameStatus {

	////////////////// STATIC CONSTANTS  ///////////////////////
	public static final int 	MAX_PAINT 		= 1000;
	public static final int 	CRITICAL_AMOUNT = 100;

	/**
	 * Preference keys read by loadStatus and written by storeStatus; the sound key is also written
	 * at once by toggleSound.
	 */
	private static final String PREFERENCES_LATEST_SURVIVAL_PLAYED = "prefs_latest_survival_played";
	private static final String PREFERENCES_TOTAL_BALLS = "prefs_total_balls";
	private static final String PREFERENCES_SOUND_STATUS = "prefs_sound_status";
	
	// paint gained when hitting an item
	private static final int PAINT_GAIN_HIT_ITEM = 100;
	
	////////////////// STATUS RELATED VARIABLES //////////////////////
	// balls destroyed during the current game
	public int mGameBallHits;
	// if we are in the middle of a checkings achievements
	public boolean mIsCheckingAchievements;
	// dev setting: paint is never consumed
	private boolean mInfinitePaint;
	// dev setting: safe ground always available
	public boolean mAlwaysGroundFloor;
	// keep achievements here
	private AchievementList mAchievements;
	// achievements that are still locked
	private ArrayList<Achievement> mLockedAchievements;
	// different levels for survival game
	private SurvivalLevel[] mSurvivalLevels;
	// Currently selected level
	private Level mCurrentLevel;
	// Latest survival level selected ( for replay )
	public int mLatestLevelPlayed;
	public Adventure mCurrentChallenge;
	/**
	 * Started at the end of the constructor and interrupted by cleanInstance; its own monitor also
	 * guards mCurrentLevel against clean().
	 */
	private AchievementsThread mAchievementsThread = new AchievementsThread();

	////////////////// TUTORIAL MODE ////////////////////////
	public HashMap<GameItemType, TutorialItem> mTutorialItems;
	/**
	 * Keyed by every GameEvent and stored under the lowercased event name with an event_ prefix,
	 * which keeps these keys apart from those of mTutorialItems.
	 */
	public HashMap<GameEvent, TutorialItem> mTutorialEvents;

	////////////////// GAME RUNNING VARIABLES //////////////////////
	public float mCurrentPaint;
	/**
	 * Also read by the achievement checks; once it holds FinishGame or CompletedGame, only
	 * StartGame replaces it.
	 */
	public GameEvent mLastEvent;
	/**
	 * Length of the current run of paint-section hits; any other item hit sets it back to zero,
	 * and it lowers the points a paint hit gives through diminishingFactor.
	 */
	public int mConsecutivePaintHits;
	// TOTAL SCORE THROUGH OUT THE GAME
	private int mPoints;
	// TOTAL BALLS DESTROYED THROUGH ALL SURVIVAL GAMES
	private int mTotalBallsDestroyed;
	// if extra life is active
	public boolean mExtraLife;

	// number of balls currently in play
	public int mNumMovingBalls;
	/**
	 * Per-game counters of special balls hit, zeroed by startNewGame; racer and suicidal read the
	 * fast and half-paint counts.
	 */
	public int mNumRefillBalls;
	public int mNumSlowBallsHit;
	public int mNumGivePaintBalls;
	public int mNumFastBallsHit;
	public int mNumHalfLifeHit;
	// these are for the ending message
	public int mLastScore;
	// list of worlds and adventures
	protected ArrayList<World> mWorldList;
	

	// TRANSIENT VARIABLES RELATED TO CURRENT MOVE
	// consecutive ball destroyed hits
	private int mConsecutiveBallHits;
	// indicates if some of the balls are at max speed
	private boolean mSomeBallAtMaxSpeed;
	// indicates if paint was low
	private boolean mPaintWasLow;
	// indicates if paint was empty when the last item was hit
	private boolean mWasDead;
	// indicates if paint was full when the last item was hit
	private boolean mWasFull;
	// number of safe grounds obtained in the current game
	private int mNumSafeGrounds;
	/**
	 * Loaded with a default of true, so sound is on until the player turns it off.
	 */
	private boolean mSoundStatus;

	////////////////// SINGLETON MANAGEMENT //////////////////////
	private static GameStatus mInstance;
	private GameScene mGameScene;
	private DrawPongActivity mActivity;

	// //////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////
	// ///////// GameStatus logic and controlling method ///////////
	// //////////////////////////////////////////////////////////////

	public GameStatus(GameScene gameScene) {
		
		mActivity = gameScene.mGameActivity;
		
		mGameScene = gameScene;

		// Built first because mLockedAchievements is taken from this list below; each check reads
		// this object's fields directly.
		mAchievements = loadAchievements(gameScene.mGameActivity);
		
		// Four survival levels, indices 0 to 3 as passed to LevelFactory; submitNewHighScores
		// walks the same four indices.
		mSurvivalLevels = new SurvivalLevel[4];
		mSurvivalLevels[0] = (SurvivalLevel) LevelFactory.getLevel(gameScene, 0);
		mSurvivalLevels[1] = (SurvivalLevel) LevelFactory.getLevel(gameScene, 1);
		mSurvivalLevels[2] = (SurvivalLevel) LevelFactory.getLevel(gameScene, 2);
		mSurvivalLevels[3] = (SurvivalLevel) LevelFactory.getLevel(gameScene, 3);

		mLockedAchievements = mAchievements.getLocked();
		
		// Must follow creation of the levels, which it loops over, and precede applyTheme, which
		// iterates the tutorial items it creates.
		loadStatus();
		
		applyTheme(DrawPongActivity.mTheme);
		

		//start achievement threads
		mAchievementsThread.start();
	}
	
	/**
	 * Plays the event's sound every time, even when the event is then dropped. After FinishGame or
	 * CompletedGame the event is kept until StartGame arrives, so later events such as LoseBall or
	 * GetAchievement cannot hide the end of the game from the achievement checks or
	 * shouldFinishGame.
	 */
	synchronized public void onLastGameEventChanged(GameEvent newEvent){
		playGameEventSound(newEvent);
		if ( shouldFinishGame() && newEvent != GameEvent.StartGame){
			return;
		}
		mLastEvent = newEvent;
	}
	
	//////////////////////////////
	// TUTORIAL LOGIC
	/////////////////////////////
	private void loadTutorial(SharedPreferences prefs) {
		// One entry per GameItemType, each TutorialItem given prefs and the lowercased type name
		// as its key.
		mTutorialItems = new HashMap<GameItemType, TutorialItem>();
		for (GameItemType type : GameItemType.values()){
			mTutorialItems.put(type, new TutorialItem(mActivity, prefs, type.name().toLowerCase() ));
		}
		
		mTutorialEvents = new HashMap<GameEvent, TutorialItem>();
		for (GameEvent type : GameEvent.values()){
			TutorialItem item = new TutorialItem(mActivity,prefs, "event_"+type.name().toLowerCase());
			mTutorialEvents.put(type, item);
		}

	}
	
	/**
	 * Marks every tutorial item and event as locked again and commits, so each one can show once
	 * more. It reads mInstance without a null check, so it needs a live instance.
	 */
	public static void resetTutorial() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mInstance.mActivity );
		Editor editor = prefs.edit();
		for ( TutorialItem item : mInstance.mTutorialItems.values()  ) {
			item.setLocked(true);
			item.saveStatus(editor);
		}
		for ( TutorialItem item : mInstance.mTutorialEvents.values()  ) {
			item.setLocked(true);
			item.saveStatus(editor);
		}
		editor.commit();
	}


	/**
	 * Creates the instance on the first call only; later calls ignore the scene argument and
	 * return the existing one.
	 */
	public static GameStatus getInstance(GameScene scene) {
		if ( mInstance == null){
			mInstance = new GameStatus(scene);
			// Read once mInstance is set: loadDevSettings works on mInstance, which is still null
			// while the constructor runs.
			loadDevSettings();
		}
		return mInstance;
	}
	
	/**
	 * Persists state and ends the achievements thread before dropping the instance, so the next
	 * getInstance loads it back.
	 */
	public static void cleanInstance(){
		if ( mInstance != null){
			mInstance.storeStatus();
			mInstance.mAchievementsThread.interrupt();
		}
		mInstance = null;
	}
	
	////////////////////////////////////////////
	//// ACHIEVEMENTS
	////////////////////////////////////////////
	public AchievementList loadAchievements(DrawPongActivity activity) {
		// Each entry overrides validate with a test on this object's current fields; being inner
		// classes of GameStatus, they see its private counters.
		AchievementList list = new AchievementList();
		
		list.add( new Achievement(activity, "back_from_death" ) {
			@Override
			public boolean validate() {
				// mWasDead and mLastHitType are set at the start of onHitStaticElement, so this
				// passes when paint was empty just before a give-paint ball was hit.
				return mLastHitType == GameItemType.GIVE_PAINT_BALL && mWasDead;
			}
		} );

		list.add( new Achievement(activity, "super_revival" ) {
			@Override
			public boolean validate() {
				return mLastHitType == GameItemType.REFILL_PAINT_BALL && mWasDead;
			}
		} );
		
		list.add( new Achievement(activity, "not_sad" ) {
			@Override
			public boolean validate() {
				// FinishGame stays in mLastEvent until the next StartGame, so this and the
				// score-shape checks below can still pass after the game ends.
				return mPoints == 0 && mLastEvent == GameEvent.FinishGame;
			}
		} );
		
		list.add( new Achievement(activity, "binary_score" ) {
			@Override
			public boolean validate() {
				// Passes when every digit of a non-zero final score is 0 or 1: 1010 passes, 1020
				// fails at its third digit.
				if ( mLastEvent == GameEvent.FinishGame ){
					if ( mPoints == 0 ) return false;
					String numPoints = String.valueOf(mPoints);
					for ( int index = 0; index < numPoints.length() ; index++ ){
						if ( numPoints.charAt(index) != '0' && 
								numPoints.charAt(index) != '1' ){
							return false;
						}
					}
					return true;
				}
				return false;
			}
		} );
		
		list.add( new Achievement(activity, "prime_score" ) {
			@Override
			public boolean validate() {
				// Trial division: even scores pass only for 2, odd ones are tried against odd
				// divisors up to the square root. For 91, 3 and 5 do not divide and 7 does, so it
				// returns false; for 97 the loop stops after 9, since 11 squared exceeds 97, and
				// it returns true.
				if ( mLastEvent == GameEvent.FinishGame && mPoints > 1){
					if ( mPoints % 2  == 0){
						return mPoints == 2;
					}
					for ( int i = 3 ; i * i <= mPoints ; i += 2 ){
						if ( (mPoints % i) == 0){
							return false;
						}
					}
					return true;
				}
				return false;
			}
		} );

		
		list.add( new Achievement(activity, "combo" ) {
			@Override
			public boolean validate() {
				// mConsecutiveBallHits is zeroed by every paint-section hit, so this needs five
				// destroyable items hit with no paint hit between them.
				return mConsecutiveBallHits >= 5;
			}
		} );

		list.add( new Achievement(activity, "super_combo" ) {
			@Override
			public boolean validate() {
				return mConsecutiveBallHits >= 8;
			}
		} );
		
		list.add( new Achievement(activity, "racer" ) {
			@Override
			public boolean validate() {
				return mNumFastBallsHit >= 10;
			}
		} );

		list.add( new Achievement(activity, "suicidal" ) {
			@Override
			public boolean validate() {
				return mNumHalfLifeHit >= 5;
			}
		} );
		
		list.add( new Achievement(activity, "solid_ground" ) {
			@Override
			public boolean validate() {
				return mNumSafeGrounds >= 10;
			}
		} );

		list.add( new Achievement(activity, R.string.ach_tit_bounce_mania, R.string.ach_desc_bounce_mania, 
				R.drawable.ach_bounce_mania, R.string.ach_id_bounce_mania) {
			@Override
			public boolean validate() {
				// mConsecutivePaintHits is zeroed by any other item hit, so this needs five
				// paint-section hits in a row.
				return mConsecutivePaintHits >= 5;
			}
		} );
		
		list.add( new Achievement(activity, R.string.ach_tit_bounce_crazy, R.string.ach_desc_bounce_crazy, 
				R.drawable.ach_bounce_crazy, R.string.ach_id_bounce_crazy) {
			@Override
			public boolean validate() {
				return mConsecutivePaintHits >= 10;
			}
		} );
		
		list.add( new Achievement(activity, R.string.ach_tit_engaged, R.string.ach_desc_engaged, 
				R.drawable.ach_engaged, R.string.ach_id_engaged) {
			@Override
			public boolean validate() {
				// mTotalBallsDestroyed is persisted across games, unlike mGameBallHits below,
				// which startNewGame zeroes.
				return mTotalBallsDestroyed >= 100;
			}
		} );

		list.add( new Achievement(activity, R.string.ach_tit_serious_player, R.string.ach_desc_serious_player, 
				R.drawable.ach_serious_player, R.string.ach_id_serious_player) {
			@Override
			public boolean validate() {
				return mTotalBallsDestroyed >= 1000;
			}
		} );

		list.add( new Achievement(activity, R.string.ach_tit_addict, R.string.ach_desc_addict, 
				R.drawable.ach_addict, R.string.ach_id_addict) {
			@Override
			public boolean validate() {
				return mTotalBallsDestroyed >= 10000;
			}
		} );
		
		list.add( new Achievement(activity, R.string.ach_tit_nice_game, R.string.ach_desc_nice_game, 
				R.drawable.ach_nice_game, R.string.ach_id_nice_game) {
			@Override
			public boolean validate() {
				return mGameBallHits >= 25;
			}
		} );

		list.add( new Achievement(activity, R.string.ach_tit_great_game, R.string.ach_desc_great_game, 
				R.drawable.ach_great_game, R.string.ach_id_great_game) {
			@Override
			public boolean validate() {
				return mGameBallHits >= 50;
			}
		} );
		
		list.add( new Achievement(activity, R.string.ach_tit_amazing_game, R.string.ach_desc_amazing_game, 
				R.drawable.ach_amazing_game, R.string.ach_id_amazing_game) {
			@Override
			public boolean validate() {
				return mGameBallHits >= 100;
			}
		} );
		
		list.add( new Achievement(activity, R.string.ach_tit_ball_group, R.string.ach_desc_ball_group, 
				R.drawable.ach_ball_group, R.string.ach_id_ball_group) {
			@Override
			public boolean validate() {
				// mNumMovingBalls grows by one per PLAY_BALL hit and shrinks on each ball lost
				// while others remain.
				return mNumMovingBalls >= 3;
			}
		} );
		
		list.add( new Achievement(activity, R.string.ach_tit_ball_flock, R.string.ach_desc_ball_flock, 
				R.drawable.ach_ball_flock, R.string.ach_id_ball_flock) {
			@Override
			public boolean validate() {
				return mNumMovingBalls >= 5;
			}
		} );
		
		list.add( new Achievement(activity, R.string.ach_tit_ball_swarm, R.string.ach_desc_ball_swarm, 
				R.drawable.ach_ball_swarm, R.string.ach_id_ball_swarm) {
			@Override
			public boolean validate() {
				return mNumMovingBalls >= 7;
			}
		} );
		
		list.add( new Achievement(activity, R.string.ach_tit_good_reflex, R.string.ach_desc_good_reflex,
				R.drawable.ach_good_reflex, R.string.ach_id_good_reflex) {
			@Override
			public boolean validate() {
				// The four reflex checks differ only in level type. mSomeBallAtMaxSpeed is set by
				// onBallIsAtMaxSpeed and cleared only by startNewGame, so once any ball reaches
				// top speed every later paint hit in that game qualifies. mCurrentLevel is
				// non-null here because the achievements thread tests it before a pass.
				return mCurrentLevel.mLevelType == SurvivalLevel.LEVEL_EASY && 
						mSomeBallAtMaxSpeed && mLastEvent == GameEvent.HitPaint ;
			}
		} );

		list.add( new Achievement(activity, R.string.ach_tit_excellent_reflex, R.string.ach_desc_excellent_reflex,
				R.drawable.ach_excellent_reflex, R.string.ach_id_excellent_reflex) {
			@Override
			public boolean validate() {
				return mCurrentLevel.mLevelType == SurvivalLevel.LEVEL_MEDIUM && 
						mSomeBallAtMaxSpeed && mLastEvent == GameEvent.HitPaint ;
			}
		} );

		list.add( new Achievement(activity, "matrix_reflex") {
			@Override
			public boolean validate() {
				return mCurrentLevel.mLevelType == SurvivalLevel.LEVEL_HARD && 
						mSomeBallAtMaxSpeed && mLastEvent == GameEvent.HitPaint ;
			}
		} );

		list.add( new Achievement(activity, R.string.ach_tit_jedi_reflex, R.string.ach_desc_jedi_reflex,
				R.drawable.ach_jedi_reflex, R.string.ach_id_jedi_reflex) {
			@Override
			public boolean validate() {
				return mCurrentLevel.mLevelType == SurvivalLevel.LEVEL_INSANE && 
						mSomeBallAtMaxSpeed && mLastEvent == GameEvent.HitPaint ;
			}
		} );

		list.add( new Achievement(activity, "kindergarden") {
			@Override
			public boolean validate() {
				// Score ladders per level type; the thread tests mPoints on every hit, so these
				// can unlock mid-game, not only at its end.
				return mCurrentLevel.mLevelType == SurvivalLevel.LEVEL_EASY && 
						mPoints > 1000 ;
			}
		} );

		list.add( new Achievement(activity, "school") {
			@Override
			public boolean validate() {
				return mCurrentLevel.mLevelType == SurvivalLevel.LEVEL_EASY && 
						mPoints > 5000 ;
			}
		} );

		list.add( new Achievement(activity, "phd") {
			@Override
			public boolean validate() {
				return mCurrentLevel.mLevelType == SurvivalLevel.LEVEL_EASY && 
						mPoints > 10000 ;
			}
		} );

		list.add( new Achievement(activity, "genin") {
			@Override
			public boolean validate() {
				return mCurrentLevel.mLevelType == SurvivalLevel.LEVEL_MEDIUM && 
						mPoints > 1000 ;
			}
		} );

		list.add( new Achievement(activity, "jounin") {
			@Override
			public boolean validate() {
				return mCurrentLevel.mLevelType == SurvivalLevel.LEVEL_MEDIUM && 
						mPoints > 5000 ;
			}
		} );

		list.add( new Achievement(activity, "kage") {
			@Override
			public boolean validate() {
				return mCurrentLevel.mLevelType == SurvivalLevel.LEVEL_MEDIUM && 
						mPoints > 10000 ;
			}
		} );

		list.add( new Achievement(activity, "free_mind") {
			@Override
			public boolean validate() {
				return mCurrentLevel.mLevelType == SurvivalLevel.LEVEL_HARD && 
						mPoints > 1000 ;
			}
		} );
		

		list.add( new Achievement(activity, "no_spoon") {
			@Override
			public boolean validate() {
				return mCurrentLevel.mLevelType == SurvivalLevel.LEVEL_HARD && 
						mPoints > 5000 ;
			}
		} );
		
		
		list.add( new Achievement(activity, "see_code") {
			@Override
			public boolean validate() {
				return mCurrentLevel.mLevelType == SurvivalLevel.LEVEL_HARD && 
						mPoints > 10000 ;
			}
		} );
		
		
		list.add( new Achievement(activity, "padawan") {
			@Override
			public boolean validate() {
				return mCurrentLevel.mLevelType == SurvivalLevel.LEVEL_INSANE && 
						mPoints > 500 ;
			}
		} );


		list.add( new Achievement(activity, "jedi_knight") {
			@Override
			public boolean validate() {
				return mCurrentLevel.mLevelType == SurvivalLevel.LEVEL_INSANE && 
						mPoints > 2500;
			}
		} );

		
		list.add( new Achievement(activity, "jedi_master") {
			@Override
			public boolean validate() {
				return mCurrentLevel.mLevelType == SurvivalLevel.LEVEL_INSANE && 
						mPoints > 5000;
			}
		} );

		list.add( new Achievement(activity, "pill_master") {
			
			@Override
			public boolean validate() {
				// Passes when the AchievementList reports exactly one locked entry, so when it is
				// tested while itself still locked, it is the last one left.
				return (mAchievements.getLocked().size() == 1);
			}
		} );
		
		return list;
	}
	
	/**
	 * Parses the asset xml/universe.xml with StoryXMLHandler, then has each World check its
	 * unlocks and load its saved state. Any failure is only printed, and a failure before the
	 * assignment below leaves mWorldList null.
	 */
	private void loadStoryWorlds(){
		try {
			// Create a SAX parser and a XML handler:    
			StoryXMLHandler storyHandler = new StoryXMLHandler(mActivity);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Element names are read as local names, which need namespace processing.
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			// Give to the parser the XML handler:
			XMLReader xmlReader = parser.getXMLReader();
			xmlReader.setContentHandler(storyHandler);

			// try-with-resources closes the asset stream whether or not parsing throws.
			try (InputStream is = mActivity.getAssets().open("xml/universe.xml")) {
				xmlReader.parse(new InputSource(is));
			}

			mWorldList = storyHandler.mWorlds;
			SharedPreferences prefs = PreferenceManager
			.getDefaultSharedPreferences(mActivity);
			
			for (int i = 0; i < mWorldList.size(); i++) {
				mWorldList.get(i).checkUnlocks();
				mWorldList.get(i).loadStatus(prefs);
			}
		} catch (Exception e) {  
			e.printStackTrace();
		}
	}

	/**
	 * Called from the constructor. Each survival level reads its saved state and resubmits its
	 * high score at once; worlds are skipped while still unloaded, since loadStoryWorlds loads
	 * their state itself.
	 */
	private void loadStatus() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mActivity);
		mLatestLevelPlayed = prefs.getInt(PREFERENCES_LATEST_SURVIVAL_PLAYED, 0);
		mTotalBallsDestroyed = prefs.getInt(PREFERENCES_TOTAL_BALLS, 0);
		mSoundStatus = prefs.getBoolean(PREFERENCES_SOUND_STATUS, true);
		loadTutorial(prefs);
		for (int i = 0; i < mSurvivalLevels.length; i++) {
			mSurvivalLevels[i].loadStatus(prefs);
			mSurvivalLevels[i].submitHighScoreIfNeeded();
		}
		if ( mWorldList != null ){
			for (int i = 0; i < mWorldList.size(); i++) {
				mWorldList.get(i).loadStatus(prefs);
			}
		}
	}

	/**
	 * Acts only on an existing instance; getInstance calls it right after creating one, and
	 * calling it again picks up changed dev preferences.
	 */
	public static void loadDevSettings() {
		if (mInstance != null) {
			SharedPreferences prefs = PreferenceManager
			.getDefaultSharedPreferences(mInstance.mActivity);
			mInstance.mInfinitePaint = prefs.getBoolean("dev_pref_infinite_paint", false);
			mInstance.mAlwaysGroundFloor = prefs.getBoolean("dev_pref_ground_floor", false);
		}
	}
	
	/**
	 * Writes every piece of persistent state through one Editor and commits once at the end, so
	 * nothing is written until that commit. cleanInstance calls it before dropping the instance.
	 */
	public void storeStatus() {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		Editor editor = prefs.edit();
		
		editor.putInt(PREFERENCES_LATEST_SURVIVAL_PLAYED, mLatestLevelPlayed);
		editor.putInt(PREFERENCES_TOTAL_BALLS, mTotalBallsDestroyed);
		editor.putBoolean(PREFERENCES_SOUND_STATUS, mSoundStatus);
		
		
		// store high scores
		for ( int i = 0 ; i < mSurvivalLevels.length ; i ++ ){
			mSurvivalLevels[i].saveStatus(editor);
		}
		
		// store tutorial info
		saveTutorialStatus(editor);

		// achievement save
		mAchievements.save(editor);
		
		// store adventures status
		if ( mWorldList != null ){
			for (int i = 0; i < mWorldList.size(); i++) {
				mWorldList.get(i).saveStatus(editor);
			}
		}
		editor.commit();
	}

	/**
	 * Writes the tutorial flags without committing; the caller owns the Editor and its commit.
	 */
	private void saveTutorialStatus(Editor editor) {
		for ( TutorialItem item : mTutorialItems.values()  ) {
			item.saveStatus(editor);
		}
		for ( TutorialItem item : mTutorialEvents.values()  ) {
			item.saveStatus(editor);
		}	
	}

	//////////////////////////////
	// PAINT LOGIC
	/////////////////////////////
	public boolean isPaintFull(){
		// Exact float comparison works because paint is set to exactly MAX_PAINT by startNewGame,
		// refillPaint and the clamp in onHitStaticElement.
		return mCurrentPaint == MAX_PAINT;
	}
	
	public boolean isPaintLow(){
		// Below 300 of the 1000 maximum counts as low; onPlayerUsedPaint raises events when this
		// answer changes.
		return mCurrentPaint < 300.0;
	}

	// method that is called every time an item is hit
	public synchronized void onHitStaticElement( GameItemType type ){
		
		// Captured before any paint change in this hit, so back_from_death, super_revival and
		// checkForSafeGround see the paint as it was before the hit.
		mWasDead = mCurrentPaint == 0;
		mWasFull = mCurrentPaint == MAX_PAINT;
		mLastHitType = type;
		
		// play hit sound
		if ( mSoundStatus ){
			final Sound sound = mGameScene.mGameActivity.mHitSounds.get(type);
			if ( sound != null){
				sound.play();
			}
		}
		
		if ( type == GameItemType.PAINT_SECTION  ){
			// Points scale with remaining paint, a penalty for long paint chains and the number of
			// balls in play: 800 paint, no earlier paint hits and two balls give 800 * 1 / 40 * 2
			// = 40 points. A result of zero, from empty paint or a factor of 0, still gives one
			// point. The double is truncated when added to the int score.
			double paintHitPoints = (mCurrentPaint * diminishingFactor(mConsecutivePaintHits)) / 40 ;
			paintHitPoints *= mNumMovingBalls;
			if ( paintHitPoints == 0 ) paintHitPoints = 1;
			mPoints += paintHitPoints;
			// A paint hit extends the paint chain and breaks the ball-hit combo.
			mConsecutivePaintHits++;
			mConsecutiveBallHits = 0;
			onLastGameEventChanged(GameEvent.HitPaint);
		}
		else {
			
			onLastGameEventChanged(GameEvent.HitGameItem);
			
			// check for tutorial description
			TutorialItem item = mTutorialItems.get(type);
			// The first hit of an item type may show its tutorial text, and the item is then
			// marked seen either way, so later hits skip this.
			if ( ! item.isUnLocked() ){
				if ( item.needsToBeDisplayed() ){
					mGameScene.displayInGameTutorialMessage(item.mDescription, type);
				}
				item.setLocked(false);				
			}

			// reset the paint chain
			mConsecutivePaintHits = 0;
			// A PLAY_BALL adds a ball in play and, being neither a goal nor a solid ball, also
			// counts as a destroyed item below.
			if ( type == GameItemType.PLAY_BALL ){
				mNumMovingBalls ++;
			} 
			// Goal balls go to the level, solid balls are not counted, and every other item
			// extends the combo and applies its effect.
			if ( type == GameItemType.GOAL_BALL ) {
				mCurrentLevel.onGoalBallHit();
			}
			else if ( type != GameItemType.SOLID_BALL ){
				mConsecutiveBallHits++;
				onHitDestroyableItem(type);
			}
		}
		
		// clamp overflowing paint and check for safe ground
		if ( mCurrentPaint > MAX_PAINT ){
			mCurrentPaint = MAX_PAINT;
			checkForSafeGround();
		}
		
		// The level judges the running score on every hit; when it accepts it as a high score, the
		// event and message fire during play.
		if ( mCurrentLevel.validateHighScore(mGameScene.mGameActivity, mPoints)){
			onLastGameEventChanged(GameEvent.GetHighScore);
			mGameScene.displayInGameMessage(
					mActivity.getString(R.string.new_local_score_title), GameEvent.GetHighScore);
		}
		
		
		// check only signals the thread, so the test may run while the level handles the hit
		// below.
		checkAchievements();
		
		mCurrentLevel.onHitStaticElement(type);
		
	}
	
	/**
	 * Multiplier for paint-hit points by how many paint hits came before in a row: 0 to 9 lose
	 * 0.01 each (5 gives 0.95), 10 to 19 drop from 0.9 by 0.08 each (19 gives 0.18), 20 to 29 drop
	 * from 0.1 by 0.01 each (29 gives 0.01), and 30 or more give 0.
	 */
	private double diminishingFactor(int paints){
		int fairPaints = 10;
		if ( paints < fairPaints ){
			return 1 - 0.01*paints;
		}
		paints -= fairPaints;
		if ( paints < fairPaints ){
			return 0.9 - 0.08*paints;
		}
		paints -= fairPaints;
		if ( paints < fairPaints ){
			return 0.1 - 0.01 * paints;
		}
		return 0;
	}
	
	
	/**
	 * Counts the item toward both the persistent total and this game's total, then applies its
	 * effect. Points come from the paint before the change, and each float sum is truncated into
	 * the int score: with 700 paint a half-paint ball adds 175 points and leaves 350 paint.
	 * Gravity and sensor balls add points only; other types are just counted.
	 */
	private void onHitDestroyableItem(GameItemType itemType) {
		mTotalBallsDestroyed++;
		mGameBallHits++;
		// special balls behaviours
		if ( itemType == GameItemType.GIVE_PAINT_BALL ){
			mPoints += mCurrentPaint / 20;
			mCurrentPaint += PAINT_GAIN_HIT_ITEM;
			mNumGivePaintBalls++;
		}
		else if ( itemType == GameItemType.FAST_BALL ){
			mPoints += mCurrentPaint / 10;
			mCurrentPaint += PAINT_GAIN_HIT_ITEM;
			mNumFastBallsHit++;
		}
		else if ( itemType == GameItemType.SLOW_BALL ){
			mPoints += mCurrentPaint / 20;
			mCurrentPaint += 50;
			mNumSlowBallsHit++;
		}
		else if ( itemType == GameItemType.REFILL_PAINT_BALL ){
			mPoints += mCurrentPaint / 20;
			// One above the maximum, so the clamp in onHitStaticElement always runs and can award
			// a safe ground.
			mCurrentPaint = MAX_PAINT + 1;
			mNumRefillBalls++;
		}
		else if ( itemType == GameItemType.HALF_PAINT_BALL ){
			mPoints += mCurrentPaint / 4;
			mCurrentPaint /= 2;
			mNumHalfLifeHit ++;
		}
		else if ( itemType == GameItemType.GRAVITY_BALL ){
			mPoints += mCurrentPaint / 10;
		}
		else if ( itemType == GameItemType.SENSOR_BALL ){
			mPoints += mCurrentPaint / 10;
		}
	}
	
	/**
	 * Awards one extra life when paint overflowed on a hit made with paint already full (or with
	 * the always-ground dev setting), no extra life is held and the level allows safe ground. The
	 * first time, it shows the tutorial and marks both the event and the SAFE_GROUND item as seen;
	 * after that it shows the short message.
	 */
	private void checkForSafeGround(){
		
		if ( (mWasFull || mAlwaysGroundFloor ) && ! mExtraLife && 
				mCurrentLevel.isSafeGroundEnabled() ){
			onLastGameEventChanged(GameEvent.GetSafeGround);
			mNumSafeGrounds++;
			mExtraLife = true;
			
			TutorialItem item = mTutorialEvents.get(GameEvent.GetSafeGround);
			if ( ! item.isUnLocked() ){
				mGameScene.displayInGameTutorialMessage(PopUpMessageScene.KLAUSS_SAFEGROUND, mActivity.getString(R.string.tut_safe_ground_desc));
				item.setLocked(false);
				mTutorialItems.get(GameItemType.SAFE_GROUND).setLocked(false);
			} else {
				
				mGameScene.displayInGameMessage(
						mActivity.getString(R.string.safe_ground_title), GameEvent.GetSafeGround);
			}
		}
	}

	/**
	 * Runs achievement checks off the caller's thread; several check requests made before a pass
	 * starts merge into a single pass.
	 */
	public class AchievementsThread extends Thread {

		private Object lock = new Object();
		// Set by check() until a pass starts, so a check asked for during a pass is not lost.
		private boolean mCheckRequested;
		
		public void run(){
			
			while ( true ){
				// An interrupt, which cleanInstance sends, ends the thread.
				try {
					synchronized (lock) {
						// mIsCheckingAchievements is true only from the start of a pass with a
						// level set until the thread returns here to wait.
						mIsCheckingAchievements = false;
						while ( !mCheckRequested ){
							lock.wait();
						}
						mCheckRequested = false;
					}
				} catch (InterruptedException e) {
					return;
				}
				// Locks the thread object, the monitor clean() holds while clearing mCurrentLevel,
				// so the level cannot become null in the middle of a pass; the validate methods
				// dereference it.
				synchronized (this) {
					if ( mCurrentLevel != null ) {
						mIsCheckingAchievements = true;
						for (int index = 0; index < mLockedAchievements.size(); index++) {
							Achievement achievement = mLockedAchievements.get(index);
							// When checkAchievement returns true, the achievement moves from the
							// locked list to the unlocked one and its message is shown.
							if (achievement.checkAchievement()) {
								mLockedAchievements.remove(achievement);
								mAchievements.getUnlocked().add(achievement);
								// Removal shifts later entries left, so the index steps back to
								// test the entry that took this slot: with A, B, C and A unlocking
								// at 0, index goes to -1 and then 0, which now holds B.
								index--;
								// Takes the GameStatus monitor while this thread's monitor is
								// held.
								onLastGameEventChanged(GameEvent.GetAchievement);
								mGameScene.displayInGameMessage(achievement.getTitle(), GameEvent.GetAchievement);
							}
						}
					}
				}
			}// while (true)
		}// run

		/**
		 * Does not block the caller: it only records the request and wakes the thread if it is
		 * waiting.
		 */
		public void check() {
			synchronized (lock) {
				mCheckRequested = true;
				lock.notify();
			}
		}
	
	}

	private void checkAchievements() {
		// we use the thread
		mAchievementsThread.check();

	}
	
	/**
	 * Makes a fresh level of the given type current and remembers the type for getHighScore and
	 * the next storeStatus; play itself begins with startNewGame.
	 */
	public Level prepareSurvivalGame(GameScene scene, int levelType) {
		mCurrentLevel = LevelFactory.getLevel(scene, levelType);
		mLatestLevelPlayed = levelType;
		return mCurrentLevel ;
	}
	
	public void startNewGame( Level level ){
		// Sent first, while the last event may still be FinishGame or CompletedGame, because
		// StartGame is the only event that replaces those.
		onLastGameEventChanged(GameEvent.StartGame);
		mCurrentLevel = level;
		mCurrentPaint = MAX_PAINT;
		mPoints = 0;
		mConsecutivePaintHits = 0;
		mConsecutiveBallHits = 0;
		mNumMovingBalls = 1;
		mGameBallHits = 0;
		// A game starts with an extra life only when the always-ground dev setting is on.
		mExtraLife = mAlwaysGroundFloor;
		mSomeBallAtMaxSpeed = false;
		mPaintWasLow = false;
		mNumSafeGrounds = 0;
		mNumSlowBallsHit = 0;
		mNumGivePaintBalls = 0;
		mNumRefillBalls = 0;
		mNumFastBallsHit = 0;
		mNumHalfLifeHit = 0;
		
		// The level is told last, after every counter is reset.
		mCurrentLevel.startNewGame(this);
	}
	
	/**
	 * Also used by onLastGameEventChanged to hold the end-of-game event in place.
	 */
	public boolean shouldFinishGame(){
		return mLastEvent == GameEvent.CompletedGame 
		|| mLastEvent == GameEvent.FinishGame;
	}
	
	public boolean isGameFinishedSuccess(){
		return mLastEvent == GameEvent.CompletedGame;
	}
	
	/**
	 * Subtracts the stroke's paint unless infinite paint is on, clamping at zero. mPaintWasLow
	 * makes the low and back-to-normal notices fire once per crossing of 300: going from 310 to
	 * 290 fires PaintLow once, and further strokes stay quiet until a hit lifts paint to 300 or
	 * more and a later stroke fires PaintNotLow.
	 */
	public void onPlayerUsedPaint(double amount) {
		if ( ! mInfinitePaint ){
			mCurrentPaint -= amount;
		}
		if ( mCurrentPaint < 0){
			mCurrentPaint = 0;
		}
		if ( isPaintLow() && ! mPaintWasLow){
			mPaintWasLow = true;
			mGameScene.onPaintLow();
			onLastGameEventChanged(GameEvent.PaintLow);
			mCurrentLevel.onPaintBecomesLow();
		}
	
		if ( ! isPaintLow() && mPaintWasLow ){
			mGameScene.onPaintNotLow();
			mPaintWasLow = false;
			onLastGameEventChanged(GameEvent.PaintNotLow);
			mCurrentLevel.onPaintBackToNormal();
		}
		
		
		// Reported on every call made while paint is at zero, not just the first.
		if ( mCurrentPaint == 0 ){
			mCurrentLevel.onPlayerOutOfPaint();
		}
		
	}

	/**
	 * Uses up the extra life unless the always-ground dev setting keeps it; the event and the
	 * message removal happen whether or not a life was held.
	 */
	public void onPlayerHitSafeGround() {
		if ( mExtraLife ){
			mExtraLife = mAlwaysGroundFloor;
		}
		onLastGameEventChanged(GameEvent.LoseSafeGround);
		mGameScene.removeGameMessages(GameEvent.GetSafeGround);
	}

	/**
	 * Losing one of several balls only lowers the count. For the last ball the level decides the
	 * outcome; unless it answers FinishGame or CompletedGame, the count stays at one and play goes
	 * on.
	 */
	public synchronized void onPlayerLoseOneBall(float xPos, float speed) {
		onLastGameEventChanged(GameEvent.LoseBall);
		if ( mNumMovingBalls > 1 ){
			mNumMovingBalls--;
		} else {
			
			GameEvent lastGameEvent = mCurrentLevel.gameEventForLastBallDrop();
			if ( lastGameEvent == GameEvent.FinishGame || lastGameEvent == GameEvent.CompletedGame ){
		
				mNumMovingBalls--;
				// The end event is recorded before the achievement check so the finish-score
				// achievements can see it; mLastScore is kept for the ending message after the
				// level's game-over handling.
				onLastGameEventChanged(lastGameEvent);

				checkAchievements();

				mCurrentLevel.onGameOver(mPoints, xPos, speed);
				
				submitNewHighScores();
				mLastScore = mPoints;

			}
		}
	}

	private void playGameEventSound(GameEvent ev) {
		
		if ( mSoundStatus ){
			Sound sound = mGameScene.mGameActivity.mGameSounds.get(ev);
			if ( sound != null){
				sound.play();
			}
		}
	}

	private void stopGameEventSound(GameEvent ev) {
		Sound sound = mGameScene.mGameActivity.mGameSounds.get(ev);
		if ( sound != null){
			sound.stop();
		}
	}

	/**
	 * Walks the four survival levels built in the constructor; each level decides whether its
	 * score needs sending.
	 */
	public void submitNewHighScores() {
		
		for ( int index = 0; index < 4 ; index ++ ){
			mSurvivalLevels[index].submitHighScoreIfNeeded();
		}
	}
	
	public int getPoints(){
		return mPoints;
	}
	
	public int getHighScore() {
		return getHighScore(mLatestLevelPlayed);
	}
	
	
	/**
	 * Indices at or past the number of survival levels give 0 instead of failing.
	 */
	public  int getHighScore(int level){
		if ( level < mSurvivalLevels.length ) {
			return mSurvivalLevels[level].mHighScore;
		}
		return 0;
	}

	public ArrayList<Achievement> getAchievementList() {
		return mAchievements.getAll();
	}
	
	public int getTotalBallsHit() {
		return mTotalBallsDestroyed;
	}

	public static void resetAchievements() {
		if ( mInstance != null ){
			for (Achievement a : mInstance.mAchievements.getAll()) {
				a.reset();
			}
			mInstance.mAchievements.updateLists();
		}
	}

	public boolean getEnableSounds() {
		return mSoundStatus;
	}

	/**
	 * Persists the new setting immediately instead of waiting for storeStatus.
	 */
	public void toggleSound() {
		mSoundStatus = ! mSoundStatus;
		SharedPreferences prefs = PreferenceManager
		.getDefaultSharedPreferences(mActivity);
		Editor edit = prefs.edit();
		edit.putBoolean(PREFERENCES_SOUND_STATUS, mSoundStatus);
		edit.commit();
	}

	/**
	 * Stays set until the next startNewGame and feeds the reflex achievements.
	 */
	public void onBallIsAtMaxSpeed() {
		mSomeBallAtMaxSpeed = true;
	}
	

	/**
	 * Set at the start of every static-element hit and read by the revival achievements.
	 */
	private GameItemType mLastHitType;
	public void onItemWasAdded(GameItemType type ) {
	}

	/**
	 * Marks and saves every achievement as unlocked in one commit, then has the list update
	 * itself.
	 */
	public static void unlockAllAchievements() {
		if ( mInstance != null ){
			SharedPreferences prefs = PreferenceManager
			.getDefaultSharedPreferences(mInstance.mActivity);
			Editor editor = prefs.edit();
			for (Achievement a : mInstance.mAchievements.getAll()) {
				a.unlocked = true;
				a.save(editor);
			}
			editor.commit();
			mInstance.mAchievements.updateLists();
		}
	}
	

	/**
	 * Also asks the scene to redraw the score and paint on its update thread.
	 */
	public void refillPaint() {
		mCurrentPaint = MAX_PAINT;
		mGameScene.updateScoreAndPaintOnUpdateThread();
	}

	public void onHitPlayBall() {
		onLastGameEventChanged(GameEvent.HitPlayBall);
	}

	/**
	 * Holding the thread's monitor waits for any achievement pass in progress, so a pass never
	 * sees mCurrentLevel become null halfway.
	 */
	public void clean() {
		//sync against the achievements thread
		synchronized (mAchievementsThread) {
			//clean the rest
			mCurrentLevel = null;
		}
	}

	/**
	 * The event depends on whether paint is left, so drawing with none gets its own event and
	 * sound.
	 */
	public void onStartDrawing( ) {
		if ( mCurrentPaint > 0 ){
			onLastGameEventChanged(GameEvent.DrawChalk);
		} else {
			onLastGameEventChanged(GameEvent.DrawingWithNoPaint);
		}
	}

	/**
	 * Stops both drawing sounds because onStartDrawing may have started either one.
	 */
	public void onFinishedDrawing() {
		onLastGameEventChanged(GameEvent.FinishedDrawing);
		stopGameEventSound(GameEvent.DrawChalk);
		stopGameEventSound(GameEvent.DrawingWithNoPaint);
	}

	public void onScrollSpeedChanged() {
		onLastGameEventChanged(GameEvent.ScrollSpeedChanged);
		mGameScene.applyScrollSpeedChange();
	}

	/**
	 * Locking resets every adventure, while unlocking only clears its lock; each is saved and all
	 * are committed together. getWorldList may parse the story XML first.
	 */
	public static void setAdventuresLocked(boolean aLock) {
		if (mInstance != null) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(mInstance.mActivity);
			Editor editor = prefs.edit();
			for (World wld : mInstance.getWorldList()) {
				for ( Adventure adv : wld.mAdventures){
					if ( aLock ){
						adv.reset();
					} else {
						adv.setLocked(aLock);
					}
					adv.saveStatus(editor);
				}
			}
			editor.commit();
		}
		
	}
	
	/**
	 * Ends a story game: CompletedGame is recorded before achievements are checked, then the
	 * adventure gets the final score and mLastScore keeps it.
	 */
	public void onAdventureFinished(Adventure adventure) {
		onLastGameEventChanged(GameEvent.CompletedGame);
		checkAchievements();
		adventure.checkHighScore(mPoints);
		mLastScore = mPoints;
	}

	/**
	 * Loads the worlds on first use; if loading failed, the result stays null.
	 */
	public ArrayList<World> getWorldList() {
		if ( mWorldList == null ){
			loadStoryWorlds();
		}
		return mWorldList;
	}

	/**
	 * Saves and commits only the achievements, without the rest of storeStatus.
	 */
	public void publishAchievements() {
		SharedPreferences prefs = PreferenceManager
		.getDefaultSharedPreferences(mActivity);
		Editor editor = prefs.edit();
		this.mAchievements.save(editor);
		editor.commit();
	}

	/**
	 * Affects only worlds already loaded.
	 */
	public void setProVersion(boolean isPro) {
		if ( mWorldList != null ){
			for (int i = 0; i < mWorldList.size(); i++) {
				mWorldList.get(i).setProVersion(isPro);
			}
		}
	}

	/**
	 * Worlds are themed only if already loaded; the tutorial items are themed, the tutorial events
	 * are not.
	 */
	public void applyTheme(String theme) {
		if ( mWorldList != null ){
			for (int i = 0; i < mWorldList.size(); i++) {
				mWorldList.get(i).applyTheme(mActivity, theme);
			}
		}
		for ( TutorialItem ti : mTutorialItems.values() ){
			ti.applyTheme(mActivity, theme);
		}
	}

	/**
	 * Only plays the sound; the last event is left as it was.
	 */
	public void onTemporaryEffectVanishes() {
		playGameEventSound(GameEvent.TemporalEffectVanishing);
	}

}
