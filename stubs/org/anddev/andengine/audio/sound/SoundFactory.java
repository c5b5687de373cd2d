// Stand-in for AndEngine's SoundFactory: loads a sound from assets/<base path><name> into the
// SoundManager's SoundPool.
package org.anddev.andengine.audio.sound;

import java.io.IOException;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

public class SoundFactory {
	private static String sAssetBasePath = "";

	/** pAssetBasePath ends with "/" (e.g. "sfx/"), or is empty. */
	public static void setAssetBasePath(final String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	/** Throws IOException when the asset is missing or cannot be opened as a file descriptor. */
	public static Sound createSoundFromAsset(final SoundManager pSoundManager, final Context pContext, final String pAssetPath) throws IOException {
		// The descriptor is left open, as AndEngine does: closing it under Robolectric on Java 17
		// needs --add-opens java.base/java.io (Robolectric moves FileDescriptor.fd by reflection).
		final AssetFileDescriptor fd = pContext.getAssets().openFd(sAssetBasePath + pAssetPath);
		final int soundID = pSoundManager.getSoundPool().load(fd, 1);
		final Sound sound = new Sound(pSoundManager, soundID);
		pSoundManager.add(sound);
		return sound;
	}
}
