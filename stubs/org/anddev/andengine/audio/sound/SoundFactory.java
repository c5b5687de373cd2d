// Stand-in for AndEngine's SoundFactory: loads a sound from assets/<base path><name> into the
// SoundManager's SoundPool. The pool is given the asset's path, so each sound gets its own id and
// Robolectric's SoundPool records which one plays (shadowOf(pool).wasPathPlayed("sfx/...")).
package org.anddev.andengine.audio.sound;

import java.io.IOException;

import android.content.Context;

public class SoundFactory {
	private static String sAssetBasePath = "";

	/** pAssetBasePath ends with "/" (e.g. "sfx/"), or is empty. */
	public static void setAssetBasePath(final String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	/** Throws IOException when the asset is missing. */
	public static Sound createSoundFromAsset(final SoundManager pSoundManager, final Context pContext, final String pAssetPath) throws IOException {
		pContext.getAssets().open(sAssetBasePath + pAssetPath).close();
		final int soundID = pSoundManager.getSoundPool().load(sAssetBasePath + pAssetPath, 1);
		return new Sound(pSoundManager, soundID);
	}
}
