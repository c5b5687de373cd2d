// Stand-in for AndEngine's TiledTextureRegion: an image in a Texture cut into columns x rows equal
// tiles.
package org.anddev.andengine.opengl.texture.region;

import org.anddev.andengine.opengl.texture.Texture;

public class TiledTextureRegion extends BaseTextureRegion {
	private final int mTileColumns;
	private final int mTileRows;

	public TiledTextureRegion(final Texture pTexture, final int pTexturePositionX, final int pTexturePositionY, final int pWidth, final int pHeight, final int pTileColumns, final int pTileRows) {
		super(pWidth, pHeight);
		mTileColumns = pTileColumns;
		mTileRows = pTileRows;
	}

	public int getTileCount() {
		return mTileColumns * mTileRows;
	}

	public int getTileWidth() {
		return mWidth / mTileColumns;
	}

	public int getTileHeight() {
		return mHeight / mTileRows;
	}

	/** An independent copy: its crop changes apart from this one's. Texture and position are not kept. */
	@Override
	public TiledTextureRegion clone() {
		return new TiledTextureRegion(null, 0, 0, mWidth, mHeight, mTileColumns, mTileRows);
	}
}
