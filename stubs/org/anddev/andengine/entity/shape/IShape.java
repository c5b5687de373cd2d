// Stand-in for AndEngine's IShape: a rectangular entity with position, size, scale, rotation and
// alpha, changed by modifiers.
package org.anddev.andengine.entity.shape;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.IModifier;

public interface IShape extends IEntity {
	/** Top-left corner, in scene units. */
	public float getX();

	public float getY();

	public void setPosition(final float pX, final float pY);

	/** Unscaled. */
	public float getWidth();

	public float getHeight();

	public float getBaseWidth();

	public float getWidthScaled();

	public float getHeightScaled();

	/** Degrees, clockwise, about the centre. */
	public float getRotation();

	public void setRotation(final float pRotation);

	/** Uniform scale about the centre. */
	public void setScale(final float pScale);

	public void setAlpha(final float pAlpha);

	public void addShapeModifier(final IModifier<IShape> pShapeModifier);

	public void clearShapeModifiers();
}
