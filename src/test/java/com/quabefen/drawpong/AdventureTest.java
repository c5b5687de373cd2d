/*
 * Plays adventure mode through a GameDriver under Robolectric: the world map, the introduction
 * screen, the game itself up to the end screen, and the pass and fail reports the game sends to a
 * ReportServer running inside the test. Every request the server prints goes into one static
 * buffer, which setUp empties so that each test counts only its own reports. Helper methods turn
 * map positions from a 320-pixel-wide layout into screen pixels. They also find which bitmap the
 * map draws at a pixel by catching drawBitmap, and turn scene coordinates into render_view
 * touches. Tests that need an unlocked adventure or a tutorial already seen write those
 * preferences before they create the GameDriver.
 */
package com.quabefen.drawpong;

import static com.quabefen.drawpong.MainMenuTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabefen.drawpong.game.GameScene;
import com.quabefen.drawpong.game.PauseScene;
import com.quabefen.drawpong.game.PopUpMessageScene;
import com.quabefen.drawpong.status.GameStatus;
import com.quabefen.drawpong.status.level.story.Adventure;
import com.quabefen.drawpong.status.level.story.World;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.function.BooleanSupplier;

import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.extension.physics.box2d.PhysicsWorld;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import reportserver.ReportServer;

/** Adventure mode played as a user does: world map, introduction, play, end screen, reports. */
@RunWith(RobolectricTestRunner.class)
public class AdventureTest {
	/**
	 * Static because the server is started only once and keeps writing into this same buffer for
	 * the rest of the run.
	 */
	private static ByteArrayOutputStream sReports;
	private GameDriver game;

	/** What the report server (reports.example, port 80 of this machine) has received. */
	public static synchronized String reports() {
		// Synchronized, so two callers arriving together cannot both see a null buffer and start
		// two servers.
		try {
			if (sReports == null) {
				sReports = new ByteArrayOutputStream();
				// With autoflush on, each line the server prints reaches the buffer at once, so a
				// polling waitFor sees a report as soon as it arrives.
				new ReportServer(80, new PrintStream(sReports, true)).start();
			}
		} catch (IOException e) {
			// Wrapped as unchecked so that callers, including the lambdas handed to waitFor, need
			// no throws clause.
			throw new RuntimeException(e);
		}
		return sReports.toString();
	}

	/** How many reports received match the pattern. */
	private static int reports(String regex) {
		// Counts matches across the whole log, so a log holding two identical fail lines gives 2,
		// which the retry test waits for.
		Matcher m = Pattern.compile(regex).matcher(reports());
		int n = 0;
		while (m.find()) n++;
		return n;
	}

	@Before
	public void setUp() {
		// Calling reports() first makes sure the server and sReports exist before reset is called
		// on them.
		reports();
		// Drops whatever earlier tests left in the buffer, so checks such as "== 1" refer only to
		// this test.
		sReports.reset();
	}

	@After
	public void tearDown() {
		// game is still null when a test fails before it creates its driver.
		if (game != null) {
			game.close();
		}
	}

	/** The user quits and starts the game again. */
	private void relaunch() throws Exception {
		// Preferences are kept across the two drivers within a test, so whatever the new game
		// shows must come from stored state.
		game.close();
		game = new GameDriver();
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the runtime class, so a field declared in a superclass of
		// the scene is not found.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private Adventure adventure(String id) {
		for (World w : game.activity.getGameStatus().getWorldList()) {
			if (w.getAdventureById(id) != null) return w.getAdventureById(id);
		}
		// Fails with the id as its message, so a misspelt adventure id is easy to spot.
		throw new AssertionError(id);
	}

	private String text(int id) {
		return ((TextView) game.shownView(id)).getText().toString();
	}

	private Bitmap bitmap(int drawableId) {
		return ((BitmapDrawable) game.activity.getResources().getDrawable(drawableId)).getBitmap();
	}

	/** Whether the image view shows this picture. */
	private boolean shows(int viewId, int drawableId) {
		// getCurrent() picks the drawable for the view's current state, and sameAs compares
		// pixels, so two resources with identical images would both match.
		Drawable shown = ((ImageView) game.shownView(viewId)).getDrawable().getCurrent();
		return ((BitmapDrawable) shown).getBitmap().sameAs(bitmap(drawableId));
	}

	private void tap(View v, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// DOWN and UP at the same moment and point make a zero-length tap; the idle afterwards
		// gives the view time to handle it.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		game.idle(50);
	}

	private float density() {
		// Adventure positions are given for a map 320 pixels wide: on a screen 480 pixels wide
		// this is 1.5, so an adventure at mX 100 is tapped at x 150.
		return game.activity.getResources().getDisplayMetrics().widthPixels / 320f;
	}

	private void tapOnMap(Adventure a) {
		tap(game.shownView(R.id.world_view), a.mX * density(), a.mY * density());
	}

	/** The bitmap that the world map draws on top at the pixel (x, y), or null. */
	private Bitmap drawnAt(float x, float y) {
		// A one-element array lets the anonymous Canvas hand back its result; each covering
		// drawBitmap overwrites it, so the last bitmap drawn, the topmost one, wins.
		Bitmap[] top = {null};
		game.shownView(R.id.world_view).draw(new Canvas() {
			@Override
			public void drawBitmap(Bitmap b, Matrix m, Paint p) {
				Matrix inverse = new Matrix();
				// Takes the centre of the pixel and maps it back through the inverse draw matrix
				// into the bitmap's own coordinates. For example, a 40×40 bitmap translated by
				// (100, 50) covers pixel (120, 60), which maps to (20.5, 10.5).
				float[] point = {(int) x + 0.5f, (int) y + 0.5f};
				m.invert(inverse);
				inverse.mapPoints(point);
				if (point[0] >= 0 && point[1] >= 0 && point[0] < b.getWidth() && point[1] < b.getHeight()) {
					top[0] = b;
				}
			}
		});
		return top[0];
	}

	/** The drawable resource whose bitmap the world map shows at (x, y), or 0. */
	private int iconAt(float x, float y) {
		Bitmap b = drawnAt(x, y);
		// Robolectric records which resource a bitmap was decoded from; 0 stands for "nothing
		// drawn here".
		return b == null ? 0 : shadowOf(b).getCreatedFromResId();
	}

	/** Whether the map draws the adventure with this icon. */
	private void assertDrawn(String id, int drawableId) {
		Adventure a = adventure(id);
		assertEquals(id, drawableId, iconAt(a.mX * density(), a.mY * density()));
	}

	/** A tap on render_view at a point of the scene (camera units). */
	private void touchScene(float x, float y) {
		View v = game.view(R.id.render_view);
		// Converts camera units to view pixels using the ratio of the view size to the camera size
		// along each axis.
		float sx = v.getWidth() / game.activity.getWidth(), sy = v.getHeight() / game.activity.getHeight();
		game.touch(MotionEvent.ACTION_DOWN, x * sx, y * sy);
		game.touch(MotionEvent.ACTION_UP, x * sx, y * sy);
	}

	private void touchCentre(Object scene, String sprite) throws Exception {
		// The named field must be a Shape declared on the scene's own class; the touch goes to its
		// centre, worked out from its top-left corner and its size.
		Shape s = (Shape) field(scene, sprite);
		touchScene(s.getX() + s.getWidth() / 2, s.getY() + s.getHeight() / 2);
	}

	private boolean popup() {
		// Tutorial messages appear as a PopUpMessageScene set as the game scene's child.
		return game.activity.mScene.getChildScene() instanceof PopUpMessageScene;
	}

	/** Lets the game run until the condition holds, closing tutorial popups with a touch as a player would. */
	private void play(BooleanSupplier until, String what) {
		// Holds the time of the last touch. Starting at 0 means the first popup is touched at
		// once, and later touches come more than 1.1 s apart, so one of them lands after the
		// popup's first second, during which touches are ignored.
		long[] last = {0};
		game.waitFor(() -> {
			if (popup() && System.currentTimeMillis() - last[0] > 1100) {
				last[0] = System.currentTimeMillis();
				game.touch(MotionEvent.ACTION_DOWN, 100, 100);
				game.touch(MotionEvent.ACTION_UP, 100, 100);
			}
			return until.getAsBoolean();
		}, what);
	}

	private void openIntroduction(String id) {
		game.click(R.id.main_adventure, GameScreens.AdventureMap);
		tapOnMap(adventure(id));
		assertEquals(GameScreens.AdventureIntroduction, game.screen());
	}

	private void playToEnd() {
		game.click(R.id.menu_play);
		// While a game is running no menu screen is shown, so screen() is null.
		assertNull(game.screen());
		play(() -> game.screen() == GameScreens.AdventureEndOfGame, "the end of the adventure");
	}

	@Test
	public void worldMapShowsWorldsAndOpensOnlyWhatIsOpen() throws Exception {
		game = new GameDriver();
		game.click(R.id.main_adventure, GameScreens.AdventureMap);
		assertEquals("The Easy Way", text(R.id.title));
		assertDrawn("the_easy_way/01", R.drawable.mnu_adventure_unlocked);
		// The locked adventures carry the locked icon, and tapping one leaves the map as it is.
		assertDrawn("the_easy_way/02", R.drawable.mnu_adventure_locked);
		assertDrawn("the_easy_way/03", R.drawable.mnu_adventure_locked);
		// the line from the_easy_way/01, which locks /02, to /02
		assertNotNull(drawnAt(150 * density(), 130 * density()));
		tapOnMap(adventure("the_easy_way/02"));
		assertEquals(GameScreens.AdventureMap, game.screen());

		game.click(R.id.world_prev);
		assertEquals("Geometry Abduction", text(R.id.title));
		// Moving to another world stores which world is shown; Geometry Abduction is stored as 3.
		assertEquals(3, prefs().getInt("pref_latest_active_world", -1));
		game.click(R.id.world_prev);
		assertEquals("Leagues Under the Sea", text(R.id.title));
		View map = game.shownView(R.id.world_view);
		// The locked badge is found by scanning down a column 20 pixels in from the right edge,
		// not by a fixed position.
		int x = map.getWidth() - 20, y = 0;
		while (iconAt(x, y) != R.drawable.locked_world) y++;
		tapOnMap(adventure("leagues_under_sea/01"));
		assertEquals(GameScreens.AdventureMap, game.screen());
		// A tap on an adventure in the locked world opens nothing.
		assertNull(shadowOf(game.activity).getNextStartedActivity());
		// A tap just below the top edge of the badge opens the store page of the full version.
		tap(map, x, y + 2);
		Intent market = shadowOf(game.activity).getNextStartedActivity();
		assertEquals("market://details?id=com.quabefen.drawpongfull", market.getDataString());

		game.click(R.id.world_next);
		game.click(R.id.world_next);
		game.click(R.id.world_next);
		assertEquals("Chasing Badball", text(R.id.title));
		// After a restart the map opens on the world last shown.
		relaunch();
		game.click(R.id.main_adventure, GameScreens.AdventureMap);
		assertEquals("Chasing Badball", text(R.id.title));
		game.click(R.id.menu_home, GameScreens.MainMenu);
	}

	@Test
	public void introductionShowsTheAdventureAndGoesBack() throws Exception {
		game = new GameDriver();
		openIntroduction("the_easy_way/01");
		assertEquals("First Stroke", text(R.id.adventure_introduction_title));
		assertTrue(text(R.id.adventure_introduction_description).startsWith("Draw a line under the ball"));
		// maxBallSpeed 15, gravityY 9.8, paintTimeout 2000
		assertTrue(shows(R.id.adventure_speed_info, R.drawable.adventure_info_easy));
		assertTrue(shows(R.id.adventure_gravity_info, R.drawable.adventure_info_hard));
		assertTrue(shows(R.id.adventure_duration_info, R.drawable.adventure_info_hard));
		// The sound toggle on the introduction writes the preference and swaps its own icon.
		game.click(R.id.main_sound);
		assertFalse(prefs().getBoolean("prefs_sound_status", true));
		assertTrue(shows(R.id.main_sound, R.drawable.mnu_soundoff_normal));
		game.click(R.id.menu_back, GameScreens.AdventureMap);
	}

	@Test
	public void passingStoresAndReportsItAndOpensTheNext() throws Exception {
		game = new GameDriver();
		openIntroduction("the_easy_way/01");
		playToEnd();
		assertEquals("Adventure complete!", text(R.id.adventure_end_of_game_title));
		assertEquals("Best score: 0", text(R.id.adventure_end_of_game_subtitle));
		assertEquals("0", text(R.id.adventure_end_of_game_score));
		assertTrue(text(R.id.adventure_end_of_game_description).startsWith("Your first goal ball!"));
		// Quoted, so the dots, the question mark and the slashes in the request line are matched
		// literally.
		String report = Pattern.quote("GET /reportPass.php?adventureId=the_easy_way/01&version=1.0\n");
		// The report arrives through the server, so the test polls for it instead of checking at
		// once.
		game.waitFor(() -> reports(report) == 1, "the pass report");
		// Passing /01 stores it as passed and unlocks /02 only; /03 stays locked.
		assertTrue(prefs().getBoolean("pref_adv_the_easy_way/01_passed", false));
		assertFalse(prefs().getBoolean("pref_adv_the_easy_way/02_locked", true));
		assertTrue(prefs().getBoolean("pref_adv_the_easy_way/03_locked", false));

		game.click(R.id.menu_facebook);
		game.idle(100);
		TextView post = ShadowDialog.getLatestDialog().findViewById(R.id.facebook_text);
		assertEquals("I finished First Stroke in the world The Easy Way in DrawPong!", post.getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_ok).performClick();
		game.waitFor(() -> shows(R.id.menu_facebook, R.drawable.mnu_facebook_ok), "the post");

		// Play on the end screen goes on to the introduction of the next adventure.
		game.click(R.id.menu_play, GameScreens.AdventureIntroduction);
		assertEquals("More Chalk", text(R.id.adventure_introduction_title));
		game.click(R.id.menu_back, GameScreens.AdventureMap);
		assertFirstPassedOnMap();
		relaunch();
		game.click(R.id.main_adventure, GameScreens.AdventureMap);
		assertFirstPassedOnMap();
	}

	private void assertFirstPassedOnMap() {
		assertDrawn("the_easy_way/01", R.drawable.mnu_adventure_complete);
		assertDrawn("the_easy_way/02", R.drawable.mnu_adventure_unlocked);
		assertDrawn("the_easy_way/03", R.drawable.mnu_adventure_locked);
	}

	@Test
	public void failingReportsItAndRetryPlaysAgainWithoutTheStartTutorial() throws Exception {
		// Unlocks /02 before the game starts, because the game reads its preferences when it
		// starts.
		prefs().edit().putBoolean("pref_adv_the_easy_way/02_locked", false).commit();
		game = new GameDriver();
		openIntroduction("the_easy_way/02");
		playToEnd();
		assertEquals("Game over", text(R.id.adventure_end_of_game_title));
		assertEquals("The ball fell off the board.", text(R.id.adventure_end_of_game_subtitle));
		assertTrue(text(R.id.adventure_end_of_game_description).startsWith("You ran out of chalk."));
		// A failed game shows no score.
		assertNull(game.shownView(R.id.adventure_end_of_game_score));
		// Also matches the decimal and exponent forms a float can print as, such as 1.5E-4; the
		// remaining paint must be exactly 1000.
		String report = Pattern.quote("GET /reportFail.php?adventureId=the_easy_way/02&version=1.0&scrollX=")
				+ "\\d+&ballX=\\d+&remainingPaint=1000&ballSpeed=[0-9.E-]+\n";
		game.waitFor(() -> reports(report) == 1, "the fail report");
		assertFalse(prefs().getBoolean("pref_adv_the_easy_way/02_passed", true));

		game.click(R.id.menu_play);
		assertNull(game.screen());
		game.waitFor(() -> {
			// Checked on every poll, so the start tutorial seen in the first game must not appear
			// at any time during the retry.
			assertFalse("the start tutorial shows once", popup());
			return game.screen() == GameScreens.AdventureEndOfGame;
		}, "the end of the second game");
		// The buffer is not reset between the two games, so the second report brings the count to
		// 2.
		game.waitFor(() -> reports(report) == 2, "the second fail report");
	}

	@Test
	public void tutorialPopupPausesTheGameUntilTouched() throws Exception {
		game = new GameDriver();
		openIntroduction("the_easy_way/01");
		Adventure adventure = adventure("the_easy_way/01");
		game.click(R.id.menu_play);
		game.waitFor(this::popup, "the start tutorial");
		// mCurrentX stands still while the popup is up, and moves again once the game goes on.
		float x = adventure.mCurrentX;
		touchScene(150, 150);
		game.idle(500);
		// A touch within the popup's first second does not close it.
		assertTrue("touched in its first second", popup());
		assertEquals(x, adventure.mCurrentX, 0f);
		// With this wait the popup has been up for more than 1.1 s, so the next touch closes it.
		game.idle(600);
		touchScene(150, 150);
		game.waitFor(() -> !popup(), "the popup to go");
		game.waitFor(() -> adventure.mCurrentX > x, "the game to go on");
	}

	@Test
	public void backPausesTheGameAndItsMenuLeavesToTheMapWithoutReport() throws Exception {
		// With the start tutorial marked as seen, no popup interrupts the game.
		prefs().edit().putBoolean("pref_adv_the_easy_way/02_locked", false)
				.putBoolean("pref_tutorial_show_event_startgame_locked", false).commit();
		game = new GameDriver();
		openIntroduction("the_easy_way/02");
		Adventure adventure = adventure("the_easy_way/02");
		game.click(R.id.menu_play);
		// Moving past 480 shows that the game is running before Back is pressed.
		game.waitFor(() -> adventure.mCurrentX > 480, "the game");
		game.back();
		GameScene scene = game.activity.mScene;
		game.waitFor(() -> scene.getChildScene() instanceof PauseScene, "the pause menu");
		float x = adventure.mCurrentX;
		// While the pause menu is up, the adventure does not move for 1.1 s.
		game.idle(1100);
		assertEquals(x, adventure.mCurrentX, 0f);
		touchCentre(scene.getChildScene(), "mResume");
		game.waitFor(() -> !scene.hasChildScene() && adventure.mCurrentX > x, "the game to go on");
		game.back();
		game.waitFor(() -> scene.getChildScene() instanceof PauseScene, "the pause menu");
		game.idle(1100);
		touchCentre(scene.getChildScene(), "mMenu");
		game.waitFor(() -> game.screen() == GameScreens.AdventureMap, "the map");
		// Waits a second, then checks that no report for this adventure was sent: leaving from the
		// pause menu reports neither a pass nor a fail.
		game.idle(1000);
		assertFalse(reports().contains("the_easy_way/02"));
	}

	private static void assertGravity(float x, float y, PhysicsWorld physics) {
		// Allows 0.01 of difference on each axis.
		assertTrue("gravity " + physics.getGravity(), physics.getGravity().epsilonEquals(x, y, 0.01f));
	}

	@Test
	public void sensorBallHandsGravityToTheTiltForTenSeconds() throws Exception {
		game = new GameDriver();
		SensorManager sensors = (SensorManager) game.activity.getSystemService(SensorManager.class);
		// A fake orientation sensor is registered so that the game has something to attach its
		// listener to.
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(orientation);
		game.click(R.id.main_adventure, GameScreens.AdventureMap);
		game.click(R.id.world_next);
		tapOnMap(adventure("chasing_badball/01"));
		game.click(R.id.menu_play);
		GameScene scene = game.activity.mScene;
		PhysicsWorld physics = (PhysicsWorld) field(scene, "mPhysicsWorld");
		AnimatedSprite alert = (AnimatedSprite) field(scene, "mSensorAlertSprite");
		// the play ball is thrown up into the sensor ball
		play(() -> !shadowOf(sensors).getListeners().isEmpty() && !popup(), "the sensor ball hit");
		// Gravity stays at its default until the first sensor event comes.
		assertGravity(0, 9.8f, physics);
		// tilted forward: gravity pulls up, and the ball that would have fallen stays in play
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(orientation, new float[] {0, 7.5f, -3f}).build());
		game.waitFor(() -> physics.getGravity().y < 0, "gravity to follow the tilt");
		// These orientation values make the gravity (4, -10).
		assertGravity(4, -10, physics);
		play(alert::isAnimationRunning, "the alert to blink");
		assertGravity(4, -10, physics);
		// Gravity goes back while the game is still running; the listener is then removed.
		play(() -> physics.getGravity().y > 0, "gravity to come back");
		assertNull(game.screen());
		assertGravity(0, 9.8f, physics);
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}
}
