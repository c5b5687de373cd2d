// Stand-in for AndEngine's ResourceTextureSource: the bitmap of a drawable resource.
package org.anddev.andengine.opengl.texture.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ResourceTextureSource implements ITextureSource {
	private final Context mContext;
	private final int mDrawableResourceID;

	/**
	 * Unlike AndEngine, reads no image size until onLoadBitmap decodes it.
	 */
	public ResourceTextureSource(final Context pContext, final int pDrawableResourceID) {
		mContext = pContext;
		mDrawableResourceID = pDrawableResourceID;
	}

	@Override
	public Bitmap onLoadBitmap() {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeResource(mContext.getResources(), mDrawableResourceID, options);
	}
}
