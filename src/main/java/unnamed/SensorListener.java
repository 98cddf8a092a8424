/*
 * Forwards each proximity reading to the call screen as a near or far flag.
 */
package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateCallViewActivity;

/**
 * Dims the call screen while the proximity sensor sees something near (the ear), and lights it
 * again when that goes away.
 */
public class SensorListener implements SensorEventListener {

	private final TemplateCallViewActivity activity;

	public SensorListener(final TemplateCallViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSensorChanged(final SensorEvent event) {
		// A reading below the sensor's maximum range counts as near: with a 5.0 range, 0.0 dims
		// and 5.0 lights. Every event calls dimScreen, even one whose state has not changed.
		TemplateCallViewActivity.dimScreen(activity, event.values[0] < event.sensor.getMaximumRange());
	}

	@Override
	public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
	}
}
