// Stand-in for AndEngine's IOrientationListener: receives orientation readings from the engine.
package org.anddev.andengine.sensor.orientation;

public interface IOrientationListener {
	public void onOrientationChanged(final OrientationData pOrientationData);
}
