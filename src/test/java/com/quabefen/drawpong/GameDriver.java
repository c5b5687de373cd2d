package com.quabefen.drawpong;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.quabefen.drawpong.view.ViewHandler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Drives DrawPongActivity as a user does: launched from the manifest, the main looper idled while
 * the engine thread runs, clicks on views, touches on render_view and the Back key.
 */
public class GameDriver {
	public final ActivityController<DrawPongActivity> controller;
	public final DrawPongActivity activity;

	public GameDriver() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.quabefen.drawpong");
		controller = Robolectric.buildActivity(DrawPongActivity.class, launch);
		activity = controller.create().start().postCreate(null).resume().visible().get();
		controller.windowFocusChanged(true);
		waitFor(() -> screen() == GameScreens.MainMenu, "the main menu");
	}

	/**
	 * Idles the main looper, with its clock, while the engine thread runs, until the condition holds.
	 * Up to a minute: a game's end waits for the random items' balls, popups and messages.
	 */
	public void waitFor(BooleanSupplier condition, String what) {
		long deadline = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			SystemClock.sleep(0);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		waitFor(() -> System.currentTimeMillis() >= end, "time to pass");
	}

	/** The screen whose view is shown, or null during a game. */
	public GameScreens screen() {
		try {
			Field f = DrawPongActivity.class.getDeclaredField("mCurrentHandler");
			f.setAccessible(true);
			Object current = f.get(activity);
			Method shown = ViewHandler.class.getDeclaredMethod("isShown");
			shown.setAccessible(true);
			for (Map.Entry<GameScreens, ViewHandler> e : handlers().entrySet()) {
				if (e.getValue() == current && (Boolean) shown.invoke(current)) {
					return e.getKey();
				}
			}
			return null;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public Map<GameScreens, ViewHandler> handlers() throws ReflectiveOperationException {
		Field f = DrawPongActivity.class.getDeclaredField("mGameScreenHandlers");
		f.setAccessible(true);
		return (Map<GameScreens, ViewHandler>) f.get(activity);
	}

	public View view(int id) {
		return activity.findViewById(id);
	}

	/** Clicks the shown view with this id and waits for the screen named. */
	public void click(int id, GameScreens next) {
		click(id);
		waitFor(() -> screen() == next, "screen " + next);
	}

	public void click(int id) {
		View v = shownView(id);
		assertTrue("view " + activity.getResources().getResourceEntryName(id) + " is not shown", v != null);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view with this id inside the screen shown (several screens share ids). */
	public View shownView(int id) {
		try {
			Field f = ViewHandler.class.getDeclaredField("mMainView");
			f.setAccessible(true);
			GameScreens s = screen();
			View root = s == null ? activity.getWindow().getDecorView() : (View) f.get(handlers().get(s));
			View v = root.findViewById(id);
			return v != null && v.isShown() ? v : null;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	public void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A touch on render_view at view pixels (x, y). */
	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		view(R.id.render_view).dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Leaves the app, then finishes it (which stores and drops the shared GameStatus) and destroys
	 * it. Pausing first, since pausing a game shows the pause scene, which takes the GameStatus.
	 */
	public void close() {
		controller.pause().stop();
		activity.finish();
		controller.destroy();
	}
}
