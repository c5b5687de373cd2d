/*
 * Opens the developer settings from the main menu as their own Robolectric activity, built from
 * the intent the game started, while the game's controller is paused. Entries are tapped by their
 * preference key. The checks look at both the in-memory GameStatus and the stored preferences. The
 * two switches, infinite paint and ground floor, reach GameStatus only when the game resumes after
 * the settings close, and also when the game starts with them already stored.
 */
package com.quabefen.drawpong;

import static com.quabefen.drawpong.MainMenuTest.drawableOf;
import static com.quabefen.drawpong.MainMenuTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quabefen.drawpong.game.PopUpMessageScene;
import com.quabefen.drawpong.status.Achievement;
import com.quabefen.drawpong.status.GameEvent;
import com.quabefen.drawpong.status.GameItemType;
import com.quabefen.drawpong.status.GameStatus;
import com.quabefen.drawpong.status.level.story.Adventure;
import com.quabefen.drawpong.status.level.story.World;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import static org.robolectric.Shadows.shadowOf;

/** J19 the developer settings, and the resets and unlocks they rest on. */
@RunWith(RobolectricTestRunner.class)
public class DevSettingsTest {
	private GameDriver game;
	/**
	 * Set by openSettings and used by tap and closeSettings, so a test must open the settings
	 * before it taps entries or closes them.
	 */
	private ActivityController<DevPreferencesActivity> settings;

	@After
	public void tearDown() {
		if (game != null) {
			game.close();
		}
	}

	/** Opens the settings from the main menu; the game goes to the background. */
	private void openSettings() {
		game.click(R.id.main_settings);
		Intent intent = shadowOf(game.activity).getNextStartedActivity();
		// The game is paused before the settings activity is created, as happens when one activity
		// opens over another.
		game.controller.pause();
		settings = Robolectric.buildActivity(DevPreferencesActivity.class, intent).setup();
	}

	/** Leaves the settings with Back: they pause, the game comes back. */
	private void closeSettings() {
		// The same order as leaving with Back: the settings pause first, then the game resumes,
		// and the switches are applied at that point.
		settings.pause();
		game.controller.resume();
		settings.stop().destroy();
		// Polls until the game shows the main menu again, so the checks that follow see the game
		// in its resumed state.
		game.waitFor(() -> game.screen() == GameScreens.MainMenu, "main menu");
	}

	/** Taps the entry with this key in the settings list and returns the toast it shows. */
	private String tap(String key) {
		ListView list = settings.get().getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Finds the entry by its preference key, whatever its position in the list.
			if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
				// Clearing toasts first makes the returned text belong to this tap and not to an
				// earlier one.
				ShadowToast.reset();
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return ShadowToast.getTextOfLatestToast();
			}
		}
		throw new AssertionError("no entry " + key);
	}

	private void assertAchievements(boolean unlocked) {
		for (Achievement a : game.activity.getGameStatus().getAchievementList()) {
			assertEquals(a.getCodeId(), unlocked, a.isUnLocked());
			// The default is the opposite of what is expected, so a missing key fails the check
			// just as a wrong value does.
			assertEquals(a.getCodeId(), unlocked, prefs().getBoolean(a.getCodeId(), !unlocked));
		}
	}

	private boolean infinitePaint(GameStatus status) throws ReflectiveOperationException {
		// Read through reflection, because the test has no other way to see this private field.
		Field f = GameStatus.class.getDeclaredField("mInfinitePaint");
		f.setAccessible(true);
		return f.getBoolean(status);
	}

	@Test
	public void eachEntryDoesWhatItsToastSaysAndTheSwitchesApplyOnLeaving() throws Exception {
		// Stores one unlocked achievement, seen tutorials and some adventure progress, so that
		// each reset has something to undo.
		prefs().edit().putBoolean("achievement_combo", true)
				.putBoolean("pref_tutorial_show_fast_ball_locked", false)
				.putBoolean("pref_tutorial_show_event_startgame_locked", false)
				.putBoolean("pref_adv_the_easy_way/01_passed", true)
				.putBoolean("pref_adv_the_easy_way/01_locked", false)
				.putBoolean("pref_adv_the_easy_way/02_locked", false).commit();
		game = new GameDriver();
		GameStatus status = game.activity.getGameStatus();
		openSettings();

		assertEquals("All the achievements are locked again", tap("dev_pref_reset_achievements"));
		assertAchievements(false);
		assertEquals("All achievements unlocked !!", tap("dev_pref_unlock_ach"));
		assertAchievements(true);

		assertEquals("The tutorial is reset", tap("dev_pref_reset_tutorial"));
		assertFalse(status.mTutorialItems.get(GameItemType.FAST_BALL).isUnLocked());
		assertFalse(status.mTutorialEvents.get(GameEvent.StartGame).isUnLocked());
		// The reset also writes the tutorial's "_locked" preference back as true.
		assertTrue(prefs().getBoolean("pref_tutorial_show_event_startgame_locked", false));

		assertEquals("The adventures are reset", tap("dev_pref_reset_adventure"));
		for (World w : status.getWorldList()) {
			for (Adventure a : w.mAdventures) {
				assertFalse(a.getTitle(), a.wasPassedAlready());
				// After a reset no adventure is passed, and in each world only the first is
				// unlocked.
				assertEquals("only the first needs nothing", a == w.mAdventures.get(0), a.isUnLocked());
			}
		}
		assertFalse(prefs().getBoolean("pref_adv_the_easy_way/01_passed", true));
		assertTrue(prefs().getBoolean("pref_adv_the_easy_way/02_locked", false));
		assertEquals("The adventures are unlocked", tap("dev_pref_unlock_adventures"));
		for (World w : status.getWorldList()) {
			for (Adventure a : w.mAdventures) {
				assertTrue(a.getTitle(), a.isUnLocked());
			}
			// Unlocking the adventures opens every adventure, but the paid-only world stays
			// locked.
			assertEquals("only the paid-only world stays locked", w.getTitle().startsWith("Leagues"), w.isLocked());
		}
		assertFalse(prefs().getBoolean("pref_adv_the_easy_way/03_locked", true));

		tap("dev_pref_infinite_paint");
		tap("dev_pref_ground_floor");
		// Tapping the switches stores them, but GameStatus keeps the old values until the settings
		// close.
		assertFalse("not before the screen closes", status.mAlwaysGroundFloor || infinitePaint(status));
		closeSettings();
		assertTrue(status.mAlwaysGroundFloor);
		assertTrue(infinitePaint(status));
	}

	@Test
	public void storedSwitchesHoldFromTheStart() throws Exception {
		// Both switches are stored before the game starts, so they must be read at start and not
		// only when the game resumes.
		prefs().edit().putBoolean("dev_pref_infinite_paint", true).putBoolean("dev_pref_ground_floor", true).commit();
		game = new GameDriver();
		GameStatus status = game.activity.getGameStatus();
		assertTrue(status.mAlwaysGroundFloor);
		assertTrue(infinitePaint(status));
	}

	@Test
	public void achievementsScreenFollowsUnlockAndResetWhichKeepsThePublishedFlag() {
		prefs().edit().putBoolean("achievement_back_from_death", true)
				.putBoolean("achievement_back_from_death_published", true).commit();
		game = new GameDriver();
		openSettings();
		tap("dev_pref_reset_achievements");
		closeSettings();
		assertFalse(prefs().getBoolean("achievement_back_from_death", true));
		// The reset clears the unlock but keeps the published flag, so the achievement is not sent
		// a second time.
		assertTrue("not sent again after a reset", prefs().getBoolean("achievement_back_from_death_published", false));
		game.click(R.id.main_achievements, GameScreens.Awards);
		assertEquals(R.drawable.ach_locked, drawableOf(firstRowIcon()));
		game.click(R.id.menu_back, GameScreens.MainMenu);

		openSettings();
		tap("dev_pref_unlock_ach");
		closeSettings();
		game.click(R.id.main_achievements, GameScreens.Awards);
		// After unlocking, the row shows the achievement's own icon and the title in the default
		// colour.
		assertEquals(R.drawable.ach_back_from_death, drawableOf(firstRowIcon()));
		TextView title = ((View) firstRowIcon().getParent()).findViewById(R.id.ach_title);
		assertEquals(game.activity.getResources().getColor(R.color.default_default_color), title.getCurrentTextColor());
	}

	private View firstRowIcon() {
		// Relies on back_from_death being the first row of the achievements list.
		return ((ListView) game.shownView(R.id.list)).getChildAt(0).findViewById(R.id.ach_icon);
	}

	@Test
	public void resetTutorialBringsBackTheStartTutorialInTheNextGame() {
		// Both tutorial flags are set to "seen", so the reset has to restore both of them for the
		// popup to come back.
		prefs().edit().putBoolean("pref_tutorial_show_event_startgame_locked", false)
				.putBoolean("pref_tutorial_show_event_startgame_needs_display", false).commit();
		game = new GameDriver();
		openSettings();
		tap("dev_pref_reset_tutorial");
		closeSettings();
		game.click(R.id.main_survival, GameScreens.Survival);
		game.click(R.id.survival_menu_easy);
		// The start tutorial appears again in the very next game, here a survival game on easy.
		game.waitFor(() -> game.activity.mScene.getChildScene() instanceof PopUpMessageScene, "the start tutorial");
	}
}
