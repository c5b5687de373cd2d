// Stand-in for AndEngine's IUpdateHandler: something the engine or a scene calls on every tick.
package org.anddev.andengine.engine.handler;

public interface IUpdateHandler {
	public void onUpdate(final float pSecondsElapsed);

	public void reset();
}
