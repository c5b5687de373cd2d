/*
 * Tests of the rules below adventure mode, run against a Robolectric activity and its default
 * SharedPreferences. Small inline XML is parsed with the same SAX setup the game uses, covering
 * both the world list (StoryXMLHandler) and a single adventure (AdventureXMLHandler). Stored pass
 * and high-score keys are read and written through World.loadStatus and World.saveStatus, with
 * checkUnlocks deciding which adventures open. A real adventure file is scrolled in fixed 32 ms
 * steps to check the order of balls and speed events. ReportThread is run directly to check the
 * queries it sends for failed and passed adventures.
 */
package com.quabefen.drawpong.status.level.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quabefen.drawpong.AdventureTest;
import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.GameDriver;
import com.quabefen.drawpong.status.GameEvent;
import com.quabefen.drawpong.status.GameItemType;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/** The rules adventure mode rests on: its XML, unlocking and its storage, order of play, reports. */
@RunWith(RobolectricTestRunner.class)
public class AdventureRulesTest {
	/**
	 * The world is paid-only and holds three adventures. w/a has no lock, w/b sits at (5, 7) and
	 * is locked by w/a, and w/c is locked by both w/a and w/b. A second world is only marked as
	 * coming soon.
	 */
	private static final String UNIVERSE = "<universe><world id='w' paidOnly='TRUE'><adventure name='w/a'/>"
			+ "<adventure name='w/b' x='5' y='7' lockedBy='w/a'/><adventure name='w/c' lockedBy='w/a,w/b'/></world>"
			+ "<world id='the_easy_way' comingSoon='true'/></universe>";

	/**
	 * JUnit builds a new instance for each test, so each test gets a fresh activity and reads that
	 * activity's default preferences.
	 */
	private final DrawPongActivity activity = Robolectric.buildActivity(DrawPongActivity.class).create().get();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

	/** Parses as GameStatus and Adventure do: a namespace-aware SAX parser. */
	private static <T extends DefaultHandler> T parse(T handler, String xml) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(xml)));
		return handler;
	}

	/** The first world of UNIVERSE, with its stored state, as GameStatus loads it at start. */
	private World load() throws Exception {
		World w = parse(new StoryXMLHandler(activity), UNIVERSE).mWorlds.get(0);
		w.checkUnlocks();
		w.loadStatus(prefs);
		return w;
	}

	@Test
	public void universeXml() throws Exception {
		List<World> worlds = parse(new StoryXMLHandler(activity), UNIVERSE).mWorlds;
		World w = worlds.get(0), soon = worlds.get(1);
		assertEquals("w", w.getTitle());
		assertTrue(w.isLocked());
		assertFalse(w.mComingSoon);
		assertEquals("The Easy Way", soon.getTitle());
		assertTrue(soon.mComingSoon);
		assertFalse(soon.isLocked());
		Adventure a = w.mAdventures.get(0), b = w.mAdventures.get(1), c = w.mAdventures.get(2);
		assertEquals(Arrays.asList("w/a", "w/b", "w/c"), Arrays.asList(a.mId, b.mId, c.mId));
		assertSame(w, c.getWorld());
		assertEquals(Arrays.asList(0, 0, 5, 7), Arrays.asList(a.mX, a.mY, b.mX, b.mY));
		assertEquals(Arrays.asList(), a.mLockedBy);
		assertEquals(Arrays.asList("w/a", "w/b"), c.mLockedBy);
		activity.mIsProVersion = true;
		assertFalse(parse(new StoryXMLHandler(activity), UNIVERSE).mWorlds.get(0).isLocked());
	}

	@Test
	public void adventureXml() throws Exception {
		AdventureXMLHandler h = parse(new AdventureXMLHandler(), "<adventure speed='2.5' maxBallSpeed='fast' gravityY='4'>"
				+ "<ball name='GOAL_BALL' x='30' y='40' value='7'/><ball name='BLUE' x='10' y='20'/>"
				+ "<event name='SPIN' x='50' value='1.5'/></adventure>");
		assertEquals(Arrays.asList(2.5f, 0f, 4f), Arrays.asList(h.mInitialScroll, h.mGravityX, h.mGravityY));
		assertEquals(Arrays.asList(15, 2000), Arrays.asList(h.mMaxSpeed, h.mPaintTimeout));
		GameItemInfo goal = h.mBalls.get(0), unknown = h.mBalls.get(1);
		assertEquals(Arrays.asList(GameItemType.GOAL_BALL, 30f, 40f, 7), Arrays.asList(goal.mType, goal.mX, goal.mY, goal.mValue));
		assertEquals(Arrays.asList(GameItemType.GIVE_PAINT_BALL, 0), Arrays.asList(unknown.mType, unknown.mValue));
		EventInfo event = h.mEvents.get(0);
		assertEquals(Arrays.asList(EventType.EVENT_SPEED, 50f, 1.5f), Arrays.asList(event.mType, event.mX, event.mValue));
	}

	@Test
	public void unlockingAndItsStorage() throws Exception {
		World w = load();
		Adventure a = w.getAdventureById("w/a"), b = w.getAdventureById("w/b"), c = w.getAdventureById("w/c");
		// With nothing stored, only w/a, which no adventure locks, is open.
		assertEquals(Arrays.asList(true, false, false), Arrays.asList(a.isUnLocked(), b.isUnLocked(), c.isUnLocked()));

		// w/a was passed with 40 points and the game stored it; the next start reads it back
		prefs.edit().putBoolean("pref_adv_w/a_passed", true).putInt("pref_adv_w/a_high_score", 40).commit();
		// This round trip loads, rechecks unlocks, saves and loads again. It shows that what
		// saveStatus writes is read back by loadStatus.
		w = load();
		w.checkUnlocks();
		SharedPreferences.Editor editor = prefs.edit();
		w.saveStatus(editor);
		editor.commit();
		w = load();
		a = w.getAdventureById("w/a");
		b = w.getAdventureById("w/b");
		c = w.getAdventureById("w/c");
		assertTrue(a.wasPassedAlready());
		assertEquals(40, a.mHighScore);
		assertTrue(b.isUnLocked());
		assertFalse("w/c waits for w/b too", c.isUnLocked());
		// A lower score leaves the stored high score of 40 as it is.
		a.checkHighScore(30);
		assertEquals(40, a.mHighScore);

		prefs.edit().putBoolean("pref_adv_w/b_passed", true).commit();
		// loadStatus updates the same World and Adventure objects in place, so the references held
		// in a, b and c stay valid.
		w.loadStatus(prefs);
		w.checkUnlocks();
		assertTrue(c.isUnLocked());

		// next follows the order of the adventures in the XML, so the last adventure, w/c, has
		// none.
		assertSame(b, a.next());
		assertTrue(b.hasNext());
		assertNull(c.next());
		assertFalse(c.hasNext());

		// the developer's reset: all to be played again, locked where something locks them
		a.reset();
		c.reset();
		assertEquals(Arrays.asList(false, 0, true), Arrays.asList(a.wasPassedAlready(), a.mHighScore, a.isUnLocked()));
		assertFalse(c.isUnLocked());
	}

	@Test
	public void ballsAndSpeedEventsComeInScrollOrder() throws Exception {
		GameDriver game = new GameDriver();
		try {
			// The start-game tutorial is unlocked first so that it does not hold up startNewGame.
			game.activity.getGameStatus().mTutorialEvents.get(GameEvent.StartGame).setLocked(false);
			Adventure adventure = new Adventure(game.activity, "the_easy_way/02", new ArrayList<String>(), 0, 0);
			adventure.updateScene(game.activity.mScene);
			adventure.startNewGame(game.activity.getGameStatus());
			// on the screen from the start, at their own x: the paint ball (80, 60) and the refill ball (420, 120)
			for (GameItemType type : new GameItemType[] {GameItemType.GIVE_PAINT_BALL, GameItemType.REFILL_PAINT_BALL}) {
				// Both of these balls lie within the starting screen, so they are due with no time
				// passed.
				assertTrue(adventure.shouldAddObject(0));
				assertEquals(type, adventure.objectTypeToAdd());
				assertEquals(type == GameItemType.GIVE_PAINT_BALL ? 80 : 420, adventure.getNextBallPositionX(), 0);
				adventure.itemWasAdded();
			}
			// 32 ms at speed 1 scroll by 1: the slow ball (600, 80) enters at the right edge once passed
			assertFalse(adventure.shouldAddObject(32 * 120 + 1));
			assertTrue(adventure.shouldAddObject(32));
			assertEquals(600.03f, adventure.mCurrentX, 0.01f);
			assertEquals(GameItemType.SLOW_BALL, adventure.objectTypeToAdd());
			// The slow ball's screen x is 490, which is 10 past a right edge of 480.
			assertEquals(480 + 10, adventure.getNextBallPositionX(), 0);
			assertEquals(80, adventure.getNextBallPositionY(), 0);
			adventure.itemWasAdded();
			// past 950 the scroll speeds up to 1.5
			while (adventure.mScrollSpeed == 1f) {
				if (adventure.shouldAddObject(32)) adventure.itemWasAdded();
			}
			assertEquals(1.5f, adventure.mScrollSpeed, 0);
			float x = adventure.mCurrentX;
			assertTrue(x > 950 && x < 953);
			assertFalse(adventure.shouldAddObject(32));
			assertEquals(x + 1.5f, adventure.mCurrentX, 0.001f);

			// An id with no adventure file still starts a game, but no balls are ever due.
			Adventure missing = new Adventure(game.activity, "w/missing", new ArrayList<String>(), 0, 0);
			missing.updateScene(game.activity.mScene);
			missing.startNewGame(game.activity.getGameStatus());
			assertFalse("no file, no balls", missing.shouldAddObject(32));
		} finally {
			game.close();
		}
	}

	@Test
	public void reportQueryValues() {
		AdventureTest.reports();
		// run() is called directly, so both requests finish on the test thread and in order. The
		// float arguments appear in the query cut to whole numbers (612.9 becomes 612, 233.7
		// becomes 233 and 299.9 becomes 299), while the ball speed keeps its fraction, 4.25. The
		// constructor that takes only the id and version reports a pass.
		new ReportThread("w/a", 612.9f, 233.7f, 4.25f, 299.9f, "2.1").run();
		new ReportThread("w/a", "2.1").run();
		assertTrue(AdventureTest.reports(), AdventureTest.reports().endsWith(
				"GET /reportFail.php?adventureId=w/a&version=2.1&scrollX=612&ballX=233&remainingPaint=299&ballSpeed=4.25\n"
				+ "GET /reportPass.php?adventureId=w/a&version=2.1\n"));
	}
}
