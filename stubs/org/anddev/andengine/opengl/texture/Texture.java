// Stand-in for AndEngine's Texture: an atlas of a given size that regions are placed in; with no
// renderer there is nothing to keep.
package org.anddev.andengine.opengl.texture;

public class Texture {
	public Texture(final int pWidth, final int pHeight, final TextureOptions pTextureOptions) {
	}
}
