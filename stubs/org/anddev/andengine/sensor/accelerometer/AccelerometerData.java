// Stand-in for AndEngine's AccelerometerData: one accelerometer reading (m/s^2), of which the game
// reads x. The engine here turns on no accelerometer (the game uses the orientation sensor), so
// none is ever made.
package org.anddev.andengine.sensor.accelerometer;

public class AccelerometerData {
	private float mX;

	public float getX() {
		return mX;
	}
}
