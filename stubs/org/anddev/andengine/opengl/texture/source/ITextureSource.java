// Stand-in for AndEngine's ITextureSource: something that yields the bitmap for a texture region.
package org.anddev.andengine.opengl.texture.source;

import android.graphics.Bitmap;

public interface ITextureSource {
	/** Decodes the image; null if it cannot be read. */
	public Bitmap onLoadBitmap();
}
