// Stand-in for AndEngine's ChangeableText: a shape showing a text in a Font that can be changed
// later; its size is the text's, measured by the font.
package org.anddev.andengine.entity.text;

import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.opengl.font.Font;

public class ChangeableText extends Shape {
	private final Font mFont;
	private final int mCharactersMaximum;

	/** Texts longer than pCharactersMaximum are cut to it. */
	public ChangeableText(final float pX, final float pY, final Font pFont, final String pText, final int pCharactersMaximum) {
		super(pX, pY, 0, 0);
		mFont = pFont;
		mCharactersMaximum = pCharactersMaximum;
		updateText(pText);
	}

	public void setText(final String pText) {
		updateText(pText);
	}

	/** Width of the widest line, height of all lines; the base width and the current size follow. */
	private void updateText(final String pText) {
		final String text = pText.length() > mCharactersMaximum ? pText.substring(0, mCharactersMaximum) : pText;
		final String[] lines = text.split("\n", -1);
		int width = 0;
		for(final String line : lines) {
			width = Math.max(width, mFont.getStringWidth(line));
		}
		final int height = lines.length * mFont.getLineHeight() + (lines.length - 1) * mFont.getLineGap();
		mBaseWidth = width;
		mWidth = width;
		mHeight = height;
	}
}
