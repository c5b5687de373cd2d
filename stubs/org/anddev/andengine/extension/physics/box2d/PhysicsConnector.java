// Stand-in for AndEngine's Box2D PhysicsConnector: after each world step it moves a shape so that
// its centre is on the body (metres x 32) and turns it to the body's angle.
package org.anddev.andengine.extension.physics.box2d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.shape.IShape;

public class PhysicsConnector implements IUpdateHandler {
	private final IShape mShape;
	private final Body mBody;

	public PhysicsConnector(final IShape pShape, final Body pBody) {
		mShape = pShape;
		mBody = pBody;
	}

	/** Called by PhysicsWorld.onUpdate right after the step. */
	@Override
	public void onUpdate(final float pSecondsElapsed) {
		final Vector2 position = mBody.getPosition();
		final float centerX = position.x * PhysicsWorld.PIXEL_TO_METER_RATIO_DEFAULT;
		final float centerY = position.y * PhysicsWorld.PIXEL_TO_METER_RATIO_DEFAULT;
		mShape.setPosition(centerX - mShape.getWidth() / 2, centerY - mShape.getHeight() / 2);
		mShape.setRotation((float) Math.toDegrees(mBody.getAngle()));
	}

	@Override
	public void reset() {
	}
}
