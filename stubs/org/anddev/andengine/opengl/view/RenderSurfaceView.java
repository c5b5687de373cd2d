// Stand-in for AndEngine's RenderSurfaceView: a plain View (no GL) that keeps the engine and hands
// it the touches, converted from view pixels to camera units.
package org.anddev.andengine.opengl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.input.touch.TouchEvent;

public class RenderSurfaceView extends View {
	private Engine mEngine;

	public RenderSurfaceView(final Context pContext, final AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	/** Whether the GL configuration needs a depth buffer; there is no GL surface. */
	public void setEGLConfigChooser(final boolean pNeedDepth) {
	}

	public void setRenderer(final Engine pEngine) {
		mEngine = pEngine;
	}

	/** The GL thread would pause here; the engine's own thread is stopped by the activity. */
	public void onPause() {
	}

	/** The GL thread would resume here; the engine's own thread is started by the activity. */
	public void onResume() {
	}

	/** The first pointer's down, move, up and cancel reach the engine as TouchEvents in camera units. */
	@Override
	public boolean onTouchEvent(final MotionEvent pEvent) {
		final Engine engine = mEngine;
		if(engine == null) {
			return super.onTouchEvent(pEvent);
		}
		final int action = pEvent.getActionMasked();
		if(action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
			return true;
		}
		final Camera camera = engine.getCamera();
		final float sceneX = getWidth() > 0 ? camera.getMinX() + pEvent.getX() * camera.getWidth() / getWidth() : pEvent.getX();
		final float sceneY = getHeight() > 0 ? camera.getMinY() + pEvent.getY() * camera.getHeight() / getHeight() : pEvent.getY();
		engine.onTouch(new TouchEvent(action, sceneX, sceneY));
		return true;
	}
}
