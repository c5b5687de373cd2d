// Stand-in for AndEngine's TextureManager (returned by Engine.getTextureManager()): keeps the list
// of loaded textures; there is no GL context to send them to.
package org.anddev.andengine.opengl.texture;

import java.util.ArrayList;

public class TextureManager {
	private final ArrayList<Texture> mTexturesLoaded = new ArrayList<Texture>();

	/** Returns false if the texture was already loaded. */
	public synchronized boolean loadTexture(final Texture pTexture) {
		if(mTexturesLoaded.contains(pTexture)) {
			return false;
		}
		mTexturesLoaded.add(pTexture);
		return true;
	}

	public synchronized void loadTextures(final Texture ... pTextures) {
		for(final Texture texture : pTextures) {
			loadTexture(texture);
		}
	}

	/** Returns false if the texture was not loaded. */
	public synchronized boolean unloadTexture(final Texture pTexture) {
		return mTexturesLoaded.remove(pTexture);
	}

	/**
	 * The engine sends every loaded texture to a new GL context again. Without a renderer there is
	 * no context, and the list stays as it is.
	 */
	public synchronized void reloadTextures() {
	}

	public synchronized boolean isTextureLoaded(final Texture pTexture) {
		return mTexturesLoaded.contains(pTexture);
	}
}
