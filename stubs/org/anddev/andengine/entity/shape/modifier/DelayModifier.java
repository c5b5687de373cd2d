// Stand-in for AndEngine's DelayModifier: lets time pass without changing the shape.
package org.anddev.andengine.entity.shape.modifier;

import org.anddev.andengine.entity.shape.IShape;

public class DelayModifier extends BaseShapeDurationModifier {
	public DelayModifier(final float pDuration) {
		super(pDuration, null);
	}

	@Override
	protected void onSetValues(final IShape pShape, final float pPercentage) {
	}
}
