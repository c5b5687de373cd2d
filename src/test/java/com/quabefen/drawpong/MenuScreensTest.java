/*
 * Robolectric tests of the achievements list, the ball guide and the about screen, each reached
 * from the main menu through GameDriver and the shared MainMenuTest helpers. Rows are checked by
 * title, text colour and icon, with preferences written before launch so one row shows unlocked.
 * Taps on list rows go in as real touch events, so ListView's own tap handling decides the click.
 * Network state is switched through the ConnectivityManager shadow before launch to check the
 * offline button. Played sounds are read from the SoundPool shadow.
 */
package com.quabefen.drawpong;

import static com.quabefen.drawpong.MainMenuTest.drawableOf;
import static com.quabefen.drawpong.MainMenuTest.popupView;
import static com.quabefen.drawpong.MainMenuTest.prefs;
import static com.quabefen.drawpong.MainMenuTest.soundPool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J9 achievements, J10 the ball guide, J11 about. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
	/**
	 * Every test here builds a driver, and tearDown closes it.
	 */
	private GameDriver game;

	@After
	public void tearDown() {
		if (game != null) {
			game.close();
		}
	}

	/**
	 * getChildAt counts laid-out children, not adapter positions, so this matches a position only
	 * while the list is scrolled to its top.
	 */
	private View row(int position) {
		return ((ListView) game.shownView(R.id.list)).getChildAt(position);
	}

	/**
	 * Resolves the colour resource to the ARGB int that getCurrentTextColor returns, so the two
	 * can be compared directly.
	 */
	private int color(int id) {
		return game.activity.getResources().getColor(id);
	}

	/**
	 * A row passes only if its title text, its title colour and its icon's drawable resource all
	 * match.
	 */
	private void assertRow(int position, String title, int colorId, int iconId) {
		View row = row(position);
		TextView t = row.findViewById(R.id.ach_title);
		assertEquals(title, t.getText().toString());
		assertEquals(color(colorId), t.getCurrentTextColor());
		assertEquals(iconId, drawableOf(row.findViewById(R.id.ach_icon)));
	}

	/** A finger's tap on a list row, as ListView takes it. */
	private void tap(int position) {
		// The row's left and top are relative to the list, so the centre computed from them is
		// already in the coordinates the list's dispatchTouchEvent expects.
		View row = row(position);
		ListView list = (ListView) game.shownView(R.id.list);
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the same point, the shape ListView treats as a tap
		// rather than a scroll or long press.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// ListView clears its pressed state through work it posts, so waiting until it is no
		// longer pressed lets the looper run what the tap queued.
		game.waitFor(() -> !list.isPressed(), "the tap to end");
	}

	@Test
	public void achievementsListShowsLockedAndUnlockedRowsAndOpensOpenFeint() {
		// Stored before launch so the awards screen reads this achievement as unlocked; row 0 has
		// no key and stays locked.
		prefs().edit().putBoolean("achievement_super_revival", true).commit();
		game = new GameDriver();
		game.click(R.id.main_achievements, GameScreens.Awards);
		assertRow(0, "Back from the dead", R.color.default_locked, R.drawable.ach_locked);
		assertRow(1, "Super revival", R.color.default_default_color, R.drawable.ach_super_revival);
		assertEquals(R.drawable.mnu_feint_achievements, drawableOf(game.shownView(R.id.menu_feint)));
		game.click(R.id.menu_feint);
		// The test treats the latest toast's text as the sign that the dashboard opened; it polls
		// because the text comes through the looper.
		game.waitFor(() -> "OpenFeint achievements".equals(ShadowToast.getTextOfLatestToast()), "the dashboard");
		game.back();
		game.waitFor(() -> game.screen() == GameScreens.MainMenu, "main menu");
	}

	@Test
	public void offlineTheOpenFeintButtonIsInertAndTheAchievementsAreStored() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network reads as offline, and it is set before the driver starts, so the
		// activity is offline from launch.
		shadowOf(cm).setActiveNetworkInfo(null);
		game = new GameDriver();
		// No achievement key exists before the awards screen is visited.
		assertFalse(prefs().contains("achievement_combo"));
		game.click(R.id.main_achievements, GameScreens.Awards);
		View feint = game.shownView(R.id.menu_feint);
		assertEquals(R.drawable.mnu_feint_offline, drawableOf(feint));
		// Offline the button shows the offline icon and carries no click listener, so tapping it
		// does nothing.
		assertFalse(feint.hasOnClickListeners());
		// Visiting the awards screen stores the achievements even while offline.
		assertTrue("publishAchievements stored them", prefs().contains("achievement_combo"));
	}

	@Test
	public void ballGuideShowsSeenBallsAndATapPlaysTheirSound() throws Exception {
		// This key set to false unlocks the refill ball's row; every other row keeps its locked
		// default.
		prefs().edit().putBoolean("pref_tutorial_show_refill_paint_ball_locked", false).commit();
		game = new GameDriver();
		game.click(R.id.main_help);
		// The help button opens a popup; its ball-guide entry is what switches the screen.
		popupView(R.id.menu_ball_help).performClick();
		game.waitFor(() -> game.screen() == GameScreens.Help, "the ball guide");
		// Rows follow HelpGameItemType: GIVE_PAINT_BALL, REFILL_PAINT_BALL, SLOW_BALL...
		assertRow(0, "Unknown ball", R.color.default_locked, R.drawable.hlp_ball_unknow);
		// Row 1 is the refill ball unlocked above, in the default colour and with its own icon.
		assertRow(1, "Refill ball", R.color.default_default_color, R.drawable.hlp_icon_refill_paint_ball);

		// The pool is taken before the taps, so its shadow holds every path played from here on.
		SoundPool pool = soundPool(game);
		// The locked row is tapped first; waiting only for row 1's sound, then checking row 0's
		// never played, shows the locked tap played nothing.
		tap(0);
		tap(1);
		game.waitFor(() -> shadowOf(pool).wasPathPlayed("sfx/fullLife_Collision.mp3"), "the refill ball's sound");
		assertFalse("a locked row is inert", shadowOf(pool).wasPathPlayed("sfx/giveLife_Collision.mp3"));
		game.click(R.id.menu_back, GameScreens.MainMenu);
	}

	@Test
	public void aboutShowsTheVersionAndOpensTheLink() {
		game = new GameDriver();
		game.click(R.id.main_help);
		popupView(R.id.menu_about).performClick();
		game.waitFor(() -> game.screen() == GameScreens.About, "about");
		// The title joins the app name and its version name over two lines.
		assertEquals("DrawPong\n1.0-debug", ((TextView) game.shownView(R.id.title)).getText().toString());
		// The link button starts an ACTION_VIEW activity instead of changing screen, so its intent
		// is read from the shadow.
		game.click(R.id.pilltree_link);
		Intent link = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://studio.example", link.getDataString());
		game.click(R.id.menu_home, GameScreens.MainMenu);
	}
}
