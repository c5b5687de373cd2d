// Stand-in for AndEngine's RenderOptions: GL switches; kept as flags, since nothing renders.
package org.anddev.andengine.engine.options;

public class RenderOptions {
	private boolean mDisableExtensionVertexBufferObjects = false;

	public RenderOptions disableExtensionVertexBufferObjects() {
		mDisableExtensionVertexBufferObjects = true;
		return this;
	}

	public boolean isDisableExtensionVertexBufferObjects() {
		return mDisableExtensionVertexBufferObjects;
	}
}
