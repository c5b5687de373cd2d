// Stand-in for AndEngine's TextureRegion: one image placed in a Texture, sized as the image.
package org.anddev.andengine.opengl.texture.region;

public class TextureRegion extends BaseTextureRegion {
	public TextureRegion(final int pWidth, final int pHeight) {
		super(pWidth, pHeight);
	}
}
