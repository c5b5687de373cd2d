// Stand-in for AndEngine's TextureRegionFactory: makes regions sized as their image, read from
// assets/<base path><name> or from a texture source.
package org.anddev.andengine.opengl.texture.region;

import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.source.ITextureSource;

public class TextureRegionFactory {
	private static final String TAG = "TextureRegionFactory";

	private static String sAssetBasePath = "";

	/** pAssetBasePath ends with "/" (e.g. "gfx/"), or is empty. */
	public static void setAssetBasePath(final String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	public static TextureRegion createFromAsset(final Texture pTexture, final Context pContext, final String pAssetPath, final int pTexturePositionX, final int pTexturePositionY) {
		final int[] size = readAssetImageSize(pContext, sAssetBasePath + pAssetPath);
		return new TextureRegion(size[0], size[1]);
	}

	/** Each tile is the image's size divided by the columns and rows. */
	public static TiledTextureRegion createTiledFromAsset(final Texture pTexture, final Context pContext, final String pAssetPath, final int pTexturePositionX, final int pTexturePositionY, final int pTileColumns, final int pTileRows) {
		final int[] size = readAssetImageSize(pContext, sAssetBasePath + pAssetPath);
		return new TiledTextureRegion(pTexture, pTexturePositionX, pTexturePositionY, size[0], size[1], pTileColumns, pTileRows);
	}

	/** The region has the size of the bitmap that the source decodes. */
	public static TextureRegion createFromSource(final Texture pTexture, final ITextureSource pTextureSource, final int pTexturePositionX, final int pTexturePositionY) {
		int width = 0;
		int height = 0;
		final Bitmap bitmap = pTextureSource.onLoadBitmap();
		if(bitmap != null) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			bitmap.recycle();
		} else {
			Log.e(TAG, "Texture source gave no bitmap: " + pTextureSource);
		}
		return new TextureRegion(width, height);
	}

	/**
	 * Reads only the image header. As in AndEngine, an image that cannot be read is logged and
	 * gives a 0x0 region rather than an exception.
	 */
	private static int[] readAssetImageSize(final Context pContext, final String pPath) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = null;
		try {
			in = pContext.getAssets().open(pPath);
			BitmapFactory.decodeStream(in, null, options);
		} catch (final IOException e) {
			Log.e(TAG, "Failed loading image asset: " + pPath, e);
		} finally {
			if(in != null) {
				try {
					in.close();
				} catch (final IOException e) {
				}
			}
		}
		if(options.outWidth <= 0 || options.outHeight <= 0) {
			Log.e(TAG, "Unreadable image asset: " + pPath);
			return new int[] {0, 0};
		}
		return new int[] {options.outWidth, options.outHeight};
	}
}
