/*
 * Robolectric tests that launch the activity through GameDriver, walk each main-menu entry, switch
 * sound, quit, and check the views shown and what lands in the default SharedPreferences. A test
 * that builds a driver stores it in the game field so tearDown closes it. A test that restarts
 * closes the old driver itself and puts the new one in the field. The static helpers are also
 * imported by MenuScreensTest. The chalk-sound test never builds a driver: it drives FixSound over
 * a stub Sound.
 */
package com.quabefen.drawpong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.google.ads.AdView;
import com.quabefen.drawpong.status.GameStatus;

import java.lang.reflect.Field;

import org.anddev.andengine.audio.sound.FixSound;
import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.engine.Engine;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1 the start, the main menu's entries, J12 sound on/off, J20 quit and Back. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	/**
	 * Stays null in the chalk-sound test, which is why tearDown checks before closing.
	 */
	private GameDriver game;

	@After
	public void tearDown() {
		if (game != null) {
			game.close();
		}
	}

	/**
	 * Robolectric gives each test fresh preferences, so a key that is present, or a value that
	 * differs from the read default, shows the game wrote it during this test.
	 */
	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Robolectric records the resource a drawable came from, so the icon can be compared by its
	 * R.drawable id; the cast fails unless the view is an ImageView.
	 */
	static int drawableOf(View v) {
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/** The SoundPool every sound of the game plays through. */
	static SoundPool soundPool(GameDriver game) throws ReflectiveOperationException {
		// The engine sits in a private field of the activity. Its sound manager holds the one pool
		// that ShadowSoundPool can ask which asset paths were played.
		Field f = DrawPongActivity.class.getDeclaredField("mEngine");
		f.setAccessible(true);
		return ((Engine) f.get(game.activity)).getSoundManager().getSoundPool();
	}

	/** A view in the help popup of the main menu. */
	static View popupView(int id) {
		// Reads the latest popup the application recorded, so call it only after the help popup
		// has opened, or it returns an older popup's view.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** The chalk sound: a stop within its first 200 ms waits, and a play in between cancels all such stops. */
	@Test
	public void aReplayedChalkSoundOutlivesTheStopsBeforeIt() throws InterruptedException {
		// A one-element array, because the anonymous stub can write into it while a plain local
		// boolean could not be assigned there.
		boolean[] playing = new boolean[1];
		Sound chalk = new FixSound(new Sound(null, 0) {
			@Override
			public void play() {
				playing[0] = true;
			}

			@Override
			public void stop() {
				playing[0] = false;
			}
		});
		chalk.play();
		// Both stops come straight after a play, inside its first 200 ms, so they wait instead of
		// stopping; the play that follows must cancel both of them.
		chalk.stop();
		chalk.stop();
		chalk.play();
		// 400 ms is past the 200 ms window, so a stop still waiting would have run by now; playing
		// still true proves both were cancelled.
		Thread.sleep(400);
		assertTrue(playing[0]);
		// This stop comes about 400 ms after the last play, and the second sleep gives it time to
		// act whether it runs at once or waits.
		chalk.stop();
		Thread.sleep(400);
		assertFalse(playing[0]);
	}

	@Test
	public void startShowsTheMainMenuAndEachEntryOpensItsScreen() {
		game = new GameDriver();
		assertEquals(View.GONE, game.view(R.id.splash).getVisibility());
		// Read with a default of true, so false proves the start stored the flag.
		assertFalse(prefs().getBoolean("first_run", true));
		View ads = game.view(R.id.secondary_layouts);
		// The free build puts an AdView as the first child of secondary_layouts, and the container
		// must be shown.
		assertTrue("free build shows an ad", ads.isShown() && ((android.view.ViewGroup) ads).getChildAt(0) instanceof AdView);

		game.click(R.id.main_adventure, GameScreens.AdventureMap);
		// Adventure map and survival return on Back, while themes and awards return through their
		// own home and back buttons below.
		game.back();
		game.waitFor(() -> game.screen() == GameScreens.MainMenu, "main menu");
		game.click(R.id.main_survival, GameScreens.Survival);
		game.back();
		game.waitFor(() -> game.screen() == GameScreens.MainMenu, "main menu");
		game.click(R.id.main_themes, GameScreens.Themes);
		game.click(R.id.menu_home, GameScreens.MainMenu);
		game.click(R.id.main_achievements, GameScreens.Awards);
		game.click(R.id.menu_back, GameScreens.MainMenu);
		// Settings starts a separate activity rather than a screen, so no screen wait; the intent
		// comes from the shadow's queue of started activities.
		game.click(R.id.main_settings);
		Intent settings = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(DevPreferencesActivity.class.getName(), settings.getComponent().getClassName());
	}

	@Test
	public void soundButtonSwitchesTheIconAndTheStoredSettingWhichARestartKeeps() {
		game = new GameDriver();
		assertEquals(R.drawable.home_sound_on, drawableOf(game.shownView(R.id.main_sound)));
		game.click(R.id.main_sound);
		assertEquals(R.drawable.home_sound_off, drawableOf(game.shownView(R.id.main_sound)));
		// The read default is true, so false can only come from a write made by the click.
		assertFalse("stored at once", prefs().getBoolean("prefs_sound_status", true));

		// Back on the main menu finishes the activity. close() then destroys it, and the new
		// driver builds a fresh activity that has to read the stored setting back.
		game.back();
		assertTrue("Back on the main menu leaves", game.activity.isFinishing());
		game.close();
		game = new GameDriver();
		// The new activity's GameStatus already reflects the stored off setting before any click.
		assertFalse(game.activity.getGameStatus().getEnableSounds());
		assertEquals(R.drawable.home_sound_off, drawableOf(game.shownView(R.id.main_sound)));
		game.click(R.id.main_sound);
		assertEquals(R.drawable.home_sound_on, drawableOf(game.shownView(R.id.main_sound)));
		// Read with default false, so true means the second click also stored at once.
		assertTrue(prefs().getBoolean("prefs_sound_status", false));
	}

	@Test
	public void quitStoresTheStateAndTheNextStartBuildsItAnew() {
		game = new GameDriver();
		GameStatus before = game.activity.getGameStatus();
		// A fresh start leaves this key absent, so its presence after quitting shows the quit
		// stored the state.
		assertNull("written only when the state is stored", prefs().getAll().get("prefs_total_balls"));
		game.click(R.id.main_quit);
		assertTrue(game.activity.isFinishing());
		// Read with -1 as the default, so 0 shows the key was written, with a total of 0 balls
		// since no game was played.
		assertEquals(0, prefs().getInt("prefs_total_balls", -1));
		assertTrue(prefs().contains("pref_tutorial_show_event_startgame_locked"));
		game.close();
		game = new GameDriver();
		// The second launch must build a new GameStatus instance, because finishing the first
		// activity stored and dropped the shared one.
		assertNotSame(before, game.activity.getGameStatus());
	}
}
