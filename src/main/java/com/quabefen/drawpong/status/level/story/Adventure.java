/*
 * Runs a scripted scrolling level whose balls, speed events and physics come from the asset
 * "xml/<id>.xml". The XML is parsed once when a game first starts. Each game start resets two
 * cursors into the X-sorted item and event lists and places mCurrentX at mMaxWidth.
 * shouldAddObject is polled with elapsed milliseconds: it applies due events, reports when the
 * next item is due, and otherwise advances mCurrentX. The item getters all read the entry at
 * currentPos, so they belong between a true result and itemWasAdded. The lock and passed flags are
 * saved per id, and the lock depends on the World's other adventures.
 */
package com.quabefen.drawpong.status.level.story;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.R;
import com.quabefen.drawpong.ThemesUtil;
import com.quabefen.drawpong.status.GameElement;
import com.quabefen.drawpong.status.GameItemType;
import com.quabefen.drawpong.status.GameStatus;
import com.quabefen.drawpong.status.level.Level;
import com.quabefen.drawpong.status.level.SurvivalLevel;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Adventure extends Level implements GameElement {


	private static final String PREF_FORMAT_HIGH_SCORE 	= "pref_adv_%s_high_score";
	private static final String PREF_FORMAT_LOCKED 		= "pref_adv_%s_locked";
	private static final String PREF_FORMAT_PASSED 		= "pref_adv_%s_passed";
	/**
	 * Used for the asset path, the preference keys and the string resource names.
	 */
	String mId; 
	private ArrayList<GameItemInfo> mGameItems;
	private ArrayList<EventInfo> mGameEvents;
	/**
	 * Index of the next item to spawn in the X-sorted mGameItems.
	 */
	private int currentPos;
	private int currentEventPos;
	/**
	 * Scroll position, in the same units as the item and event X values.
	 */
	public float mCurrentX;
	
	/**
	 * Stays 1.0 until the XML's speed attribute is loaded.
	 */
	private float mInitialScrolling;
	private boolean mPassed; // whether the goal was reached in the current game
	private boolean mLocked;
	private boolean mHasBeenPassed;
	/**
	 * Ids of adventures that must be passed before this one unlocks.
	 */
	public ArrayList<String> mLockedBy;
	private String mTitle;
	private String mDescription;
	private String mSuccess, mFail;
	private String mThemeName;
	public World mWorld;
	public int mX;
	public int mY;

	public Adventure(DrawPongActivity activity, String id, ArrayList<String> lockedBy, int x, int y) {
		super(activity, SurvivalLevel.ADVENTURE);
		mGameMode = GameMode.SCROLLING;
		mId = id;
		mX = x;
		mY = y;
		mInitialScrolling = 1.0f;
		mHasBeenPassed = false;
		// Example: an id "w1/a2" gives the key "pref_adv_w1/a2_high_score".
		mHighScorePref = String.format(PREF_FORMAT_HIGH_SCORE, mId);
		mLockedBy = lockedBy;
	}

	@Override
	public boolean isUnLocked() {
		return !mLocked;

	}

	@Override
	public Drawable getDrawable() {
		if(mHasBeenPassed) {
			return mContext.getResources()  
			.getDrawable(ThemesUtil.findResByTheme("mnu_adventure_complete", mThemeName));
		} else {
			return mContext.getResources()  
			.getDrawable(ThemesUtil.findResByTheme("mnu_adventure_unlocked", mThemeName));
		}
	}

	@Override
	public String getTitle() {
		if(mTitle == null) {
			
			try {
				// Looks up the resource field named after the id, with '/' replaced by '_', e.g.
				// "w1_a2_title". Any failure falls back to the id, and the result is cached either
				// way.
				int id = R.string.class.getField(mId.replace('/','_') + "_title").getInt(null);
				mTitle = getString(id);
			} catch (Exception e) {
				e.printStackTrace();
				mTitle = mId;
			}
		}
		return mTitle;
	}

	@Override
	public String getDescription() {
		return "";
	}
	
	public String getIntroMessage() {
		if(mDescription == null) {
			
			try {
				int id = R.string.class.getField(mId.replace('/','_') + "_desc").getInt(null);
				mDescription = getString(id);
			} catch (Exception e) {
				e.printStackTrace();
				// When no intro resource exists, the empty string is cached.
				mDescription = "";
			}
		}
		return mDescription;
	}
	
	public String getSuccessMessage() {
		if(mSuccess == null) {
			try {
				int id = R.string.class.getField(mId.replace('/','_') + "_success").getInt(null);
				mSuccess = getString(id);
			} catch (Exception e) {
				e.printStackTrace();
				mSuccess = mContext.getString(R.string.adventure_generic_success);
			}
		}
		return mSuccess;
	}
	
	public String getFailMessage() {
		if(mFail == null) {
			try {
				int id = R.string.class.getField(mId.replace('/','_') + "_fail").getInt(null);
				mFail = getString(id);
			} catch (Exception e) {
				e.printStackTrace();
				mFail = mContext.getString(R.string.adventure_generic_fail);
			}
		}
		return mFail;
	}

	@Override
	public boolean validateHighScore(DrawPongActivity context, int points) {
		return false;
	}

	@Override
	public void startNewGame(GameStatus gameStatus) {
		super.startNewGame(gameStatus);
		// The XML must load before the next line so the first game starts at the file's scroll
		// speed.
		loadAdventureXmlIfRequired();
		mScrollSpeed = mInitialScrolling;
		mPassed = false;
		currentPos = 0;
		currentEventPos = 0;
		// mCurrentX equal to mMaxWidth marks "not yet scrolled" for getNextBallPositionX.
		mCurrentX = mMaxWidth;
	}

	public void loadAdventureXmlIfRequired() {
		// Parsed once per instance. If parsing throws, mGameItems stays null, that game gets no
		// balls, and the next game start tries again.
		if(mGameItems != null) {
			return;
		}

		try {
			/* Get a SAXParser from the SAXParserFactory. */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			AdventureXMLHandler adventureHandler = new AdventureXMLHandler();

			/* Get the XMLReader of the SAXParser we created. */
			XMLReader xr = sp.getXMLReader();
			/* Create a new ContentHandler and apply it to the XML-Reader*/
			xr.setContentHandler(adventureHandler);
			/* Never resolve external entities. */
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});

			// The stream is closed even if parsing throws.
			try (InputStream is =  mContext.getAssets().open("xml/" + mId + ".xml")) {
				/* Parse the xml-data from the assets. */
				xr.parse(new InputSource(is));
			}
			/* Parsing has finished. Set it to our class.member. */

			mGameItems = adventureHandler.mBalls;
			mGameEvents = adventureHandler.mEvents;

			// The physics values change only when the whole parse succeeded.
			mInitialScrolling = adventureHandler.mInitialScroll;
			mMaxSpeed 		= adventureHandler.mMaxSpeed;
			mPaintTimeout 	= adventureHandler.mPaintTimeout;
			mGravityX 		= adventureHandler.mGravityX;
			mGravityY 		= adventureHandler.mGravityY;

			// Sorting by X lets each cursor look only at its list's head.
			Collections.sort(mGameItems, GameItemInfo.APPEARANCE_ORDER);
			Collections.sort(mGameEvents, EventInfo.APPEARANCE_ORDER);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean shouldAddObject(long msElapsed) {
		/**
		 * Check if we should add an event
		 */
		if(mGameEvents != null && currentEventPos < mGameEvents.size() && 
				mGameEvents.get(currentEventPos).shouldApply(mCurrentX)) {
			// At most one event is applied per call; a further due event waits for the next poll.
			applyEvent(mGameEvents.get(currentEventPos));
			currentEventPos++;
		}

		/**
		 * Check if we should add a ball
		 */
		if(mGameItems != null && currentPos < mGameItems.size() && mGameItems.get(currentPos).shouldDisplay(mCurrentX)) {
			// mCurrentX stays put while items are due, so successive calls return true until each
			// due item has been added.
			return true;
		}

		// Example: 32 ms at speed 1.0 moves 1 unit; 16 ms at speed 2.0 also moves 1.
		mCurrentX += (msElapsed * mScrollSpeed) / (32.0f);
		return false;
	}


	private void applyEvent(EventInfo eventInfo) {
		// EVENT_SPEED is the only type handled: its value replaces the scroll speed, and
		// GameStatus is told.
		if(eventInfo.mType == EventType.EVENT_SPEED) {
			mScrollSpeed = eventInfo.mValue;
			mGameStatus.onScrollSpeedChanged();
		}
	}

	@Override
	public GameItemType objectTypeToAdd() {
		return mGameItems.get(currentPos).mType;
	}

	@Override
	public float getNextBallPositionY() {
		return mGameItems.get(currentPos).mY;
	}

	@Override
	public float getNextBallPositionX() {
		/*
		 * Before scrolling starts, items are placed at their own X position;
		 * afterwards they enter just past the maximum width.
		 */
		return (mCurrentX == mMaxWidth) ? mGameItems.get(currentPos).mX : mMaxWidth + 10;
	}

	@Override
	public int getNextBallValue() {
		return mGameItems.get(currentPos).mValue;
	}

	@Override
	public void itemWasAdded() {
		currentPos++;
	}

	@Override
	public void onGoalBallHit() {
		// Both flags are set before checkUnlocks, so validateLocked run from there sees this
		// adventure as passed.
		mHasBeenPassed = true;
		mPassed = true;
		mWorld.checkUnlocks();

		/**
		 * Do the report in background if needed:
		 */
		Thread reportThread = new ReportThread(mId, getVersionName());
		reportThread.start(); 
		mGameStatus.onAdventureFinished(this);
	}


	public void setWorld(World storyWorld) {
		mWorld = storyWorld;
	}


	public World getWorld() {
		return mWorld;
	}
	
	public Adventure next() {
		return mWorld.getNext(this);
	}
	
	@Override
	public boolean shouldCheckCollisionsOnItemAddition() {
		return false;
	}

	@Override
	public void saveStatus(SharedPreferences.Editor editor) {
		super.saveStatus(editor);
		editor.putBoolean(String.format(PREF_FORMAT_LOCKED, mId), mLocked);
		editor.putBoolean(String.format(PREF_FORMAT_PASSED, mId), mHasBeenPassed);
	}

	@Override
	public void loadStatus(SharedPreferences prefs) {
		super.loadStatus(prefs);
		// Loading can only unlock: if mLocked is already false it stays false; if true, the stored
		// value decides, and a missing key keeps it locked.
		mLocked = mLocked && prefs.getBoolean(String.format(PREF_FORMAT_LOCKED, mId), true); 
		mHasBeenPassed = prefs.getBoolean(String.format(PREF_FORMAT_PASSED, mId), false);
	}

	public void setLocked(boolean locked) {
		mLocked = locked;
	}

	public boolean didPass() {
		return mPassed;
	}
	
	public void checkHighScore(int points) {
		if(points > mHighScore) {
			mHighScore = points;
		}
	}
	

	public boolean wasPassedAlready() {
		return mHasBeenPassed;
	}

	public boolean hasNext() {
		return mWorld.hasNext(this);
	}

	public void reset() {
		mPassed = false;
		mHasBeenPassed = false;
		mHighScore = 0;
		// Locked exactly when it has prerequisites. Nothing is persisted until saveStatus runs.
		mLocked = !mLockedBy.isEmpty();
	}

	public void validateLocked() {
		boolean locked = false;
		// Each id must name an adventure in mWorld. An empty list leaves the adventure unlocked.
		for(int i = 0; i < mLockedBy.size(); i++) {
			Adventure prerequisite = mWorld.getAdventureById(mLockedBy.get(i));
			if(!prerequisite.mHasBeenPassed) {
				locked = true;
				break;
			}
		}
		mLocked = locked;
	}

	private String getVersionName() {
		String versionName;
		try {
			versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Used when the package lookup fails.
			versionName = "1.0"; 
		}
		return versionName;
	}

	@Override
	public void onGameOver(int points, float xPos, float speed) {
		// Records nothing locally; it only starts a report thread with the run's position, speed
		// and paint values.
		new ReportThread(mId, mCurrentX, xPos, speed, mGameStatus.mCurrentPaint, getVersionName()).start();
	}

	@Override
	public void applyTheme(Context context, String themeName) {
		mThemeName = themeName;
	}
}
