// Stand-in for AndEngine's OrientationData: one orientation reading, yaw (azimuth), pitch and roll
// in degrees.
package org.anddev.andengine.sensor.orientation;

public class OrientationData {
	private final float mYaw;
	private final float mPitch;
	private final float mRoll;

	public OrientationData(final float pYaw, final float pPitch, final float pRoll) {
		mYaw = pYaw;
		mPitch = pPitch;
		mRoll = pRoll;
	}

	public float getYaw() {
		return mYaw;
	}

	public float getPitch() {
		return mPitch;
	}

	public float getRoll() {
		return mRoll;
	}
}
