/*
 * Exposes device orientation to the JS layer through two registrations that share one sensor
 * listener. The first add method hooks the orientation sensor and forwards its three raw values as
 * alpha, beta and gamma. The second hooks the magnetic sensor, combines each reading with the
 * latest accelerometer sample into a rotation matrix and forwards the azimuth in degrees.
 * Whichever add method runs first creates the sensor manager and registers the accelerometer, so
 * both paths share one accelerometer feed. Removing listeners, or cleaning the module, unregisters
 * every sensor from the shared listener at once.
 */
package com.zalralix.xiaoneng;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceOrientation extends UZModule {
	
	private Context mContext = null;
	private SensorManager sensorManager;

	/**
	 * Low-pass gravity estimate, updated on each accelerometer event.
	 */
	private float[] gravity = new float[3];
	private float[] rotationMatrix = new float[9];
    private float[] values = new float[3];	

	/**
	 * Latest readings handed to getRotationMatrix; both hold zeros until their first sensor event
	 * arrives.
	 */
	private float[] accelerometerValues = new float[3];
	private float[] magneticFieldValues = new float[3];
	
	/**
	 * Callback contexts kept from the two add calls; each sensor type answers only through its own
	 * context.
	 */
	private UZModuleContext mOrientationCallBack;
	private UZModuleContext mAzimuthCallBack;
	
	public DeviceOrientation(UZWebView webView) {
		super(webView);
		mContext = getContext();
	}
	
	/**
	 * Keeps the JS callback for orientation events; calling it again replaces the stored context.
	 */
	public void jsmethod_addEventListener(UZModuleContext moduleContext) {
		mOrientationCallBack = moduleContext;
        // The manager is created lazily here or in the second add method, and only that first call
        // registers the accelerometer, which the azimuth path also needs.
        if (sensorManager == null) {
			sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        	Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        	sensorManager.registerListener(listener,sensor, SensorManager.SENSOR_DELAY_GAME);
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        sensorManager.registerListener(listener,sensor,SensorManager.SENSOR_DELAY_GAME);
	}
	
	/**
	 * Same setup as the first add method, but keeps the callback for azimuth events and registers
	 * the magnetic sensor, whose events trigger the rotation-matrix calculation.
	 */
	public void jsmethod_addEventListener2(UZModuleContext moduleContext) {
		mAzimuthCallBack = moduleContext;
        if (sensorManager == null) {
			sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        	Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        	sensorManager.registerListener(listener,sensor, SensorManager.SENSOR_DELAY_GAME);
        }
		Sensor magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		sensorManager.registerListener(listener,magneticSensor,SensorManager.SENSOR_DELAY_GAME);
	}
	
	public void jsmethod_removeEventListener(UZModuleContext moduleContext) {
		// 解绑addEventListener
		if (sensorManager != null) {
			// Removes every sensor registered for this listener, the accelerometer included. The
			// manager is dropped so the next add method registers the accelerometer again.
			sensorManager.unregisterListener(listener);
			sensorManager = null;
		}
		// Answers the caller with state 1 whether or not any sensor was registered.
		JSONObject retValue = new JSONObject();
		try {
			retValue.put("state", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		moduleContext.success(retValue, false);
	}
    
    private SensorEventListener listener = new SensorEventListener() {

		// Set from the filtered gravity on each accelerometer event: true when x and y are within
		// ±0.5 and z lies between 9.8 and 10.4 m/s², i.e. the device lies face up.
		boolean lyingFlat = true;
    	
		@Override
		public void onSensorChanged(SensorEvent event) {
			
			// The three raw values mean different things per sensor type; each case below reads
			// them as its own sensor's data.
			float X_lateral = event.values[0];
			float Y_longitudinal = event.values[1];
			float Z_vertical = event.values[2];
			switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				// 低通滤波估算重力分量
				gravity[0] = gravity[0] * 0.8f + X_lateral * 0.19999999f;
				gravity[1] = gravity[1] * 0.8f + Y_longitudinal * 0.19999999f;
				gravity[2] = gravity[2] * 0.8f + 0.19999999f * Z_vertical;
				
				float X = gravity[0];
				float Y = gravity[1];
				float Z = gravity[2];
				
				if (X >= -0.5 && X <= 0.5 && Y >= -0.5 && Y <= 0.5 && Z >= 9.8 && Z <= 10.4) {
					lyingFlat = true;
				} else {
					lyingFlat = false;
				}
				// Kept for the magnetic case, which needs the most recent accelerometer sample.
				accelerometerValues = event.values;
				break;

				case Sensor.TYPE_MAGNETIC_FIELD:
					magneticFieldValues = event.values;
					// getRotationMatrix returns false when it cannot build a matrix from the two
					// vectors; no callback is sent for that event.
					if (!SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magneticFieldValues)) {
						break;
					}
					// getOrientation fills azimuth, pitch and roll in radians.
					SensorManager.getOrientation(rotationMatrix, values);
					// 方位角转换为 0~360 度
					values[0] = (float) ((values[0] * 180.0f / Math.PI + 360) % 360);
					JSONObject retValue = new JSONObject();
					try {
						retValue.put("alpha", values[0]);
						retValue.put("beta", values[1]);
						retValue.put("gamma", values[2]);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mAzimuthCallBack.success(retValue, false);
					break;
					
				case Sensor.TYPE_ORIENTATION:
					// The orientation sensor already reports angles, so its raw values are passed
					// on unchanged.
					JSONObject orientationRetValue = new JSONObject();
					try {
						orientationRetValue.put("alpha", X_lateral);
						orientationRetValue.put("beta", Y_longitudinal);
						orientationRetValue.put("gamma", Z_vertical);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mOrientationCallBack.success(orientationRetValue, false);
					break;
					
					default:
					break;
				}
		}
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}
	};

	@Override
	protected void onClean() {
		// Drops the context and unregisters every sensor from the shared listener.
		mContext = null;
		if (sensorManager != null) {
			sensorManager.unregisterListener(listener);
		}
		sensorManager = null;
		gravity = null;
	}
	
}
