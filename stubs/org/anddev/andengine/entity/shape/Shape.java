// Stand-in for AndEngine's Shape: keeps position, base and current size, scale, rotation, colour,
// alpha, velocity and the modifiers that run on every update. Nothing is drawn.
package org.anddev.andengine.entity.shape;

import java.util.concurrent.CopyOnWriteArrayList;

import org.anddev.andengine.util.modifier.IModifier;

public abstract class Shape implements IShape {
	protected float mX;
	protected float mY;
	protected float mBaseWidth;
	protected float mWidth;
	protected float mHeight;
	protected float mScaleX = 1;
	protected float mScaleY = 1;
	protected float mRotation = 0;
	protected float mRed = 1;
	protected float mGreen = 1;
	protected float mBlue = 1;
	protected float mAlpha = 1;
	protected float mVelocityX;
	protected float mVelocityY;
	protected float mAccelerationX;
	protected float mAccelerationY;
	private final CopyOnWriteArrayList<IModifier<IShape>> mShapeModifiers = new CopyOnWriteArrayList<IModifier<IShape>>();

	public Shape(final float pX, final float pY, final float pWidth, final float pHeight) {
		mX = pX;
		mY = pY;
		mBaseWidth = pWidth;
		mWidth = pWidth;
		mHeight = pHeight;
	}

	@Override
	public float getX() {
		return mX;
	}

	@Override
	public float getY() {
		return mY;
	}

	@Override
	public void setPosition(final float pX, final float pY) {
		mX = pX;
		mY = pY;
	}

	@Override
	public float getWidth() {
		return mWidth;
	}

	@Override
	public float getHeight() {
		return mHeight;
	}

	/** Sets the current width; the base width stays. */
	public void setWidth(final float pWidth) {
		mWidth = pWidth;
	}

	@Override
	public float getBaseWidth() {
		return mBaseWidth;
	}

	@Override
	public float getWidthScaled() {
		return mWidth * mScaleX;
	}

	@Override
	public float getHeightScaled() {
		return mHeight * mScaleY;
	}

	@Override
	public float getRotation() {
		return mRotation;
	}

	@Override
	public void setRotation(final float pRotation) {
		mRotation = pRotation;
	}

	@Override
	public void setScale(final float pScale) {
		mScaleX = pScale;
		mScaleY = pScale;
	}

	@Override
	public void setAlpha(final float pAlpha) {
		mAlpha = pAlpha;
	}

	/** Components 0..1. */
	public void setColor(final float pRed, final float pGreen, final float pBlue) {
		mRed = pRed;
		mGreen = pGreen;
		mBlue = pBlue;
	}

	/** In scene units per second. */
	public void setVelocity(final float pVelocityX, final float pVelocityY) {
		mVelocityX = pVelocityX;
		mVelocityY = pVelocityY;
	}

	public void setAcceleration(final float pAccelerationX, final float pAccelerationY) {
		mAccelerationX = pAccelerationX;
		mAccelerationY = pAccelerationY;
	}

	/**
	 * The modifier's start values apply at once (a grow from scale 0 starts at 0); it then runs on
	 * every update until it has finished.
	 */
	@Override
	public void addShapeModifier(final IModifier<IShape> pShapeModifier) {
		pShapeModifier.onUpdate(0, this);
		mShapeModifiers.add(pShapeModifier);
	}

	/** Detaches every modifier; the current values stay. */
	@Override
	public void clearShapeModifiers() {
		mShapeModifiers.clear();
	}

	/** Whether the point lies in the scaled rectangle (rotation is not taken into account). */
	public boolean contains(final float pX, final float pY) {
		final float halfWidth = getWidthScaled() / 2;
		final float halfHeight = getHeightScaled() / 2;
		final float centerX = mX + mWidth / 2;
		final float centerY = mY + mHeight / 2;
		return pX >= centerX - halfWidth && pX <= centerX + halfWidth && pY >= centerY - halfHeight && pY <= centerY + halfHeight;
	}

	/** Whether the scaled rectangles overlap (rotation is not taken into account). */
	public boolean collidesWith(final IShape pOtherShape) {
		final float centerX = mX + mWidth / 2;
		final float centerY = mY + mHeight / 2;
		final float otherCenterX = pOtherShape.getX() + pOtherShape.getWidth() / 2;
		final float otherCenterY = pOtherShape.getY() + pOtherShape.getHeight() / 2;
		return Math.abs(centerX - otherCenterX) <= (getWidthScaled() + pOtherShape.getWidthScaled()) / 2
				&& Math.abs(centerY - otherCenterY) <= (getHeightScaled() + pOtherShape.getHeightScaled()) / 2;
	}

	/**
	 * Back to a neutral state: scale 1, rotation 0, white and opaque, no velocity or acceleration.
	 * Position, size and modifiers stay.
	 */
	public void reset() {
		mScaleX = 1;
		mScaleY = 1;
		mRotation = 0;
		mRed = 1;
		mGreen = 1;
		mBlue = 1;
		mAlpha = 1;
		mVelocityX = 0;
		mVelocityY = 0;
		mAccelerationX = 0;
		mAccelerationY = 0;
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		onManagedUpdate(pSecondsElapsed);
	}

	/** Moves by velocity and acceleration, then runs the modifiers; finished ones are detached. */
	protected void onManagedUpdate(final float pSecondsElapsed) {
		if(mAccelerationX != 0 || mAccelerationY != 0) {
			mVelocityX += mAccelerationX * pSecondsElapsed;
			mVelocityY += mAccelerationY * pSecondsElapsed;
		}
		if(mVelocityX != 0 || mVelocityY != 0) {
			mX += mVelocityX * pSecondsElapsed;
			mY += mVelocityY * pSecondsElapsed;
		}
		for(final IModifier<IShape> modifier : mShapeModifiers) {
			modifier.onUpdate(pSecondsElapsed, this);
			if(modifier.isFinished()) {
				mShapeModifiers.remove(modifier);
			}
		}
	}
}
