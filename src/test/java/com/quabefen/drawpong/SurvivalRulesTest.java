/*
 * Tests of the rules survival play rests on, calling GameStatus, GameScene and item classes
 * directly rather than only through taps. Work that touches the game runs on the engine's update
 * thread through onUpdateThread, and the game is paused with Back first wherever nothing may move
 * between calls. Private methods and fields are reached by reflection, and hit() imitates the end
 * of a Box2D contact between the play ball and an item. Each test starts on the survival menu and
 * ends online with the driver closed.
 */
package com.quabefen.drawpong;

import static com.quabefen.drawpong.SurvivalGamesTest.LEVELS;
import static com.quabefen.drawpong.SurvivalGamesTest.bounceOnChalk;
import static com.quabefen.drawpong.SurvivalGamesTest.gameOver;
import static com.quabefen.drawpong.SurvivalGamesTest.offline;
import static com.quabefen.drawpong.SurvivalGamesTest.row;
import static com.quabefen.drawpong.SurvivalGamesTest.start;
import static com.quabefen.drawpong.SurvivalGamesTest.stroke;
import static com.quabefen.drawpong.SurvivalGamesTest.tapAway;
import static com.quabefen.drawpong.SurvivalGamesTest.tapPopups;
import static com.quabefen.drawpong.SurvivalGamesTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.badlogic.gdx.math.Vector2;
import com.quabefen.drawpong.game.GameScene;
import com.quabefen.drawpong.game.items.ActivableBallGameItem;
import com.quabefen.drawpong.game.items.BallGameItem;
import com.quabefen.drawpong.game.items.GameItemPool;
import com.quabefen.drawpong.status.GameItemType;
import com.quabefen.drawpong.status.GameStatus;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.anddev.andengine.entity.layer.ILayer;
import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.extension.physics.box2d.PhysicsWorld;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules survival games rest on: paint and scoring, item effects, game end, records, uploads. */
@RunWith(RobolectricTestRunner.class)
public class SurvivalRulesTest {
	GameDriver game;

	@Before
	public void launch() {
		// Every test starts on the survival menu.
		game = new GameDriver();
		game.click(R.id.main_survival, GameScreens.Survival);
	}

	@After
	public void quit() {
		// Restores the network first, since recordIsUploadedAtGameOverAndAgainAfterAFailure goes
		// offline.
		offline(false);
		game.close();
	}

	GameStatus status() {
		return game.activity.getGameStatus();
	}

	/** Runs r on the engine's update thread, between two ticks of the game. */
	void onUpdateThread(Runnable r) {
		// Posts r to the engine's update thread, then idles the main looper until the flag is set,
		// so callers see all of r's effects when this returns.
		AtomicBoolean done = new AtomicBoolean();
		game.activity.runOnUpdateThread(() -> {
			r.run();
			done.set(true);
		});
		game.waitFor(done::get, "the update thread");
	}

	/** Items can't be placed in the ball's way, so their hits come straight to GameStatus. */
	@Test
	public void hitsScorePaintAndBallsAndTheLastBallLostEndsTheGame() {
		// The game is paused right after it starts, so the ball and items cannot add hits of their
		// own.
		start(game, LEVELS[0], true);
		game.back();
		GameItemType[] hits = {GameItemType.PAINT_SECTION, GameItemType.PAINT_SECTION, GameItemType.HALF_PAINT_BALL,
				GameItemType.GIVE_PAINT_BALL, GameItemType.FAST_BALL, GameItemType.SLOW_BALL,
				GameItemType.REFILL_PAINT_BALL, GameItemType.PLAY_BALL, GameItemType.PAINT_SECTION,
				GameItemType.GIVE_PAINT_BALL};
		int[] points = new int[hits.length];
		float[] paint = new float[hits.length];
		boolean[] safeGround = new boolean[hits.length];
		boolean[] ended = new boolean[2];
		// All the hits run in one task, with no game tick between them.
		onUpdateThread(() -> {
			GameStatus s = status();
			for (int i = 0; i < hits.length; i++) {
				s.onHitStaticElement(hits[i]);
				points[i] = s.getPoints();
				paint[i] = s.mCurrentPaint;
				safeGround[i] = s.mExtraLife;
			}
			// Two balls are in play after the PLAY_BALL hit: the first loss leaves the game
			// running and the second ends it.
			s.onPlayerLoseOneBall(240, 5);
			ended[0] = s.shouldFinishGame();
			s.onPlayerLoseOneBall(240, 5);
			ended[1] = s.shouldFinishGame();
		});
		// Chalk hits score paint/40 per ball, less in a row; items score from the paint they change.
		assertArrayEquals(new int[] {25, 49, 299, 324, 384, 419, 456, 456, 506, 556}, points);
		// HALF_PAINT_BALL halves 1000 to 500; the next three hits add 100, 100 and 50, and REFILL
		// fills back to 1000, where chalk and PLAY_BALL hits leave it.
		assertArrayEquals(new float[] {1000, 1000, 500, 600, 700, 750, 1000, 1000, 1000, 1000}, paint, 0f);
		// Overfilling brings safe ground only when the paint was already full.
		assertFalse(safeGround[6]);
		assertTrue(safeGround[9]);
		assertArrayEquals("two balls: the first lost goes on", new boolean[] {false, true}, ended);
		// The last score kept by the status is the one the game-over screen then shows.
		assertEquals(556, status().mLastScore);
		assertEquals(556, gameOver(game));
		assertEquals("Best score: 556", text(game, R.id.best_score_value));
	}

	@Test
	public void safeGroundSavesOneBall() {
		start(game, LEVELS[1], true);
		// A new game starts with full paint, so a refill hit brings safe ground.
		onUpdateThread(() -> status().onHitStaticElement(GameItemType.REFILL_PAINT_BALL));
		assertTrue(status().mExtraLife);
		// Taps through popups until the ground is used up, which means the ball fell onto it.
		tapPopups(game, 20, 300, () -> !status().mExtraLife, "the ball to land on the safe ground");
		assertFalse("the ball saved", status().shouldFinishGame());
		gameOver(game);
	}

	@Test
	public void chalkIsCutToThePaintLeftAndNoneIsLaidWithout() {
		start(game, LEVELS[1], true);
		GameScene scene = game.activity.mScene;
		ILayer chalk = scene.getLayer(GameScene.PAINT_LAYER);
		// On this level a full-width stroke (x 30 to 450, 420 units) costs its length: 1000 − 420
		// = 580, 580 − 420 = 160, and the third stroke is cut to the 160 left, reaching 0.
		float[] left = {580, 160, 0};
		for (float paint : left) {
			stroke(game, 30, 680, 450, 680);
			game.waitFor(() -> status().mCurrentPaint == paint, "paint " + paint);
			// Dropping to 160 paint raises an alert on layer 0 and a popup, which has to be tapped
			// away before the next stroke.
			if (paint == 160) {
				game.waitFor(() -> scene.getLayer(0).getEntityCount() == 2, "the low-paint alert");
				game.waitFor(scene::hasChildScene, "the low-paint popup");
				tapAway(game, 20, 300);
			}
		}
		int laid = chalk.getEntityCount();
		// The last chalk laid is as wide as the paint that was left, 160.
		assertEquals(160, ((Shape) chalk.getEntity(laid - 1)).getWidth(), 0f);
		// A stroke with no paint left.
		stroke(game, 30, 600, 450, 600);
		onUpdateThread(() -> { }); // the touches, then on the next tick the chalk they queued
		onUpdateThread(() -> { });
		assertEquals("no paint, no chalk", laid, chalk.getEntityCount());
	}

	@Test
	public void recordIsUploadedAtGameOverAndAgainAfterAFailure() {
		// Logs in first through the high-scores popup, so game over can upload.
		game.click(R.id.menu_high_scores, GameScreens.Scores);
		game.click(R.id.menu_feint);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.login_feint).performClick();
		game.click(R.id.menu_back, GameScreens.Survival);
		start(game, LEVELS[0], true);
		bounceOnChalk(game);
		int easy = gameOver(game);
		// boardEntry begins with menu_back, so it must be called from a screen that has one, here
		// the game-over screen.
		assertEquals(easy, boardEntry());

		// Offline, the Insane record cannot be uploaded at game over.
		offline(true);
		game.click(R.id.menu_back, GameScreens.Survival);
		start(game, LEVELS[3], false);
		bounceOnChalk(game);
		int insane = gameOver(game);
		offline(false);
		assertEquals("the upload failed offline", -1, boardEntry());
		// A pause and resume online, after which the Insane board grows to two rows with the
		// record in row 1.
		game.controller.pause().resume();
		ListView list = (ListView) game.view(R.id.high_scores_list);
		game.waitFor(() -> list.getAdapter().getCount() == 2, "the record sent again");
		assertEquals(String.valueOf(insane), row(list, 1, R.id.score_value));
	}

	/** Opens the high scores on the last level's board: its one entry's score, or -1. */
	int boardEntry() {
		// Goes back to the survival menu and opens the high scores, which show the last level
		// played.
		game.click(R.id.menu_back, GameScreens.Survival);
		game.click(R.id.menu_high_scores, GameScreens.Scores);
		ListView list = (ListView) game.view(R.id.high_scores_list);
		game.waitFor(() -> game.shownView(R.id.high_scores_list) != null, "the list");
		// A single row means nothing was uploaded; otherwise row 1 holds the score, below the
		// player's rank line.
		return list.getAdapter().getCount() == 1 ? -1 : Integer.parseInt(row(list, 1, R.id.score_value));
	}

	/** An item whose time is up shrinks and stops colliding before it is small enough to go. */
	@Test
	public void anExpiredItemLosesItsBodyWhileShrinking() {
		// A world of its own with zero gravity, so the item is stepped by hand on the test thread
		// and nothing pulls it.
		PhysicsWorld world = new PhysicsWorld(new Vector2(0, 0), false);
		BallGameItem item = new BallGameItem(game.activity.itemsTextureMap.get(GameItemType.SLOW_BALL)[0],
				GameItemType.SLOW_BALL, world);
		// After growing, thirty updates of 0.1 s give the item time to start colliding with its
		// body active.
		item.grow();
		boolean collides = false;
		for (int i = 0; i < 30; i++) {
			item.mShape.onUpdate(0.1f);
			collides |= item.shouldEnableCollision();
		}
		assertTrue(collides && item.mBody.isActive());
		// With its time to live at 0 the item counts as expired; each step then adds 100 ms and a
		// 0.1 s update until the body goes inactive, or for at most 30 steps.
		item.mTimeToLive = 0;
		for (int i = 0; i < 30 && item.mBody.isActive(); i++) {
			item.addElapsedTime(100);
			item.mShape.onUpdate(0.1f);
		}
		assertFalse(item.mBody.isActive());
		// The body is off while the shape is still too big to remove.
		assertFalse("still shown", item.shouldRemove());
	}

	/** A ball that falls out goes back to its pool as it was, not blinking. */
	@Test
	public void aLostBallIsPooledWithItsEyesOpen() throws Exception {
		start(game, LEVELS[0], true);
		game.back();
		GameScene scene = game.activity.mScene;
		// The game is paused, so only the calls below move the ball.
		ActivableBallGameItem ball = (ActivableBallGameItem) SurvivalGamesTest.ball(game);
		Method update = GameScene.class.getDeclaredMethod("updatePlayBallsStatus", long.class);
		update.setAccessible(true);
		Field tile = TiledSprite.class.getDeclaredField("mCurrentTileIndex");
		tile.setAccessible(true);
		int[] shown = new int[1];
		onUpdateThread(() -> {
			// Places the ball 50 below the camera's bottom edge, then runs the scene's update for
			// 5000 ms on the update thread, so the ball counts as lost.
			ball.mShape.setPosition(240, scene.mCameraHeight + 50);
			try {
				update.invoke(scene, 5000L);
				shown[0] = tile.getInt(ball.mShape);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});
		// The tile index read right after the update must be the normal, open-eyed frame.
		assertEquals(ActivableBallGameItem.BALL_NORMAL, shown[0]);
	}

	/**
	 * Opens one private GameScene field for reading or writing.
	 */
	static Field field(String name) throws Exception {
		Field f = GameScene.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** The play ball, at velocity k * (0.6, 0.8), leaves a new item, as Box2D tells on the update thread. */
	Vector2 hit(GameItemType type, float k, boolean deleted) throws Exception {
		GameScene scene = game.activity.mScene;
		ActivableBallGameItem ball = (ActivableBallGameItem) SurvivalGamesTest.ball(game);
		// Takes a fresh item of that type from the scene's pool, as the game would before placing
		// it.
		BallGameItem item = (BallGameItem) ((GameItemPool) ((Map<?, ?>) field("mItemsPoolByType").get(scene)).get(type)).pop();
		// The GRAVITY_BALL case below turns gravity by this 30.
		item.mValue = 30;
		Method end = GameScene.DrawPongContactListener.class.getDeclaredMethod("endContactWithGameItem",
				ActivableBallGameItem.class, BallGameItem.class);
		end.setAccessible(true);
		Vector2 v = new Vector2();
		onUpdateThread(() -> {
			// Speed k along (0.6, 0.8), a unit vector, so k is the ball's speed.
			ball.mBody.setLinearVelocity(.6f * k, .8f * k);
			try {
				// DrawPongContactListener is an inner class, so it needs the scene as its
				// enclosing instance.
				end.invoke(scene.new DrawPongContactListener(), ball, item);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
			// Copied on the update thread, right after the contact and before any tick can change
			// it.
			v.set(ball.mBody.getLinearVelocity());
		});
		// The item must be queued for deletion exactly when the caller expects it to go.
		assertEquals(type.name(), deleted, scene.mItemsToDelete.contains(item));
		return v;
	}

	static void assertVector(float x, float y, Vector2 v) {
		// Equal within 0.01 on each axis; the vector's text goes into the failure message.
		assertTrue(v.toString(), v.epsilonEquals(x, y, 0.01f));
	}

	/** Paused, so that nothing moves between the hits. */
	@Test
	public void itemHitsChangeSpeedGravityAndTiltTimeAndAllButSolidBallsGo() throws Exception {
		start(game, LEVELS[0], true);
		game.back();
		GameScene scene = game.activity.mScene;
		PhysicsWorld world = (PhysicsWorld) field("mPhysicsWorld").get(scene);
		// Gravity of length 5, so the GRAVITY_BALL result shows its length kept.
		onUpdateThread(() -> world.setGravity(new Vector2(3, 4)));
		// speed 5 less 2, speed 1 stopped (not sent back), 5 plus 2; the direction kept
		assertVector(1.8f, 2.4f, hit(GameItemType.SLOW_BALL, 5, true));
		// Speed 1 less 2 would be below zero, and the ball ends at rest.
		assertVector(0, 0, hit(GameItemType.SLOW_BALL, 1, true));
		// Speed 7 along (0.6, 0.8) gives (4.2, 5.6).
		assertVector(4.2f, 5.6f, hit(GameItemType.FAST_BALL, 5, true));
		// A solid ball leaves the velocity at (3, 4) and is not queued for deletion.
		assertVector(3, 4, hit(GameItemType.SOLID_BALL, 5, false));
		// gravity 5 turned by the item's 30 degrees
		hit(GameItemType.GRAVITY_BALL, 5, true);
		// Length 5 pointed 30 degrees from straight down (0, 5): 5 × (−sin 30°, cos 30°) = (−2.5,
		// 4.33).
		assertVector(-2.5f, 4.33f, world.getGravity());
		// the tilt for ten seconds, with its alert; a second hit starts them again, with the one alert
		Field timeout = field("mSensorsTimeout");
		// Layer 4 holds the tilt alert; its count is taken before the first SENSOR_BALL hit.
		ILayer effects = scene.getLayer(4);
		int shown = effects.getEntityCount();
		hit(GameItemType.SENSOR_BALL, 5, true);
		// Lowered between the two hits, so the 10000 read after the second hit shows the timer
		// restarted.
		timeout.setInt(scene, 4000);
		hit(GameItemType.SENSOR_BALL, 5, true);
		assertEquals(10000, timeout.getInt(scene));
		// Two hits add only one alert.
		assertEquals(shown + 1, effects.getEntityCount());
	}
}
