/*
 * Defines a pooled physics ball whose sprite is tied to a Box2D body through a PhysicsConnector
 * and which appears and disappears by scaling. grow starts a 2-second scale from 0 to 1, and
 * shouldEnableCollision, polled by the caller, turns the body on once the width passes 80% of the
 * base width. After mTimeToLive runs out, each tick calls shrink, which starts the reverse scale
 * and later turns collision off below that width. shouldRemove reports when the shrink is nearly
 * done, and remove resets state and modifiers for reuse.
 */
package com.quabefen.drawpong.game.items;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.game.GameScene;
import com.quabefen.drawpong.status.GameItemType;

import java.util.Random;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.modifier.ScaleModifier;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.extension.physics.box2d.PhysicsConnector;
import org.anddev.andengine.extension.physics.box2d.PhysicsFactory;
import org.anddev.andengine.extension.physics.box2d.PhysicsWorld;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.util.modifier.ease.EaseExponentialIn;
import org.anddev.andengine.util.modifier.ease.EaseExponentialOut;

public class BallGameItem extends GameItem {

	/**
	 * GROW_1 means growing with collision off and GROW_2 growing with collision on; SHRINK_1 means
	 * shrinking with collision still on and SHRINK_2 with collision off.
	 */
	private enum BallStatus {
		GROW_1,
		GROW_2,
		SHRINK_1,
		SHRINK_2,
		NORMAL
	}


	private BallStatus mStatus;
	private ScaleModifier mShrinkModifier;
	private ScaleModifier mGrowModifier;

	public int mValue;

	/**
	 * The arguments are density 0.1, elasticity 1 and friction 0.01, so bounces keep their speed.
	 */
	protected static final FixtureDef normalBallFixtureDef = PhysicsFactory.createFixtureDef(0.1f, 1, 0.01f);

	protected static Random sRandom = new Random();
	private double mActivationWidth;

	public BallGameItem(TiledTextureRegion textureRegion, GameItemType type, PhysicsWorld world) {
		this(new TiledSprite(1000,1000, textureRegion), type, world);
	}

	protected BallGameItem(BaseSprite sprite, GameItemType type, PhysicsWorld world) {
		mShape = sprite;
		mLayer = GameScene.BALLS_LAYER;
		mType = type;

		// Solid balls get a box body and all other types a circle; every body starts kinematic.
		if (type != GameItemType.SOLID_BALL)
			mBody = PhysicsFactory.createCircleBody(world, mShape, BodyDef.BodyType.KinematicBody, normalBallFixtureDef);
		else
			mBody = PhysicsFactory.createBoxBody(world, mShape, BodyDef.BodyType.KinematicBody, normalBallFixtureDef);
		mConnector = new PhysicsConnector(mShape, mBody);

		world.registerPhysicsConnector(mConnector);
		// setVelocity also activates the body and sets mTimeToLive to 100, which is why the body
		// is deactivated right after.
		setVelocity(0,0);
		mBody.setActive(false);

		mShrinkModifier = new ScaleModifier(2, 1, 0, EaseExponentialIn.getInstance());
		mGrowModifier = new ScaleModifier(2, 0, 1, EaseExponentialOut.getInstance());

		mStatus = BallStatus.NORMAL;

		// The threshold is 80% of the unscaled width; for example, a 40-pixel ball collides only
		// while it is scaled wider than 32 pixels.
		mActivationWidth = 0.8f * mShape.getBaseWidth();
	}


	/**
	 * This is meant to be called repeatedly. From NORMAL or GROW_2 it starts the shrink modifier;
	 * in SHRINK_1 it turns the body off once the width drops under the threshold. In GROW_1 or
	 * SHRINK_2 it does nothing.
	 */
	public void shrink() {
		synchronized (this) {
			if (mStatus == BallStatus.NORMAL || mStatus == BallStatus.GROW_2) {
				mShape.addShapeModifier(mShrinkModifier);
				mStatus = BallStatus.SHRINK_1;
			}
			else if (mStatus == BallStatus.SHRINK_1) {
				if (mShape.getWidthScaled() < mActivationWidth) {
					mBody.setActive(false);
					mStatus = BallStatus.SHRINK_2;
				}
			}
		}
	}

	/**
	 * The body stays inactive until shouldEnableCollision sees the width pass the threshold.
	 */
	public void grow() {
		synchronized (this) {
			mBody.setActive(false);
			mStatus = BallStatus.GROW_1;
			mShape.addShapeModifier(mGrowModifier);
		}
	}

	public void setPosition(float x, float y, PhysicsWorld world) {
		super.setPosition(x, y, world);

		// Gravity balls take the angle in mValue degrees, so 90 becomes π/2 radians. The types
		// listed in keepUnrotated, and every ball under the bits theme, keep the angle 0 that
		// GameItem.setPosition set. All others get a random angle in [0, 2π).
		if (hasSpecialRotation())
			mBody.setTransform(mBody.getWorldCenter(), (float)(mValue * Math.PI / 180.0));
		else if (!keepUnrotated())
			mBody.setTransform(mBody.getWorldCenter(), (float)(sRandom.nextFloat()*2*Math.PI));
	}

	private boolean hasSpecialRotation() {
		return mType == GameItemType.GRAVITY_BALL;
	}

	private boolean keepUnrotated() {
		return mType == GameItemType.PLAY_BALL || 
				mType == GameItemType.FAST_BALL ||
				mType == GameItemType.SOLID_BALL || 
				mType == GameItemType.SENSOR_BALL ||
				DrawPongActivity.mTheme.equals(DrawPongActivity.THEME_BITS);
	}

	public boolean shouldEnableCollision() {
		synchronized (this) {
			if (mStatus == BallStatus.GROW_1 && mShape.getWidthScaled() > mActivationWidth) {
				mBody.setActive(true);
				mStatus = BallStatus.GROW_2;
				return true;
			}
			else return false;
		}
	}

	/**
	 * The ball is done once its life is over and it is under 10% of its base width, for example
	 * under 4 pixels for a 40-pixel ball.
	 */
	public boolean shouldRemove() {
		return mTimeToLive <= 0 && mShape.getWidthScaled() < 0.1 * mShape.getBaseWidth();
	}

	@Override
	public void remove(PhysicsWorld world, Scene scene) {
		super.remove(world, scene);
		mStatus = BallStatus.NORMAL;
		// The modifiers are cleared and reset so the same instances can be added again when the
		// ball is reused.
		mShape.clearShapeModifiers();
		mGrowModifier.reset();
		mShrinkModifier.reset();
	}


	@Override
	public void addElapsedTime(long msElapsed) {
		super.addElapsedTime(msElapsed);

		// Once the life counter reaches zero, every later tick calls shrink, and that moves the
		// shrink states along.
		if (mTimeToLive <= 0) shrink();
	}


	public void setValue(int value) {
		mValue = value;
	}	

	/**
	 * The connector is unregistered before GameItem.clean destroys the body.
	 */
	public void clean(PhysicsWorld world) {
		world.unregisterPhysicsConnector(mConnector);
		super.clean(world);
	}
}
