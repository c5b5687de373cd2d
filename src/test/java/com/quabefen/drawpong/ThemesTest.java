/*
 * Robolectric tests that drive the whole game through GameDriver check three theme rules. The
 * first is that a paid build's theme choice reaches the menus, the help popup, the about screen,
 * the in-game chalk colour and sound, and a freshly created activity. The second is that a free
 * build sends taps on other themes to the market. The third is that ThemesUtil's resource lookup
 * falls back to the unthemed resource and caches by name, which is why tearDown clears that cache
 * after every test.
 */
package com.quabefen.drawpong;

import static com.quabefen.drawpong.MainMenuTest.popupView;
import static com.quabefen.drawpong.MainMenuTest.prefs;
import static com.quabefen.drawpong.MainMenuTest.soundPool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Typeface;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabefen.drawpong.status.GameStatus;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J14 themes, and the theme lookup it rests on. */
@RunWith(RobolectricTestRunner.class)
public class ThemesTest {
	private GameDriver game;

	@After
	public void tearDown() {
		// The lookup test never creates a driver, so game can still be null here.
		if (game != null) {
			game.close();
		}
		// The lookup cache outlives a test (static), as it outlives an activity in one process.
		ThemesUtil.clearTheme();
	}

	/**
	 * Checks the main menu against a theme. It reads the colour through reflection on the resource
	 * named "<theme>_default_color", and reads the background from the theme's asset folder. For
	 * example, "bits" gives R.color.bits_default_color and gfx/bits/background.jpg, while
	 * "default" uses gfx/background.jpg directly.
	 */
	private void assertMenusIn(String theme) throws Exception {
		TextView entry = (TextView) game.shownView(R.id.main_adventure);
		// A theme with no such colour resource throws NoSuchFieldException, which fails the test.
		int colorId = R.color.class.getField(theme + "_default_color").getInt(null);
		assertEquals(game.activity.getResources().getColor(colorId), entry.getCurrentTextColor());
		assertSame(game.activity.mTypeface, entry.getTypeface());
		String path = theme.equals("default") ? "gfx/background.jpg" : "gfx/" + theme + "/background.jpg";
		// One pixel of a fresh decode of the asset is compared with one pixel of the shown bitmap.
		// This proves the view shows that file without needing the same Bitmap object.
		int expected = BitmapFactory.decodeStream(game.activity.getAssets().open(path)).getPixel(5, 5);
		ImageView background = (ImageView) game.view(R.id.background);
		assertEquals(expected, ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(5, 5));
	}

	@Test
	public void paidBuildSwitchesToNotepadOnEveryScreenInTheGameAndAfterARestart() throws Exception {
		// This is written before the driver creates the activity, so the stored tutorial state is
		// already in place when the game reads it.
		prefs().edit().putBoolean("pref_tutorial_show_event_startgame_locked", false).commit();
		game = new GameDriver();
		// The themes screen offers the pen and eight-bits buttons only to a pro build, as the
		// free-build test shows.
		game.activity.mIsProVersion = true;
		assertMenusIn("default");
		// This is kept so the test can prove later that the switch installed a new typeface.
		Typeface before = game.activity.mTypeface;
		game.click(R.id.main_help);
		assertEquals(R.drawable.thepopup, drawableOfBackground());
		game.click(R.id.main_themes, GameScreens.Themes);
		assertNull("the theme in use is not offered", game.shownView(R.id.theme_backboard));
		game.click(R.id.menu_home, GameScreens.MainMenu);
		// The achievements thread of the current GameStatus is taken through reflection before the
		// switch, so the test can wait for that old thread to end once the theme is loaded.
		Field checker = GameStatus.class.getDeclaredField("mAchievementsThread");
		checker.setAccessible(true);
		Thread oldChecker = (Thread) checker.get(game.activity.getGameStatus());
		switchTo(R.id.theme_pen_button);
		game.waitFor(() -> !oldChecker.isAlive(), "the old status's achievements thread to end");
		assertEquals("notepad", DrawPongActivity.mTheme);
		assertNotSame(before, game.activity.mTypeface);
		assertMenusIn("notepad");
		game.click(R.id.main_help);
		assertEquals(R.drawable.notepad_thepopup, drawableOfBackground());
		popupView(R.id.menu_about).performClick();
		game.waitFor(() -> game.screen() == GameScreens.About, "about");
		assertSame(game.activity.mTypeface, ((TextView) game.shownView(R.id.title)).getTypeface());
		game.click(R.id.menu_home, GameScreens.MainMenu);

		// In the game: chalk in the theme's colour, with the theme's chalk sound.
		game.click(R.id.main_survival, GameScreens.Survival);
		game.click(R.id.survival_menu_easy);
		game.waitFor(() -> game.screen() == null, "the game");
		// Touching down starts a chalk stroke. Its sound goes through the SoundPool, so the test
		// polls for it rather than checking at once.
		game.touch(MotionEvent.ACTION_DOWN, 100, 300);
		SoundPool pool = soundPool(game);
		game.waitFor(() -> shadowOf(pool).wasPathPlayed("sfx/notepad/chalk.mp3"), "the notepad chalk sound");
		game.touch(MotionEvent.ACTION_UP, 100, 300);
		assertEquals(game.activity.getResources().getColor(R.color.notepad_default_color), DrawPongActivity.mDefaultColor);

		game.close();
		// A new driver stands for a restart. The notepad theme must still be chosen and drawn.
		game = new GameDriver();
		game.activity.mIsProVersion = true;
		assertEquals("notepad", DrawPongActivity.mTheme);
		assertMenusIn("notepad");
		// The eight-bits button selects the theme whose colours and assets are named "bits", and
		// the backboard button selects "default".
		switchTo(R.id.theme_eightbits_button);
		assertMenusIn("bits");
		switchTo(R.id.theme_backboard_button);
		assertMenusIn("default");
	}

	/**
	 * This must be called from the main menu. The latest dialog, taken right after the tap, is the
	 * loading dialog; the test waits for it to close before going home, so the assertions that
	 * follow see the loaded theme.
	 */
	private void switchTo(int button) {
		game.click(R.id.main_themes, GameScreens.Themes);
		game.click(button);
		Dialog loading = ShadowDialog.getLatestDialog();
		game.waitFor(() -> !loading.isShowing(), "the theme to load");
		game.click(R.id.menu_home, GameScreens.MainMenu);
	}

	/**
	 * Returns the resource id that the help popup's background drawable was created from.
	 */
	private int drawableOfBackground() {
		return shadowOf(popupView(R.id.help_popup_root).getBackground()).getCreatedFromResId();
	}

	@Test
	public void freeBuildOffersTheOtherThemesOnlyThroughTheMarket() {
		game = new GameDriver();
		game.click(R.id.main_themes, GameScreens.Themes);
		assertNull(game.shownView(R.id.theme_pen_button));
		assertNull(game.shownView(R.id.theme_eightbits_button));
		game.click(R.id.theme_eightbits);
		assertEquals("market://details?id=com.quabefen.drawpongfull",
				shadowOf(game.activity).getNextStartedActivity().getDataString());
		game.click(R.id.theme_pen);
		assertEquals("market://details?id=com.quabefen.drawpongfull",
				shadowOf(game.activity).getNextStartedActivity().getDataString());
		assertEquals("default", DrawPongActivity.mTheme);
	}

	@Test
	public void themeLookupTakesTheThemedResourceElseTheDefaultOneAndCachesByName() {
		// The lookup prefers "<theme>_<name>", so bits_thepopup is found. mnu_back has no bits
		// version, so the plain resource is returned, and an unknown name gives 0.
		assertEquals(R.drawable.bits_thepopup, ThemesUtil.findResByTheme("thepopup", "bits"));
		assertEquals(R.drawable.mnu_back, ThemesUtil.findResByTheme("mnu_back", "bits"));
		assertEquals(0, ThemesUtil.findResByTheme("no_such_picture", "bits"));
		// The cache key is the name alone, so "thepopup" under "default" still returns the bits
		// resource until clearTheme empties the cache.
		assertEquals("cached until clearTheme", R.drawable.bits_thepopup, ThemesUtil.findResByTheme("thepopup", "default"));
		ThemesUtil.clearTheme();
		assertEquals(R.drawable.thepopup, ThemesUtil.findResByTheme("thepopup", "default"));
	}
}
