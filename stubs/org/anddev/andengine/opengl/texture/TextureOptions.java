// Stand-in for AndEngine's TextureOptions: the filtering a Texture asks for (nothing is rendered,
// so it is only recorded).
package org.anddev.andengine.opengl.texture;

public class TextureOptions {
	public static final TextureOptions BILINEAR = new TextureOptions(true);

	private final boolean mBilinear;

	public TextureOptions(final boolean pBilinear) {
		mBilinear = pBilinear;
	}

	public boolean isBilinear() {
		return mBilinear;
	}
}
