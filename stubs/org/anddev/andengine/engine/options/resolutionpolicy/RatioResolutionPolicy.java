// Stand-in for AndEngine's RatioResolutionPolicy: the aspect ratio the render view would keep; the
// view here is laid out by its layout, so the ratio is not kept.
package org.anddev.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy {
	public RatioResolutionPolicy(final float pWidthRatio, final float pHeightRatio) {
	}
}
