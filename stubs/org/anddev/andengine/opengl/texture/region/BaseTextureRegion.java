// Stand-in for AndEngine's BaseTextureRegion: the common part of TextureRegion and
// TiledTextureRegion, a rectangle inside a Texture; only its size is kept.
package org.anddev.andengine.opengl.texture.region;

public abstract class BaseTextureRegion {
	protected int mWidth;
	protected int mHeight;

	public BaseTextureRegion(final int pWidth, final int pHeight) {
		mWidth = pWidth;
		mHeight = pHeight;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	/** Crops (or widens) the part of the texture shown; a sprite's own size does not follow it. */
	public void setWidth(final int pWidth) {
		mWidth = pWidth;
	}
}
