// Stand-in for AndEngine's RenderOptions: GL switches; dropped, since nothing renders.
package org.anddev.andengine.engine.options;

public class RenderOptions {
	public RenderOptions disableExtensionVertexBufferObjects() {
		return this;
	}
}
