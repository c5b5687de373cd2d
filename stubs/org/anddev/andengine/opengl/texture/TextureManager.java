// Stand-in for AndEngine's TextureManager (returned by Engine.getTextureManager()): it would send the
// textures to the GL context; there is none, so loading, unloading and reloading do nothing.
package org.anddev.andengine.opengl.texture;

public class TextureManager {
	public void loadTexture(final Texture pTexture) {
	}

	public void loadTextures(final Texture ... pTextures) {
	}

	public void unloadTexture(final Texture pTexture) {
	}

	public void reloadTextures() {
	}
}
