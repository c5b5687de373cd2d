// Stand-in for AndEngine's FadeOutModifier: alpha from 1 to 0.
package org.anddev.andengine.entity.shape.modifier;

import org.anddev.andengine.entity.shape.IShape;

public class FadeOutModifier extends BaseShapeDurationModifier {
	public FadeOutModifier(final float pDuration) {
		super(pDuration, null);
	}

	@Override
	protected void onSetValues(final IShape pShape, final float pPercentage) {
		pShape.setAlpha(1 - pPercentage);
	}

	@Override
	public FadeOutModifier clone() {
		return new FadeOutModifier(mDuration);
	}
}
