/*
 * Defines a play ball that switches between kinematic and dynamic physics, nudges itself when it
 * stalls against a wall or the ground, and caps its speed. Its face is animated through tile
 * indexes: checkEyes, fed elapsed milliseconds, runs a five-state timer machine for blinking and
 * for a surprised face, and onHitAnotherElement moves it into the surprised sequence. remove
 * resets physics, state and tile so the pooled ball can be reused.
 */
package com.quabefen.drawpong.game.items;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.quabefen.drawpong.game.GameScene;
import com.quabefen.drawpong.status.GameItemType;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.extension.physics.box2d.PhysicsWorld;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class ActivableBallGameItem extends BallGameItem {

	/**
	 * Tile indexes in the ball's tiled texture for the open, closed and two hit faces.
	 */
	public static final int BALL_NORMAL = 0;
	public static final int BALL_CLOSED = 1;
	public static final int BALL_HIT1 = 2;
	public static final int BALL_HIT2 = 3;

	private enum State {
		NORMAL,
		BLINKING,
		PRE_SURPRISED,
		SURPRISED,
		POST_SURPRISED
	};

	private State mState;
	/**
	 * Milliseconds left before checkEyes moves to the next state. It starts at 0, so the first
	 * call with positive elapsed time moves on at once.
	 */
	private long mAnimationTimeout;
	private boolean mDynamic = false;

	public ActivableBallGameItem(TiledTextureRegion textureRegion, PhysicsWorld physicsWorld) {
		super(new TiledSprite(1000,1000, textureRegion), GameItemType.PLAY_BALL, physicsWorld);
		mState = State.NORMAL;
	}

	/**
	 * Nothing happens unless the value changes. Switching to dynamic also marks the body as a
	 * Box2D bullet, so fast motion gets continuous collision checks.
	 */
	public void setDynamic(boolean value, PhysicsWorld world) {
		synchronized (this) {
			if (value != mDynamic) {
				mDynamic = value;
				if (mDynamic) {
					mBody.setType(BodyDef.BodyType.DynamicBody);
					mBody.setBullet(true);
				} else {
					mBody.setType(BodyDef.BodyType.KinematicBody);
				}
			}
		}
	}

	@Override
	public void remove(PhysicsWorld world, Scene scene) {
		super.remove(world, scene);
		// Setting the body back to kinematic makes a reused ball start like a fresh one.
		setDynamic(false, world);
		mBody.setAngularVelocity(0);
		mState = State.NORMAL;
		((TiledSprite)mShape).setCurrentTileIndex(BALL_NORMAL);
	}

	public boolean shouldRemove(GameScene scene) {
		// Screen y grows downward, so a y above mCameraHeight means the ball has dropped below the
		// view. An inactive body, for example one that shrink turned off, also counts as
		// removable.
		return super.shouldRemove() || mShape.getY() > scene.mCameraHeight || !mBody.isActive();
	}

	public boolean adjustSpeed(GameScene scene, float maxSpeed) { 
		float len = mBody.getLinearVelocity().len(); 
		// Speed is floored at 1 so the nudges below still have size for a ball that has stopped.
		if (len < 1) len = 1; 

		// A ball with no horizontal velocity that touches a side wall is pushed away from it by
		// 10% of its speed; for example, speed 5 against the left wall adds 0.5 to x.
		if (mBody.getLinearVelocity().x == 0) { 
			if (mShape.collidesWith(scene.left))
				mBody.setLinearVelocity(mBody.getLinearVelocity().add(len*0.1f, 0)); 
			else if (mShape.collidesWith(scene.right))
				mBody.setLinearVelocity(mBody.getLinearVelocity().add(-len*0.1f, 0)); 
		} 
		// Likewise, a ball resting on the ground with no vertical velocity gets an upward push,
		// since negative y points up.
		if (mBody.getLinearVelocity().y == 0 && mShape.collidesWith(scene.ground))
			mBody.setLinearVelocity(mBody.getLinearVelocity().add(0, -len*0.1f)); 

		// The cap compares the speed measured before the nudges. For example, speed 20 with
		// maxSpeed 15 rescales the velocity to length 15 and returns true.
		if (len > maxSpeed) {
			mBody.setLinearVelocity(mBody.getLinearVelocity().nor().scl(maxSpeed)); 
			return true;
		}

		return false;
	} 

	/**
	 * The blink cycle is NORMAL, then BLINKING with the eyes closed for 250 ms, then back to
	 * NORMAL. The surprise cycle is PRE_SURPRISED (closed, 100 ms), SURPRISED (a random hit face,
	 * 400 ms), POST_SURPRISED (closed, 100 ms), then NORMAL. Only one step is taken per call,
	 * however large msElapsed is.
	 */
	public void checkEyes(long msElapsed) {
		mAnimationTimeout -= msElapsed;
		if (mAnimationTimeout < 0) {
			if (mState == State.NORMAL) {
				((TiledSprite)mShape).setCurrentTileIndex(BALL_CLOSED);
				mAnimationTimeout = 250;
				mState = State.BLINKING;
			}
			else if (mState == State.BLINKING) {
				((TiledSprite)mShape).setCurrentTileIndex(BALL_NORMAL);
				// The open-eyes wait centres on 2000 ms with a Gaussian spread of 250, so 1750 or
				// 2250 ms are typical.
				mAnimationTimeout = (long)(2000+250*sRandom.nextGaussian());
				mState = State.NORMAL;
			} 

			else if (mState == State.PRE_SURPRISED) {
				if (sRandom.nextBoolean())
					((TiledSprite)mShape).setCurrentTileIndex(BALL_HIT1);
				else 
					((TiledSprite)mShape).setCurrentTileIndex(BALL_HIT2);

				mAnimationTimeout = 400;
				mState = State.SURPRISED;
			}
			else if (mState == State.SURPRISED) {
				((TiledSprite)mShape).setCurrentTileIndex(BALL_CLOSED);
				mAnimationTimeout = 100;
				mState = State.POST_SURPRISED;
			}
			else if (mState == State.POST_SURPRISED) {
				((TiledSprite)mShape).setCurrentTileIndex(BALL_NORMAL);
				mAnimationTimeout = (long)(2000+250*sRandom.nextGaussian());
				mState = State.NORMAL;
			}
		}
	}

	public float getSpeed() {
		return mBody.getLinearVelocity().len();
	}

	/**
	 * In any state except SURPRISED, a hit restarts the surprise sequence from the closed face.
	 * While already SURPRISED, a hit picks a new hit face and extends it to 400 ms without
	 * changing state.
	 */
	public void onHitAnotherElement() {
		if (mState == State.NORMAL || mState == State.BLINKING ||
				mState == State.PRE_SURPRISED || mState == State.POST_SURPRISED) {
			((TiledSprite)mShape).setCurrentTileIndex(BALL_CLOSED);
			mAnimationTimeout = 100;
			mState = State.PRE_SURPRISED;
		}
		else if (mState == State.SURPRISED) {
			if (sRandom.nextBoolean())
				((TiledSprite)mShape).setCurrentTileIndex(BALL_HIT1);
			else 
				((TiledSprite)mShape).setCurrentTileIndex(BALL_HIT2);

			mAnimationTimeout = 400;
		}
	}

	/**
	 * This clears the sprite's own acceleration and velocity, not the physics body's.
	 */
	public void cleanForces() {
		mShape.setAcceleration(0,0);
		mShape.setVelocity(0,0);
	}
}
