// Stand-in for AndEngine's FontManager (returned by Engine.getFontManager()): keeps the list of
// loaded fonts.
package org.anddev.andengine.opengl.font;

import java.util.ArrayList;

public class FontManager {
	private final ArrayList<Font> mFontsManaged = new ArrayList<Font>();

	public synchronized void loadFont(final Font pFont) {
		if(!mFontsManaged.contains(pFont)) {
			mFontsManaged.add(pFont);
		}
	}

	public synchronized boolean isFontLoaded(final Font pFont) {
		return mFontsManaged.contains(pFont);
	}
}
