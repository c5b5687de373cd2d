/*
 * End-to-end Robolectric tests of survival play. Each test starts on the main menu, drives the
 * game with clicks, taps and chalk strokes on render_view, and reads GameStatus, GameScene and
 * private fields through reflection. The static helpers are shared with SurvivalRulesTest: touch
 * turns camera units into view pixels, tapPopups and tapAway tap through popups, start and
 * gameOver walk a game from menu to result, and offline swaps the shadow's network. offline keeps
 * the real network in a static so quit can put it back, and sMostBalls grows over every
 * bounceOnChalk call in the JVM.
 */
package com.quabefen.drawpong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.ads.AdView;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.resource.Score;
import com.quabefen.drawpong.game.GameScene;
import com.quabefen.drawpong.game.PauseScene;
import com.quabefen.drawpong.game.items.GameItem;
import com.quabefen.drawpong.status.GameStatus;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.anddev.andengine.entity.scene.Scene;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Survival games, game over, pause, high scores, OpenFeint, Facebook and ads, as a player uses them. */
@RunWith(RobolectricTestRunner.class)
public class SurvivalGamesTest {
	/**
	 * Level buttons from easiest to hardest; index i here pairs with RECORD_KEYS[i].
	 */
	static final int[] LEVELS = {R.id.survival_menu_easy, R.id.survival_menu_normal, R.id.survival_menu_hard,
			R.id.survival_menu_insane};
	/**
	 * Best-score preference keys, spelled as the game stores them, each paired by index with the
	 * button in LEVELS.
	 */
	static final String[] RECORD_KEYS = {"prefs_high_score_easy", "prefs_high_score_medium",
			"prefs_high_score_matrix", "prefs_high_score_hard"};

	GameDriver game;

	/**
	 * A fresh driver per test, so every test starts on the main menu.
	 */
	@Before
	public void launch() {
		game = new GameDriver();
	}

	@After
	public void quit() {
		// Puts the saved network back before closing, so no test ends with the ConnectivityManager
		// shadow still offline.
		offline(false);
		game.close();
	}

	// ----- what a player does and sees; coordinates in camera units (480 wide) -----

	static void touch(GameDriver g, int action, float x, float y) {
		// Scale from camera units to view pixels: with render_view 960 px wide and a camera width
		// of 480, k is 2 and the camera point (240, 300) becomes (480, 600).
		float k = g.view(R.id.render_view).getWidth() / g.activity.getWidth();
		g.touch(action, x * k, y * k);
	}

	/**
	 * One down, one move and one up, so the line runs straight from the first point to the second
	 * with no points between.
	 */
	static void stroke(GameDriver g, float x1, float y1, float x2, float y2) {
		touch(g, MotionEvent.ACTION_DOWN, x1, y1);
		touch(g, MotionEvent.ACTION_MOVE, x2, y2);
		touch(g, MotionEvent.ACTION_UP, x2, y2);
	}

	/** Taps (x, y) while a popup is over the game (its first second ignores taps) until done. */
	static void tapPopups(GameDriver g, float x, float y, BooleanSupplier done, String what) {
		// A child scene is the popup over the game, so taps are sent only while one is shown. They
		// are at least 300 ms apart, and the condition is rechecked on every idle of waitFor.
		GameScene scene = g.activity.mScene;
		long[] next = {0};
		g.waitFor(() -> {
			if (scene.hasChildScene() && System.currentTimeMillis() > next[0]) {
				touch(g, MotionEvent.ACTION_DOWN, x, y);
				next[0] = System.currentTimeMillis() + 300;
			}
			return done.getAsBoolean();
		}, what);
	}

	static void tapAway(GameDriver g, float x, float y) {
		// Done once the scene has no child scene left, whatever the tap hit.
		tapPopups(g, x, y, () -> !g.activity.mScene.hasChildScene(), "the popup to close");
	}

	/** The game has started: its scene takes the touches (the last step of GameScene.startNewGame). */
	static boolean playing(GameDriver g) {
		// startNewGame sets the scene's touch listener last, so a non-null listener means the game
		// takes touches.
		try {
			Field f = Scene.class.getDeclaredField("mOnSceneTouchListener");
			f.setAccessible(true);
			return f.get(g.activity.mScene) != null;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts a level from the survival menu; the first game ever opens with a tutorial popup. */
	static void start(GameDriver g, int level, boolean firstGame) {
		// screen() is null during a game, and the touch listener marks the end of startNewGame, so
		// both must hold before the test draws.
		g.click(level);
		g.waitFor(() -> g.screen() == null && playing(g), "the game");
		if (firstGame) {
			// Only the first game opens the tutorial: wait for its popup, then tap it away at (20,
			// 300).
			g.waitFor(g.activity.mScene::hasChildScene, "the tutorial");
			tapAway(g, 20, 300);
		}
	}

	/** The first play ball, as the player sees it on the screen. */
	static GameItem ball(GameDriver g) {
		// The engine thread can change mBalls during the read, so an index error between isEmpty
		// and get is read as no ball.
		try {
			Field f = GameScene.class.getDeclaredField("mBalls");
			f.setAccessible(true);
			List<?> balls = (List<?>) f.get(g.activity.mScene);
			return balls.isEmpty() ? null : (GameItem) balls.get(0);
		} catch (ReflectiveOperationException | IndexOutOfBoundsException e) {
			return null;
		}
	}

	/** The most shapes seen at once on the balls' layer: the play ball and the items. */
	static int sMostBalls;

	/** Draws short chalk lines under the falling ball until it bounces on one and scores. */
	static void bounceOnChalk(GameDriver g) {
		// Takes the point total before drawing; the wait ends on any gain.
		GameStatus status = g.activity.getGameStatus();
		int before = status.getPoints();
		long[] next = {0};
		g.waitFor(() -> {
			GameItem b = ball(g);
			// With no ball, y is 0, which sits outside the band below, so nothing is drawn.
			float y = b == null ? 0 : b.mShape.getY();
			// Records the largest count seen on the balls' layer while waiting, for the test that
			// checks items appeared.
			sMostBalls = Math.max(sMostBalls, g.activity.mScene.getLayer(GameScene.BALLS_LAYER).getEntityCount());
			if (y > 380 && y < 560 && System.currentTimeMillis() > next[0]) {
				float x = b.mShape.getX() + b.mShape.getWidth() / 2;
				stroke(g, x - 50, y + 80, x + 50, y + 80);
				next[0] = System.currentTimeMillis() + 600;
			}
			return status.getPoints() > before;
		}, "a bounce on chalk");
	}

	/** Waits for the game-over screen and gives the score it shows. */
	static int gameOver(GameDriver g) {
		// Taps through end-of-game popups and messages until the game-over screen is shown.
		tapPopups(g, 20, 300, () -> g.screen() == GameScreens.SurvivalGameOver, "game over");
		// The score view has to hold a bare integer, or parseInt throws.
		return Integer.parseInt(text(g, R.id.last_score_value));
	}

	static String text(GameDriver g, int id) {
		return ((TextView) g.shownView(id)).getText().toString();
	}

	/** The drawable resource an image button shows. */
	static String image(GameDriver g, int id) {
		// Turns the drawable's resource id into its entry name, so tests compare names such as
		// mnu_feint_offline.
		int res = shadowOf(((ImageView) g.shownView(id)).getDrawable()).getCreatedFromResId();
		return g.activity.getResources().getResourceEntryName(res);
	}

	static NetworkInfo sOnline;

	/**
	 * offline(true) saves the current network and sets none; offline(false) restores the saved
	 * one, and does nothing when nothing was saved or the saved network was null.
	 */
	static void offline(boolean off) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (off) {
			sOnline = cm.getActiveNetworkInfo();
		}
		if (off || sOnline != null) {
			shadowOf(cm).setActiveNetworkInfo(off ? null : sOnline);
		}
	}

	/**
	 * -1 when the key is absent, so a stored 0 can be told apart from a missing key.
	 */
	int prefsInt(String key) {
		return PreferenceManager.getDefaultSharedPreferences(game.activity).getInt(key, -1);
	}

	// ----- J2: a game at each level, game over, retry, back -----

	@Test
	public void eachLevelIsPlayedToItsEndWithChalk() {
		// The four levels are played in turn from the survival menu, with the tutorial only before
		// the first.
		game.click(R.id.main_survival, GameScreens.Survival);
		int[] records = new int[4];
		for (int level = 0; level < 4; level++) {
			start(game, LEVELS[level], level == 0);
			bounceOnChalk(game);
			records[level] = gameOver(game);
			// bounceOnChalk already waited for a point gain, so the shown score must be positive.
			assertTrue(records[level] > 0);
			if (level == 0) {
				// Retry plays Easy again: its chalk costs half its length.
				game.click(R.id.menu_retry);
				game.waitFor(() -> game.screen() == null && playing(game), "retry");
				// A 120-unit stroke, from x 180 to 300.
				stroke(game, 180, 650, 300, 650);
				game.waitFor(() -> game.activity.getGameStatus().mCurrentPaint < GameStatus.MAX_PAINT, "chalk");
				// Half of 120 is 60, so a full pot of 1000 drops to exactly 940.
				assertEquals(940f, game.activity.getGameStatus().mCurrentPaint, 0f);
				// The retry's score can beat the first game's, and the record keeps the larger.
				records[0] = Math.max(records[0], gameOver(game));
			}
			// The best score shown is the record for the level just played.
			assertEquals("Best score: " + records[level], text(game, R.id.best_score_value));
			for (int k = 0; k < 4; k++) {
				// Levels not yet played read 0, not the -1 default, so all four keys exist from
				// the first game over on.
				assertEquals(RECORD_KEYS[k], k <= level ? records[k] : 0, prefsInt(RECORD_KEYS[k]));
			}
			// Back to the survival menu so the next level's button can be clicked.
			game.click(R.id.menu_back, GameScreens.Survival);
		}
		// More than one shape on the balls' layer means an item appeared beside the play ball at
		// some point.
		assertTrue("items appeared", sMostBalls > 1);
	}

	// ----- J16: Back pauses; leaving the app and coming back keeps the pause -----

	@Test
	public void backPausesAndLeavingTheAppKeepsThePause() {
		game.click(R.id.main_survival, GameScreens.Survival);
		start(game, LEVELS[0], true);
		GameScene scene = game.activity.mScene;
		// Back during play puts a PauseScene over the game.
		game.back();
		assertTrue(scene.getChildScene() instanceof PauseScene);
		// Leaving the app and coming back must not lift the pause.
		game.controller.pause().stop();
		game.controller.start().resume();
		// The ball's y is read after the return and again a second later, so an unchanged value
		// shows nothing moved.
		float y = ball(game).mShape.getY();
		game.idle(1000);
		assertTrue(scene.getChildScene() instanceof PauseScene);
		assertEquals("the game stays frozen", y, ball(game).mShape.getY(), 0f);
		// This tap lands on the pause menu's sound switch; the idle above has already let the
		// menu's first second pass, and the wait ends once sounds are off.
		touch(game, MotionEvent.ACTION_DOWN, 387, 517);
		touch(game, MotionEvent.ACTION_UP, 387, 517);
		game.waitFor(() -> !game.activity.getGameStatus().getEnableSounds(), "sound off");
		// One tap each: a second tap would land on the icons sliding out.
		touch(game, MotionEvent.ACTION_DOWN, 240, 531);
		// The game has resumed once the pause scene is gone and the ball has moved from where it
		// was frozen.
		game.waitFor(() -> !scene.hasChildScene() && ball(game).mShape.getY() != y, "the game to go on");
		gameOver(game);
		game.click(R.id.menu_retry);
		game.waitFor(() -> game.screen() == null && playing(game), "retry");
		// Back on the retried game pauses it again; the tap at (93, 517) then leaves for the
		// survival menu.
		game.back();
		game.idle(1100); // the pause menu takes taps after its first second
		touch(game, MotionEvent.ACTION_DOWN, 93, 517);
		game.waitFor(() -> game.screen() == GameScreens.Survival, "the survival menu");
	}

	// ----- J3 and J21: high scores, OpenFeint popup, upload of the record, offline fallback -----

	@Test
	public void highScoresShowBoardsAndTheRecordUploadedAfterLogin() {
		game.click(R.id.main_survival, GameScreens.Survival);
		// LEVELS[2] is the Hard board.
		start(game, LEVELS[2], true);
		bounceOnChalk(game);
		int record = gameOver(game);
		game.click(R.id.menu_back, GameScreens.Survival);
		game.click(R.id.menu_high_scores, GameScreens.Scores);
		ListView list = (ListView) game.view(R.id.high_scores_list);
		game.waitFor(() -> game.shownView(R.id.high_scores_list) != null, "the list");
		// The board opens on the level just played.
		assertEquals("Hard", text(game, R.id.high_scores_section));
		// Before login the list holds only the local record.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(String.valueOf(record), row(list, 0, R.id.score_value));

		PopupWindow popup = feintPopup();
		// The friends filter stays disabled until a user logs in.
		assertFalse(popup.getContentView().findViewById(R.id.filter_friends).isEnabled());
		TextView login = popup.getContentView().findViewById(R.id.login_feint);
		assertEquals("Log in to OpenFeint", login.getText().toString());
		login.performClick();
		assertTrue(OpenFeint.isUserLoggedIn());
		// A pause and resume with the user now logged in, after which the list grows to two rows
		// with a Score in position 0.
		game.controller.pause().resume();
		game.waitFor(() -> list.getAdapter().getCount() == 2 && ((Score) list.getAdapter().getItem(0)) != null, "the uploaded record");
		assertEquals(String.valueOf(record), row(list, 1, R.id.score_value));
		// Row 0 is the player's rank line and row 1 the uploaded record.
		assertEquals("You are number 1", row(list, 0, R.id.score_user));

		// From Hard, right twice goes to Insane then round to Easy, and left twice comes back
		// through Insane to Hard, so the boards wrap both ways.
		String[] boards = {"Insane", "Easy", "Insane", "Hard"};
		int[] arrows = {R.id.high_scores_arrow_right, R.id.high_scores_arrow_right, R.id.high_scores_arrow_left,
				R.id.high_scores_arrow_left};
		for (int i = 0; i < 4; i++) {
			game.click(arrows[i]);
			assertEquals(boards[i], text(game, R.id.high_scores_section));
		}
		// After the loop the board is Hard again, so the dashboard opens the Hard leaderboard.
		feintPopup().getContentView().findViewById(R.id.open_feint).performClick();
		game.waitFor(() -> "OpenFeint leaderboard leaderboard_survival_hard".equals(ShadowToast.getTextOfLatestToast()), "the board");
		feintPopup().getContentView().findViewById(R.id.filter_friends).performClick();
		game.waitFor(() -> list.getAdapter().getCount() == 2, "friends");
		assertEquals("Show all players", ((TextView) feintPopup().getContentView().findViewById(R.id.filter_friends)).getText().toString());

		// Offline, stepping right and back left reloads Hard, which now shows the local record in
		// place of the list.
		offline(true);
		game.click(R.id.high_scores_arrow_right);
		game.click(R.id.high_scores_arrow_left);
		game.waitFor(() -> game.shownView(R.id.scores_offline) != null, "the offline record");
		assertEquals(String.valueOf(record), text(game, R.id.scores_offline_value));
		assertEquals("mnu_feint_offline", image(game, R.id.menu_feint));
		offline(false);
		// Back online, the same button reloads the list, and the second click on the login entry
		// logs the user out.
		game.click(R.id.menu_feint);
		game.waitFor(() -> game.shownView(R.id.high_scores_list) != null, "the retried list");
		feintPopup().getContentView().findViewById(R.id.login_feint).performClick();
		assertFalse(OpenFeint.isUserLoggedIn());
	}

	/**
	 * Opens the popup with the button and returns the latest popup, which must be showing.
	 */
	PopupWindow feintPopup() {
		game.click(R.id.menu_feint);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	/**
	 * Asks the adapter for a new row view with no view to reuse, so the read does not depend on
	 * the ListView having laid out that row.
	 */
	static String row(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	// ----- J4: the survival menu's OpenFeint button -----

	@Test
	public void openFeintButtonFollowsTheNetwork() {
		game.click(R.id.main_survival, GameScreens.Survival);
		// Online, the button shows the normal icon, and a click opens the dashboard, signalled by
		// the toast.
		assertEquals("mnu_feint", image(game, R.id.main_openfeint));
		game.click(R.id.main_openfeint);
		game.waitFor(() -> "OpenFeint dashboard".equals(ShadowToast.getTextOfLatestToast()), "the dashboard");
		offline(true);
		// Going through the main menu rebuilds the survival menu, which reads the network state
		// again.
		game.click(R.id.back_to_menu, GameScreens.MainMenu);
		game.click(R.id.main_survival, GameScreens.Survival);
		assertEquals("mnu_feint_offline", image(game, R.id.main_openfeint));
		assertFalse(game.shownView(R.id.main_openfeint).hasOnClickListeners());
	}

	// ----- J15: Facebook from the game-over screen -----

	@Test
	public void facebookLogsInThenPostsTheScore() {
		game.click(R.id.main_survival, GameScreens.Survival);
		start(game, LEVELS[0], true);
		// No chalk is drawn, so the game ends on its own and the score is whatever it reached.
		int score = gameOver(game);
		assertEquals("mnu_facebook_login", image(game, R.id.menu_facebook));
		// The click shows the post dialog, and the button switches to mnu_facebook while the
		// dialog is open.
		game.click(R.id.menu_facebook);
		game.waitFor(() -> ShadowDialog.getLatestDialog() != null, "the post dialog");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("I scored " + score + " points in DrawPong survival on easy!",
				((TextView) dialog.findViewById(R.id.facebook_text)).getText().toString());
		assertEquals("mnu_facebook", image(game, R.id.menu_facebook));
		dialog.findViewById(R.id.menu_ok).performClick();
		// After the post the button shows mnu_facebook_ok and loses its listener, so the score
		// cannot be posted twice.
		game.waitFor(() -> "mnu_facebook_ok".equals(image(game, R.id.menu_facebook)), "the post");
		assertFalse(game.shownView(R.id.menu_facebook).hasOnClickListeners());

		offline(true);
		// No playing() wait is needed here, since gameOver waits for the game-over screen itself.
		game.click(R.id.menu_retry);
		gameOver(game);
		assertEquals("mnu_facebook_offline", image(game, R.id.menu_facebook));
		assertFalse(game.shownView(R.id.menu_facebook).hasOnClickListeners());
	}

	// ----- J18: the banner of the free build -----

	@Test
	public void bannerUnderTheMenusAndNoneDuringAGame() {
		assertTrue(bannerShown());
		game.click(R.id.main_survival, GameScreens.Survival);
		start(game, LEVELS[0], true);
		assertFalse(bannerShown());
		gameOver(game);
		assertTrue(bannerShown());
		// Setting the flag in place makes the next menu come up without the banner.
		game.activity.mIsProVersion = true;
		game.click(R.id.menu_back, GameScreens.Survival);
		assertFalse(bannerShown());
	}

	/**
	 * True when any AdView child of secondary_layouts is shown, so a banner still present but
	 * hidden counts as absent.
	 */
	boolean bannerShown() {
		ViewGroup bar = (ViewGroup) game.view(R.id.secondary_layouts);
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (bar.getChildAt(i) instanceof AdView && bar.getChildAt(i).isShown()) {
				return true;
			}
		}
		return false;
	}
}
