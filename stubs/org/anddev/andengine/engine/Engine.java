// Stand-in for AndEngine's Engine, without a renderer: while started, its own update thread ticks
// about 60 times a second (queued runnables, scene update, then the draw hook).
package org.anddev.andengine.engine;

import java.util.ArrayList;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.anddev.andengine.audio.sound.SoundManager;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.FontManager;
import org.anddev.andengine.opengl.texture.TextureManager;
import org.anddev.andengine.sensor.orientation.IOrientationListener;
import org.anddev.andengine.sensor.orientation.OrientationData;

public class Engine {
	private static final long TICK_NANOS = 1000000000L / 60;

	private final EngineOptions mEngineOptions;
	private final Camera mCamera;
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final SoundManager mSoundManager;

	private final ArrayList<Runnable> mUpdateThreadRunnables = new ArrayList<Runnable>();
	private volatile Scene mScene;

	/** Set while started; a thread that is no longer this one ends after its tick. */
	private volatile UpdateThread mUpdateThread;
	/** Held for one whole tick, so that ticks never overlap across a stop() and start(). */
	private final Object mTickLock = new Object();

	private volatile IOrientationListener mOrientationListener;

	public Engine(final EngineOptions pEngineOptions) {
		mEngineOptions = pEngineOptions;
		mCamera = pEngineOptions.getCamera();
		mSoundManager = pEngineOptions.needsSound() ? new SoundManager() : null;
	}

	public EngineOptions getEngineOptions() {
		return mEngineOptions;
	}

	public Camera getCamera() {
		return mCamera;
	}

	public TextureManager getTextureManager() {
		return mTextureManager;
	}

	public FontManager getFontManager() {
		return mFontManager;
	}

	public SoundManager getSoundManager() {
		if(mSoundManager == null) {
			throw new IllegalStateException("To enable the SoundManager, check the EngineOptions.");
		}
		return mSoundManager;
	}

	/** The game's resources and scene are loaded: pScene becomes the current scene. */
	public void onLoadComplete(final Scene pScene) {
		mScene = pScene;
	}

	/** The game registers its update handlers on its scenes, never on the engine: nothing to clear. */
	public void clearUpdateHandlers() {
	}

	/** Runs pRunnable on the update thread at the start of a later tick; runnables run in order. */
	public void runOnUpdateThread(final Runnable pRunnable) {
		synchronized(mUpdateThreadRunnables) {
			mUpdateThreadRunnables.add(pRunnable);
		}
	}

	/** Starts the update thread (if not running); the first tick counts time from now. */
	public synchronized void start() {
		if(mUpdateThread == null) {
			mUpdateThread = new UpdateThread();
			mUpdateThread.start();
		}
	}

	/** Stops the update thread: it ends after the tick in progress, if any. */
	public synchronized void stop() {
		mUpdateThread = null;
	}

	/** The GL surface pauses; nothing to release without a renderer. */
	public void onPause() {
	}

	/** The GL surface resumes; textures would be sent to the new GL context, and there is none. */
	public void onResume() {
	}

	/**
	 * A touch from the render view, in camera coordinates. While started it goes to the current
	 * scene on the update thread; while stopped it is dropped.
	 */
	public boolean onTouch(final TouchEvent pTouchEvent) {
		if(mUpdateThread == null) {
			return false;
		}
		runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				final Scene scene = mScene;
				if(scene != null) {
					scene.onSceneTouchEvent(pTouchEvent);
				}
			}
		});
		return true;
	}

	private void onTickUpdate(final float pSecondsElapsed) {
		final ArrayList<Runnable> runnables;
		synchronized(mUpdateThreadRunnables) {
			runnables = new ArrayList<Runnable>(mUpdateThreadRunnables);
			mUpdateThreadRunnables.clear();
		}
		for(final Runnable runnable : runnables) {
			runnable.run();
		}
		final Scene scene = mScene;
		if(scene != null) {
			scene.onUpdate(pSecondsElapsed);
		}
	}

	private void onTickDraw() {
		final Scene scene = mScene;
		if(scene != null) {
			scene.onDraw(null, mCamera);
		}
	}

	private class UpdateThread extends Thread {
		public UpdateThread() {
			super("UpdateThread");
			setDaemon(true);
		}

		@Override
		public void run() {
			long lastTickNanos = System.nanoTime();
			try {
				while(mUpdateThread == this) {
					final long tickStartNanos = System.nanoTime();
					final float secondsElapsed = (tickStartNanos - lastTickNanos) / 1000000000f;
					lastTickNanos = tickStartNanos;
					synchronized(mTickLock) {
						if(mUpdateThread != this) {
							break;
						}
						onTickUpdate(secondsElapsed);
						onTickDraw();
					}
					final long sleepNanos = TICK_NANOS - (System.nanoTime() - tickStartNanos);
					if(sleepNanos > 0) {
						Thread.sleep(sleepNanos / 1000000, (int) (sleepNanos % 1000000));
					}
				}
			} catch (final InterruptedException e) {
				// Interrupted: end like a stop().
			} finally {
				synchronized(Engine.this) {
					if(mUpdateThread == this) {
						mUpdateThread = null;
					}
				}
			}
		}
	}

	// ===========================================================
	// Orientation sensor: readings reach the listener on the update thread, between ticks' physics.
	// ===========================================================

	@SuppressWarnings("deprecation")
	public boolean enableOrientationSensor(final Context pContext, final IOrientationListener pOrientationListener) {
		final SensorManager sensorManager = (SensorManager) pContext.getSystemService(Context.SENSOR_SERVICE);
		final Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		if(sensor == null) {
			return false;
		}
		sensorManager.unregisterListener(mOrientationSensorListener);
		mOrientationListener = pOrientationListener;
		return sensorManager.registerListener(mOrientationSensorListener, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public boolean disableOrientationSensor(final Context pContext) {
		mOrientationListener = null;
		final SensorManager sensorManager = (SensorManager) pContext.getSystemService(Context.SENSOR_SERVICE);
		if(sensorManager == null) {
			return false;
		}
		sensorManager.unregisterListener(mOrientationSensorListener);
		return true;
	}

	/** values: azimuth, pitch, roll, in degrees. Dropped while the engine is stopped. */
	private final SensorEventListener mOrientationSensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(final SensorEvent pEvent) {
			if(mUpdateThread == null) {
				return;
			}
			final OrientationData data = new OrientationData(pEvent.values[1], pEvent.values[2]);
			runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					final IOrientationListener listener = mOrientationListener;
					if(listener != null) {
						listener.onOrientationChanged(data);
					}
				}
			});
		}

		@Override
		public void onAccuracyChanged(final Sensor pSensor, final int pAccuracy) {
		}
	};
}
