// Stand-in for AndEngine's Scene: layers of entities, update handlers, a touch listener and an
// optional child scene (a popup) with its modal flags. Nothing is drawn; onManagedDraw is the hook.
package org.anddev.andengine.entity.scene;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.layer.ILayer;
import org.anddev.andengine.entity.layer.Layer;
import org.anddev.andengine.input.touch.TouchEvent;

public class Scene {
	private final ILayer[] mLayers;
	private final CopyOnWriteArrayList<IUpdateHandler> mUpdateHandlers = new CopyOnWriteArrayList<IUpdateHandler>();
	private volatile IOnSceneTouchListener mOnSceneTouchListener;

	/** Guards the child scene, its flags and the parent link, which several threads change. */
	private final Object mChildSceneLock = new Object();
	private Scene mChildScene;
	private boolean mChildSceneModalUpdate;
	private boolean mChildSceneModalTouch;
	private Scene mParentScene;

	public Scene(final int pLayerCount) {
		mLayers = new ILayer[pLayerCount];
		for(int i = 0; i < pLayerCount; i++) {
			mLayers[i] = new Layer();
		}
	}

	public ILayer getLayer(final int pLayerIndex) {
		return mLayers[pLayerIndex];
	}

	public ILayer getTopLayer() {
		return mLayers[mLayers.length - 1];
	}

	/** Whether the background is drawn under the layers; nothing is drawn here. */
	public void setBackgroundEnabled(final boolean pEnabled) {
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.add(pUpdateHandler);
	}

	public boolean unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		return mUpdateHandlers.remove(pUpdateHandler);
	}

	/** Null means touches are not handled. */
	public void setOnSceneTouchListener(final IOnSceneTouchListener pOnSceneTouchListener) {
		mOnSceneTouchListener = pOnSceneTouchListener;
	}

	/**
	 * Attaches pChildScene over this one, replacing any child. modalDraw does not matter, since
	 * nothing is drawn; modalUpdate: this scene is not updated (only the child is); modalTouch:
	 * touches go to the child only.
	 */
	public void setChildScene(final Scene pChildScene, final boolean pModalDraw, final boolean pModalUpdate, final boolean pModalTouch) {
		synchronized(mChildSceneLock) {
			if(mChildScene != null && mChildScene != pChildScene) {
				mChildScene.setParentScene(null);
			}
			pChildScene.setParentScene(this);
			mChildScene = pChildScene;
			mChildSceneModalUpdate = pModalUpdate;
			mChildSceneModalTouch = pModalTouch;
		}
	}

	public boolean hasChildScene() {
		synchronized(mChildSceneLock) {
			return mChildScene != null;
		}
	}

	public Scene getChildScene() {
		synchronized(mChildSceneLock) {
			return mChildScene;
		}
	}

	public void clearChildScene() {
		synchronized(mChildSceneLock) {
			if(mChildScene != null) {
				mChildScene.setParentScene(null);
				mChildScene = null;
			}
		}
	}

	public Scene getParentScene() {
		synchronized(mChildSceneLock) {
			return mParentScene;
		}
	}

	private void setParentScene(final Scene pParentScene) {
		synchronized(mChildSceneLock) {
			mParentScene = pParentScene;
		}
	}

	/** Called on a child scene: detaches it from its parent, through the parent's clearChildScene(). */
	public void back() {
		final Scene parent = getParentScene();
		if(parent != null && parent.getChildScene() == this) {
			parent.clearChildScene();
		}
	}

	/** Resets the scene's update handlers; entities and the child scene stay as they are. */
	public void reset() {
		for(final IUpdateHandler updateHandler : mUpdateHandlers) {
			updateHandler.reset();
		}
	}

	/**
	 * One tick: unless a child scene freezes it (modalUpdate), the update handlers run, then every
	 * entity of every layer; then the child scene is updated.
	 */
	public void onUpdate(final float pSecondsElapsed) {
		final Scene childScene;
		final boolean modalUpdate;
		synchronized(mChildSceneLock) {
			childScene = mChildScene;
			modalUpdate = mChildSceneModalUpdate;
		}
		if(childScene == null || !modalUpdate) {
			for(final IUpdateHandler updateHandler : mUpdateHandlers) {
				updateHandler.onUpdate(pSecondsElapsed);
			}
			for(final ILayer layer : mLayers) {
				layer.onUpdate(pSecondsElapsed);
			}
		}
		if(childScene != null) {
			childScene.onUpdate(pSecondsElapsed);
		}
	}

	/** The engine's draw pass; calls onManagedDraw. pGL may be null (nothing is rendered). */
	public void onDraw(final GL10 pGL, final Camera pCamera) {
		onManagedDraw(pGL, pCamera);
	}

	/**
	 * This scene itself has nothing to render; the child scene is drawn after it.
	 */
	protected void onManagedDraw(final GL10 pGL, final Camera pCamera) {
		final Scene childScene;
		synchronized(mChildSceneLock) {
			childScene = mChildScene;
		}
		if(childScene != null) {
			childScene.onDraw(pGL, pCamera);
		}
	}

	/**
	 * A child scene that takes touches (modalTouch) gets the event alone, whatever it answers;
	 * otherwise a child gets the first try, then this scene's touch listener.
	 */
	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		final Scene childScene;
		final boolean modalTouch;
		synchronized(mChildSceneLock) {
			childScene = mChildScene;
			modalTouch = mChildSceneModalTouch;
		}
		if(childScene != null) {
			final boolean handled = childScene.onSceneTouchEvent(pSceneTouchEvent);
			if(modalTouch || handled) {
				return true;
			}
		}
		final IOnSceneTouchListener listener = mOnSceneTouchListener;
		return listener != null && listener.onSceneTouchEvent(this, pSceneTouchEvent);
	}

	public static interface IOnSceneTouchListener {
		public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent);
	}
}
