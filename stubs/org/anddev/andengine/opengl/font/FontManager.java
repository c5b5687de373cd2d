// Stand-in for AndEngine's FontManager (returned by Engine.getFontManager()): it would load the
// fonts' glyph textures; there are none, so loading does nothing.
package org.anddev.andengine.opengl.font;

public class FontManager {
	public void loadFont(final Font pFont) {
	}
}
