// Stand-in for AndEngine's Font: a Typeface at a size, measuring text with a Paint (there is no
// glyph texture to fill, and the colour does not matter).
package org.anddev.andengine.opengl.font;

import android.graphics.Paint;
import android.graphics.Typeface;

public class Font {
	private final Paint mPaint;
	private final int mLineHeight;
	private final int mLineGap;

	public Font(final Typeface pTypeface, final float pSize, final boolean pAntiAlias) {
		mPaint = new Paint();
		mPaint.setTypeface(pTypeface);
		mPaint.setTextSize(pSize);
		mPaint.setAntiAlias(pAntiAlias);

		final Paint.FontMetrics metrics = mPaint.getFontMetrics();
		mLineHeight = (int) Math.ceil(Math.abs(metrics.ascent) + Math.abs(metrics.descent));
		mLineGap = (int) Math.ceil(metrics.leading);
	}

	/** Height of one line of text, ascent plus descent, in pixels. */
	public int getLineHeight() {
		return mLineHeight;
	}

	/** Extra space between two lines, in pixels. */
	public int getLineGap() {
		return mLineGap;
	}

	/** Width of one line of text, in pixels. */
	public int getStringWidth(final String pText) {
		synchronized(mPaint) {
			return (int) Math.ceil(mPaint.measureText(pText));
		}
	}
}
