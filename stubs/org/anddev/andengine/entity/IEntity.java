// Stand-in for AndEngine's IEntity: anything a layer holds and updates on every tick.
package org.anddev.andengine.entity;

public interface IEntity {
	public void onUpdate(final float pSecondsElapsed);
}
