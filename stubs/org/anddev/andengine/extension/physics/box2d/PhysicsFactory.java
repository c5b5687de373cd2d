// Stand-in for AndEngine's Box2D PhysicsFactory: fixture definitions, and box or circle bodies the
// size of a shape, centred on it and turned as it is (pixels / 32 = metres).
package org.anddev.andengine.extension.physics.box2d;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;

import org.anddev.andengine.entity.shape.IShape;

public class PhysicsFactory {
	private static final float PIXEL_TO_METER_RATIO = PhysicsWorld.PIXEL_TO_METER_RATIO_DEFAULT;

	/** pElasticity becomes the fixture's restitution. */
	public static FixtureDef createFixtureDef(final float pDensity, final float pElasticity, final float pFriction) {
		final FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.density = pDensity;
		fixtureDef.restitution = pElasticity;
		fixtureDef.friction = pFriction;
		return fixtureDef;
	}

	/** A box of the shape's (scaled) size at the shape's centre, at its rotation. */
	public static Body createBoxBody(final PhysicsWorld pPhysicsWorld, final IShape pShape, final BodyType pBodyType, final FixtureDef pFixtureDef) {
		final Body body = pPhysicsWorld.createBody(createBodyDef(pShape, pBodyType));

		final PolygonShape boxPoly = new PolygonShape();
		boxPoly.setAsBox(pShape.getWidthScaled() / 2 / PIXEL_TO_METER_RATIO, pShape.getHeightScaled() / 2 / PIXEL_TO_METER_RATIO);
		createFixture(body, boxPoly, pFixtureDef);
		boxPoly.dispose();

		return body;
	}

	/** A circle whose diameter is the shape's (scaled) width, at the shape's centre. */
	public static Body createCircleBody(final PhysicsWorld pPhysicsWorld, final IShape pShape, final BodyType pBodyType, final FixtureDef pFixtureDef) {
		final Body body = pPhysicsWorld.createBody(createBodyDef(pShape, pBodyType));

		final CircleShape circlePoly = new CircleShape();
		circlePoly.setRadius(pShape.getWidthScaled() / 2 / PIXEL_TO_METER_RATIO);
		createFixture(body, circlePoly, pFixtureDef);
		circlePoly.dispose();

		return body;
	}

	/**
	 * The callers share static FixtureDefs between scenes and threads, so the shape goes into a
	 * copy rather than into the caller's definition.
	 */
	private static void createFixture(final Body pBody, final Shape pShape, final FixtureDef pFixtureDef) {
		final FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = pShape;
		fixtureDef.density = pFixtureDef.density;
		fixtureDef.friction = pFixtureDef.friction;
		fixtureDef.restitution = pFixtureDef.restitution;
		fixtureDef.isSensor = pFixtureDef.isSensor;
		fixtureDef.filter.categoryBits = pFixtureDef.filter.categoryBits;
		fixtureDef.filter.maskBits = pFixtureDef.filter.maskBits;
		fixtureDef.filter.groupIndex = pFixtureDef.filter.groupIndex;
		pBody.createFixture(fixtureDef);
	}

	private static BodyDef createBodyDef(final IShape pShape, final BodyType pBodyType) {
		final BodyDef bodyDef = new BodyDef();
		bodyDef.type = pBodyType;
		bodyDef.position.set((pShape.getX() + pShape.getWidth() / 2) / PIXEL_TO_METER_RATIO, (pShape.getY() + pShape.getHeight() / 2) / PIXEL_TO_METER_RATIO);
		bodyDef.angle = (float) Math.toRadians(pShape.getRotation());
		return bodyDef;
	}
}
