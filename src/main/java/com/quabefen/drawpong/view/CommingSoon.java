/*
 * Draws the coming-soon image rotated 66 degrees, with its top-left corner fixed at the screen's
 * top-right corner, using display metrics captured in the constructor.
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
import android.view.View;
import android.view.WindowManager;

import com.quabefen.drawpong.R;

public class CommingSoon extends View {

	private Bitmap mComingSoonBitmap;
	private DisplayMetrics mOutMetrics;
	
	public CommingSoon(Context context, AttributeSet attrs) {
		super(context, attrs);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mOutMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(mOutMetrics);
		mComingSoonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.coming_soon);
		mComingSoonBitmap.setDensity(mOutMetrics.densityDpi);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		Matrix m = new Matrix();
		// preTranslate applies before the rotation. It moves the image origin to (screen width,
		// 0), which is also the rotation pivot, so the origin stays there while the image turns
		// about it. With a 1080-pixel width, the origin lands at (1080, 0).
		m.setRotate(66f, mOutMetrics.widthPixels, 0);
		m.preTranslate(mOutMetrics.widthPixels, 0);
		canvas.drawBitmap(mComingSoonBitmap, m, p);
	}
}
