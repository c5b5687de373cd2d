// Stand-in for AndEngine's FadeInModifier: alpha from 0 to 1.
package org.anddev.andengine.entity.shape.modifier;

import org.anddev.andengine.entity.shape.IShape;

public class FadeInModifier extends BaseShapeDurationModifier {
	public FadeInModifier(final float pDuration) {
		super(pDuration, null);
	}

	@Override
	protected void onSetValues(final IShape pShape, final float pPercentage) {
		pShape.setAlpha(pPercentage);
	}

	@Override
	public FadeInModifier clone() {
		return new FadeInModifier(mDuration);
	}
}
