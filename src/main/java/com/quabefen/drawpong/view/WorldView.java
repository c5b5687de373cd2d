/*
 * Draws a story world as a map of adventure icons joined by connector lines, and turns taps on it
 * into adventure selections or a go-pro request. setWorld must run before the view is drawn or
 * touched: it copies the world's adventures, picks one random rotation per icon and loads the icon
 * and line bitmaps that onDraw and onTouchEvent read. Adventure coordinates sit on a 320-unit-wide
 * grid that mDensity scales to screen pixels. A coming-soon or locked world gets a slanted banner
 * hung from the top-right corner, and only the locked one reacts to taps.
 */
package com.quabefen.drawpong.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.R;
import com.quabefen.drawpong.ThemesUtil;
import com.quabefen.drawpong.status.level.story.Adventure;
import com.quabefen.drawpong.status.level.story.World;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

public class WorldView extends View {

	/**
	 * Callbacks fired from onTouchEvent on a finger lift; setListener must supply one before the
	 * view is touched.
	 */
	public interface WorldViewListener {

		public void onAdventureSelected(Adventure iAdventure);

		public void onGoProClicked();


	}

	private Bitmap mLockedBitmap;
	private Bitmap mUnlockedBitmap;
	private Bitmap mPassedBitmap;
	private Bitmap mLockedWorldBitmap;
	private Bitmap mComingSoonBitmap;

	private DisplayMetrics mOutMetrics;
	private WorldViewListener mListener;

	private ArrayList<Adventure> mAdventures;
	/**
	 * Rotation in degrees per adventure, at the same index as mAdventures, so an icon keeps its
	 * angle across redraws.
	 */
	private ArrayList<Integer> mRotations;

	private static Random sRandom = new Random();

	private Bitmap mLineBitmap;

	private float mDensity;

	private World mCurrentWorld;


	public WorldView(Context iContext, AttributeSet iAttrs) {
		super(iContext, iAttrs);

		final WindowManager w = (WindowManager) iContext.getSystemService(Context.WINDOW_SERVICE);
		mOutMetrics = new DisplayMetrics();
		w.getDefaultDisplay().getMetrics(mOutMetrics);

		mAdventures = new ArrayList<Adventure>();
		mRotations = new ArrayList<Integer>();

		calculateDensity();
	}

	public WorldView(Context iContext, AttributeSet iAttrs, int iDefStyle) {
		super(iContext, iAttrs, iDefStyle);

		final WindowManager w = (WindowManager) iContext.getSystemService(Context.WINDOW_SERVICE);
		mOutMetrics = new DisplayMetrics();
		w.getDefaultDisplay().getMetrics(mOutMetrics);

		mAdventures = new ArrayList<Adventure>();
		mRotations = new ArrayList<Integer>();

		calculateDensity();
	}

	private void calculateDensity() {
		// Maps the 320-unit design width to the screen: a 720-pixel-wide display gives 2.25 pixels
		// per unit.
		mDensity = (mOutMetrics.widthPixels) / 320f;
	}

	public void setWorld(World iCurrentWorld) {
		mCurrentWorld = iCurrentWorld;

		mAdventures.clear();
		mRotations.clear();
		mAdventures.addAll(iCurrentWorld.mAdventures);

		for (int i = 0; i < mAdventures.size(); i++) {
			// The bits theme turns icons only by 0, 90, 180 or 270 degrees; other themes use any
			// whole degree from 0 to 359.
			if (DrawPongActivity.mTheme.equals(DrawPongActivity.THEME_BITS)) {
				mRotations.add(sRandom.nextInt(4) * 90);
			} else {
				mRotations.add(sRandom.nextInt(360));
			}
		}

		// Icons are decoded once and reused for later worlds until onThemeChanged clears them.
		if (mPassedBitmap == null) {
			mPassedBitmap = BitmapFactory.decodeResource(getResources(),
					ThemesUtil.findResForCurrentTheme("mnu_adventure_complete"));
			mPassedBitmap.setDensity(mOutMetrics.densityDpi);
		}

		if (mLockedBitmap == null) {
			mLockedBitmap = BitmapFactory.decodeResource(getResources(),
					ThemesUtil.findResForCurrentTheme("mnu_adventure_locked"));
			mLockedBitmap.setDensity(mOutMetrics.densityDpi);
		}

		if (mUnlockedBitmap == null) {
			mUnlockedBitmap = BitmapFactory.decodeResource(getResources(),
					ThemesUtil.findResForCurrentTheme("mnu_adventure_unlocked"));
			mUnlockedBitmap.setDensity(mOutMetrics.densityDpi);
		}

		try {
			InputStream is;
			// Unlike the icons, the line bitmap is reloaded on every call; on a read failure the
			// previous one stays.
			if (DrawPongActivity.mTheme.equals(DrawPongActivity.THEME_DEFAULT)) {
				is = getResources().getAssets().open("gfx/line.png");
			} else {
				is = getResources().getAssets().open("gfx/" + DrawPongActivity.mTheme + "/line.png");
			}
			mLineBitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final Paint paint = new Paint();
		paint.setColor(Color.WHITE);

		// Half an icon's width in pixels: the icon's rotation pivot offset and the gap left
		// between a connector and each icon centre.
		final float separationFactor = mLockedBitmap.getScaledWidth(mOutMetrics.densityDpi) * 0.5f;

		for (int i = 0; i < mAdventures.size(); i++) {
			final Adventure adv = mAdventures.get(i);
			// Passed wins over unlocked, which wins over locked.
			final Bitmap toDraw = adv.wasPassedAlready() ? mPassedBitmap : adv.isUnLocked() ? mUnlockedBitmap : mLockedBitmap;
			final Matrix drawMatrix = new Matrix();
			// Matrix steps apply last-first: the preTranslate below centres the icon on the scaled
			// adventure point, then this turns it about its top-left plus half a locked icon's
			// width, which is its centre when it matches that size.
			drawMatrix.setRotate(mRotations.get(i), adv.mX * mDensity - toDraw.getWidth() / 2 + separationFactor, adv.mY * mDensity - toDraw.getHeight() / 2 + separationFactor);
			drawMatrix.preTranslate(adv.mX * mDensity - toDraw.getWidth() / 2, adv.mY * mDensity - toDraw.getHeight() / 2);
			canvas.drawBitmap(toDraw, drawMatrix, paint);

			for (int j = 0; j < adv.mLockedBy.size(); j++) {
				final String lockId = adv.mLockedBy.get(j);
				final Adventure lock = adv.mWorld.getAdventureById(lockId);

				final Matrix m = new Matrix();

				// Distance in design units, then the unit direction from the lock to this
				// adventure.
				final float len = (float) Math.sqrt((lock.mX - adv.mX) * (lock.mX - adv.mX) + (lock.mY - adv.mY) * (lock.mY - adv.mY));
				final float cosValue = (adv.mX - lock.mX) / len;
				final float sinValue = (adv.mY - lock.mY) / len;
				// Example: lock at (0,0), adventure at (30,40), mDensity 2, separationFactor 20
				// give len 50, cos 0.6, sin 0.8, a 60-pixel line starting at (12,16), leaving 20
				// pixels clear at each end.
				final float lineLength = mDensity * len - 2 * separationFactor;
				final float initialX = lock.mX * mDensity + cosValue * separationFactor;
				final float initialY = lock.mY * mDensity + sinValue * separationFactor;
				// Applied in reverse: stretch the line bitmap to lineLength, move it to the start
				// point, then rotate it about that point toward the adventure.
				m.setSinCos(sinValue, cosValue, initialX, initialY);
				m.preTranslate(initialX, initialY);
				m.preScale(lineLength / mLineBitmap.getWidth(), 1);
				canvas.drawBitmap(mLineBitmap, m, paint);
			}
		}

		if (mCurrentWorld.mComingSoon) {

			if (mComingSoonBitmap == null) {
				mComingSoonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.coming_soon);
				mComingSoonBitmap.setDensity(mOutMetrics.densityDpi);
			}


			final Matrix m = new Matrix();
			// Pins the banner's top-left at the screen's top-right corner and turns it 66 degrees
			// about that corner.
			m.setRotate(66, mOutMetrics.widthPixels, 0);
			m.preTranslate(mOutMetrics.widthPixels, 0);

			// decodeResource has already scaled the image by the system density, so this factor
			// leaves it sized by mDensity like the map.
			m.preScale(mDensity / mOutMetrics.density, mDensity / mOutMetrics.density);
			canvas.drawBitmap(mComingSoonBitmap, m, paint);
		} else if (mCurrentWorld.isLocked()) {

			if (mLockedWorldBitmap == null) {
				mLockedWorldBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.locked_world);
				mLockedWorldBitmap.setDensity(mOutMetrics.densityDpi);
			}


			final Matrix m = new Matrix();
			m.setRotate(66, mOutMetrics.widthPixels, 0);
			m.preTranslate(mOutMetrics.widthPixels, 0);

			m.preScale(mDensity / mOutMetrics.density, mDensity / mOutMetrics.density);
			canvas.drawBitmap(mLockedWorldBitmap, m, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false refuses the gesture, so none of its later events arrive.
		if (mCurrentWorld.mComingSoon) {
			return false;
		}

		if (mCurrentWorld.isLocked()) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// 1.152 radians is about 66 degrees, the banner's rotation: minY is the banner
				// edge running down-left from the corner at this x, and maxY adds the banner's
				// thickness measured vertically; mLockedWorldBitmap is decoded by onDraw.
				final float minY = (float) Math.abs(((event.getX() - mOutMetrics.widthPixels) / Math.tan(1.152))); // Just an approximation.
				final float maxY = (float) (minY + mLockedWorldBitmap.getWidth() * (mDensity / mOutMetrics.density) / Math.sin(1.152)); // Just an approximation.

				if (event.getY() > minY && event.getY() < maxY) {
					mListener.onGoProClicked();
				}
			}
			// Every event is consumed on a locked world, so taps never reach the adventures
			// beneath.
			return true;
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			final float x = event.getX();
			final float y = event.getY();

			for (int i = 0; i < mAdventures.size(); i++) {
				final Adventure adv = mAdventures.get(i);
				// The hit box is the locked icon's size centred on the scaled point, whatever icon
				// or rotation is drawn there.
				if (x > adv.mX * mDensity - mLockedBitmap.getScaledWidth(mOutMetrics.densityDpi) / 2 && x < adv.mX * mDensity + mLockedBitmap.getScaledWidth(mOutMetrics.densityDpi) / 2
						&& y > adv.mY * mDensity - mLockedBitmap.getScaledHeight(mOutMetrics.densityDpi) / 2
						&& y < adv.mY * mDensity + mLockedBitmap.getScaledHeight(mOutMetrics.densityDpi) / 2) {

					if (adv.isUnLocked()) {
						mListener.onAdventureSelected(adv);
					}

					// The first hit in list order ends the search, even when that adventure is
					// locked and nothing is reported.
					return true;
				}
			}
		}

		// Consuming ACTION_DOWN is what keeps the later ACTION_UP coming to this view.
		return true;
	}

	public void setListener(WorldViewListener iListener) {
		mListener = iListener;
	}

	/**
	 * Only the banners are dropped; onDraw decodes them again when needed.
	 */
	public void onLowMemory() {
		mLockedWorldBitmap = null;
		mComingSoonBitmap = null;

	}

	/**
	 * setWorld must run again before the next draw, since it is what reloads these bitmaps.
	 */
	public void onThemeChanged() {
		mPassedBitmap = null;
		mLockedBitmap = null;
		mUnlockedBitmap = null;
		mLineBitmap = null;
	}
}
