// Stand-in for AndEngine's IAccelerometerListener: receives accelerometer readings from the engine.
package org.anddev.andengine.sensor.accelerometer;

public interface IAccelerometerListener {
	public void onAccelerometerChanged(final AccelerometerData pAccelerometerData);
}
