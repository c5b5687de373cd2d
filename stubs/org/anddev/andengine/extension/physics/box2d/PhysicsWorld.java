// Stand-in for AndEngine's Box2D PhysicsWorld: wraps a real libgdx World, steps it in onUpdate and
// then moves each registered connector's shape to its body.
package org.anddev.andengine.extension.physics.box2d;

import java.util.concurrent.CopyOnWriteArrayList;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.World;

import org.anddev.andengine.engine.handler.IUpdateHandler;

public class PhysicsWorld implements IUpdateHandler {
	/** Pixels per metre, for shapes and bodies alike. */
	public static final float PIXEL_TO_METER_RATIO_DEFAULT = 32.0f;

	private static final int VELOCITY_ITERATIONS_DEFAULT = 8;
	private static final int POSITION_ITERATIONS_DEFAULT = 8;

	private final World mWorld;
	private final CopyOnWriteArrayList<PhysicsConnector> mPhysicsConnectors = new CopyOnWriteArrayList<PhysicsConnector>();
	private int mVelocityIterations = VELOCITY_ITERATIONS_DEFAULT;
	private int mPositionIterations = POSITION_ITERATIONS_DEFAULT;

	public PhysicsWorld(final Vector2 pGravity, final boolean pAllowSleep) {
		mWorld = new World(pGravity, pAllowSleep);
	}

	/** Steps the world by exactly pSecondsElapsed, then updates the connectors. */
	@Override
	public void onUpdate(final float pSecondsElapsed) {
		mWorld.step(pSecondsElapsed, mVelocityIterations, mPositionIterations);
		for(final PhysicsConnector connector : mPhysicsConnectors) {
			connector.onUpdate(pSecondsElapsed);
		}
	}

	/** Bodies keep their state; there is nothing to rewind. */
	@Override
	public void reset() {
	}

	public void registerPhysicsConnector(final PhysicsConnector pPhysicsConnector) {
		if(pPhysicsConnector != null) {
			mPhysicsConnectors.addIfAbsent(pPhysicsConnector);
		}
	}

	/** null and unknown connectors are ignored. */
	public void unregisterPhysicsConnector(final PhysicsConnector pPhysicsConnector) {
		if(pPhysicsConnector != null) {
			mPhysicsConnectors.remove(pPhysicsConnector);
		}
	}

	public Body createBody(final BodyDef pBodyDef) {
		return mWorld.createBody(pBodyDef);
	}

	public void destroyBody(final Body pBody) {
		mWorld.destroyBody(pBody);
	}

	public void setVelocityIterations(final int pVelocityIterations) {
		mVelocityIterations = pVelocityIterations;
	}

	public void setPositionIterations(final int pPositionIterations) {
		mPositionIterations = pPositionIterations;
	}

	public void setWarmStarting(final boolean pFlag) {
		mWorld.setWarmStarting(pFlag);
	}

	public void setContinuousPhysics(final boolean pFlag) {
		mWorld.setContinuousPhysics(pFlag);
	}

	public void setAutoClearForces(final boolean pFlag) {
		mWorld.setAutoClearForces(pFlag);
	}

	public void setContactListener(final ContactListener pListener) {
		mWorld.setContactListener(pListener);
	}

	public void clearForces() {
		mWorld.clearForces();
	}

	public void setGravity(final Vector2 pGravity) {
		mWorld.setGravity(pGravity);
	}

	/** libgdx hands back the same Vector2 each time; change it and pass it to setGravity. */
	public Vector2 getGravity() {
		return mWorld.getGravity();
	}
}
