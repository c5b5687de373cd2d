// Stand-in for AndEngine's ScaleModifier: uniform scale from one value to another, ending exactly
// at the last.
package org.anddev.andengine.entity.shape.modifier;

import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

public class ScaleModifier extends BaseShapeDurationModifier {
	private final float mFromScale;
	private final float mToScale;

	public ScaleModifier(final float pDuration, final float pFromScale, final float pToScale, final IEaseFunction pEaseFunction) {
		super(pDuration, pEaseFunction);
		mFromScale = pFromScale;
		mToScale = pToScale;
	}

	@Override
	protected void onSetValues(final IShape pShape, final float pPercentage) {
		pShape.setScale(pPercentage >= 1 ? mToScale : mFromScale + (mToScale - mFromScale) * pPercentage);
	}
}
