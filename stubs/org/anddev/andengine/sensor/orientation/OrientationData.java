// Stand-in for AndEngine's OrientationData: one orientation reading, pitch and roll in degrees.
package org.anddev.andengine.sensor.orientation;

public class OrientationData {
	private final float mPitch;
	private final float mRoll;

	public OrientationData(final float pPitch, final float pRoll) {
		mPitch = pPitch;
		mRoll = pRoll;
	}

	public float getPitch() {
		return mPitch;
	}

	public float getRoll() {
		return mRoll;
	}
}
