// Stand-in for AndEngine's TextureOptions: the filtering a Texture asks for (nothing is rendered,
// so it is not kept).
package org.anddev.andengine.opengl.texture;

public class TextureOptions {
	public static final TextureOptions BILINEAR = new TextureOptions();
}
