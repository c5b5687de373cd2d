// Stand-in for AndEngine's FontFactory: makes a Font from a TrueType file in assets/<base path>.
package org.anddev.andengine.opengl.font;

import android.content.Context;
import android.graphics.Typeface;

import org.anddev.andengine.opengl.texture.Texture;

public class FontFactory {
	private static String sAssetBasePath = "";

	/** pAssetBasePath ends with "/" (e.g. "font/"), or is empty. */
	public static void setAssetBasePath(final String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	/** Typeface.createFromAsset throws a RuntimeException when the asset is missing. */
	public static Font createFromAsset(final Texture pTexture, final Context pContext, final String pAssetPath, final float pSize, final boolean pAntiAlias, final int pColor) {
		final Typeface typeface = Typeface.createFromAsset(pContext.getAssets(), sAssetBasePath + pAssetPath);
		return new Font(typeface, pSize, pAntiAlias);
	}
}
