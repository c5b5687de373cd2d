/*
 * Base for pooled game objects that pair a sprite with a Box2D body. Positions are converted from
 * pixels to physics units at 32 pixels per unit, and addElapsedTime counts a millisecond life
 * down. remove detaches the sprite and parks the body inactive at (1000, 1000) for reuse.
 */
package com.quabefen.drawpong.game.items;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.quabefen.drawpong.status.GameItemType;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.extension.physics.box2d.PhysicsConnector;
import org.anddev.andengine.extension.physics.box2d.PhysicsWorld;

public class GameItem {
	public GameItemType mType;
	public Body mBody;
	public int mLayer;

	protected Vector2 mVector = new Vector2();
	protected PhysicsConnector mConnector;
	public long mTimeToLive = 0l;
	public BaseSprite mShape;
	
	public void remove(PhysicsWorld world, Scene scene) {
		synchronized (this) {
			scene.getLayer(mLayer).removeEntity(mShape);
			// setVelocity turns the body on and resets the life to 100, so the body is turned off
			// again at the end.
			setVelocity(0,0);
			setPosition(1000,1000, world);
			mShape.setScale(1);
			mBody.setActive(false);
		}
	}

	public void setPosition(float x, float y, PhysicsWorld world) {
		synchronized (this) {
			mShape.reset();
			// At 32 pixels per unit, pixel (320, 64) becomes (10, 2); the angle is reset to 0.
			mVector.set(x/32f, y/32f);
			mBody.setTransform(mVector, 0);
		}
	}

	public void setVelocity(float x, float y) {
		mBody.setActive(true);
		mVector.set(x, y);
		mBody.setLinearVelocity(mVector);
		// Every velocity set restarts the life at 100 ms.
		mTimeToLive = 100;
	}


	public void addElapsedTime(long msElapsed) {
		mTimeToLive -= msElapsed;
	}


	public void clean(PhysicsWorld world) {
		world.destroyBody(mBody);
	}
}
