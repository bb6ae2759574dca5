/*
 * Runs as a foreground service that watches the proximity sensor (or the light sensor when there
 * is none) and the accelerometer, and shows the application's freeze overlay when the user covers
 * the sensor or flips the device a set number of times in quick succession. onCreate creates the
 * shared overlay, registers a broadcast receiver and enables the sensors. Each sensor event goes
 * through onSensorChanged to one of two processing methods, which keep timing and count state in
 * fields between events. Broadcasts turn each sensor on or off, and screen on or off toggles both.
 * While the overlay is visible, events are ignored and the enable methods do nothing.
 */
package com.galnora.freezelite;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class FreezeService extends Service implements SensorEventListener {
	@SuppressWarnings("unused")
    private static final String TAG = "FreezeService";
    
    public static final String INTENT_FREEZE_ON_FLIP_ON      = "com.galnora.freeze.FREEZE_ON_FLIP_ON";
    public static final String INTENT_FREEZE_ON_FLIP_OFF     = "com.galnora.freeze.FREEZE_ON_FLIP_OFF";
    public static final String INTENT_FREEZE_ON_TOUCH_ON     = "com.galnora.freeze.FREEZE_ON_TOUCH_ON";
    public static final String INTENT_FREEZE_ON_TOUCH_OFF    = "com.galnora.freeze.FREEZE_ON_TOUCH_OFF";
    public static final String INTENT_FREEZE_ON_PROXIMITY_ON = "com.galnora.freeze.FREEZE_ON_PROXIMITY_ON";
    public static final String INTENT_FREEZE_ON_PROXIMITY_OFF= "com.galnora.freeze.FREEZE_ON_PROXIMITY_OFF";
    public static final String INTENT_FREEZE_ON_GESTURE_ON   = "com.galnora.freeze.FREEZE_ON_GESTURE_ON";
    public static final String INTENT_FREEZE_ON_GESTURE_OFF  = "com.galnora.freeze.FREEZE_ON_GESTURE_OFF";
    
	public FreezeApplication mFreezeApplication = null;

    private SensorManager       mSensorManager      = null;
    private FingerprintManager  mFingerprintManager = null;
    
	private Sensor mProximitySensor = null;

	private Sensor mAccelerometerSensor = null;

	private FreezeServiceReceiver mFreezeServiceReceiver = null;
	private IntentFilter mFreezeServiceFilter = null;
	
	/**
	 * Longest gap in milliseconds between two cover readings for them to belong to the same
	 * sequence; a longer gap restarts the count at 1.
	 */
	private final int mProximityFrequency = 500;

	private long  mLastProximityTime = 0;
	private long  mCurrentProximityTime = 0;
	private int   mProximityCount = 0;
	
	/**
	 * Light fallback state: the last reading that counted, and the half-width of the band around
	 * it within which later readings are ignored.
	 */
	private float mLastLightValue = 0;
	private float mLastLightOffset = 0;

	/**
	 * Time of the last processed accelerometer event, used to drop events that arrive within 100
	 * ms of it.
	 */
	private long  mAccelerometerCurrentTime = 0;
	private long  mAccelerometerLastTime = 0;

	/**
	 * Flip detection state: the times of the current and previous flip, the flips counted in the
	 * current sequence, and the Z-axis readings compared for a sign change.
	 */
	private long  mAccelerometerFlipCurrentTime = 0;
	private long  mAccelerometerFlipLastTime = 0;
	private int   mAccelerometerFlipCount = 0;
	private float mAccelerometerFlipCurrentState = 0;
	private float mAccelerometerFlipLastState = 0;
	private static final float mAccelerometerFlipForce = 6.0f; // m/s^2
	
	/**
	 * Longest gap in milliseconds between flips for them to add to the same count.
	 */
	private static final int mAccelerometerFlipFrequency = 500;
	
	private static final int mXAxis = 0;
	private static final int mYAxis = 1;
	private static final int mZAxis = 2;
	    
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
    
	@Override 
	public void onCreate() {
		super.onCreate();
		
		// The overlay must exist before enableProximitySensor and enableAccelerometerSensor run,
		// because both call isVisible on it; the accessibility service also reads it from the
		// application.
		mFreezeApplication = (FreezeApplication)getApplication();
		mFreezeApplication.mFreezeOverlay = new FreezeOverlay();
		
		mFreezeServiceReceiver = new FreezeServiceReceiver(); 
		mFreezeServiceFilter = new IntentFilter();
        mFreezeServiceFilter.addAction(Intent.ACTION_SEARCH_LONG_PRESS);
        mFreezeServiceFilter.addAction(Intent.ACTION_SCREEN_ON);
        mFreezeServiceFilter.addAction(Intent.ACTION_SCREEN_OFF);
		mFreezeServiceFilter.addAction(INTENT_FREEZE_ON_FLIP_ON);
		mFreezeServiceFilter.addAction(INTENT_FREEZE_ON_FLIP_OFF);
		mFreezeServiceFilter.addAction(INTENT_FREEZE_ON_TOUCH_ON);
		mFreezeServiceFilter.addAction(INTENT_FREEZE_ON_TOUCH_OFF);
		mFreezeServiceFilter.addAction(INTENT_FREEZE_ON_PROXIMITY_ON);
		mFreezeServiceFilter.addAction(INTENT_FREEZE_ON_PROXIMITY_OFF);
		mFreezeServiceFilter.addAction(INTENT_FREEZE_ON_GESTURE_ON);
		mFreezeServiceFilter.addAction(INTENT_FREEZE_ON_GESTURE_OFF);
		// Besides the service's own on and off actions, screen on and screen off broadcasts arrive
		// here and drive sensor registration.
		registerReceiver(mFreezeServiceReceiver, mFreezeServiceFilter);
		
		mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		
        // Without a proximity sensor, the light sensor is kept in the same field, so the enable,
        // disable and event code treat it the same way; if neither sensor exists, the field stays
        // null and proximity detection stays off.
        mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if(mProximitySensor == null){
            Log.d(TAG, "TYPE_PROXIMITY not found.  Attempting TYPE_LIGHT.");
            mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if(mProximitySensor == null) {
                Log.d(TAG, "TYPE_LIGHT not found.");
            }
        }
        
        mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if(mAccelerometerSensor == null) {
            Log.d(TAG, "TYPE_ACCELEROMETER not found.");
        }
        
        enableProximitySensor();
        enableAccelerometerSensor();
	}
		
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
        Intent intentSettings = new Intent(this, FreezeSettingsActivity.class);
        // Tapping the notification opens the settings activity; startForeground keeps the service
        // in the foreground with this notification under id 1974.
        PendingIntent pendingSettingsIntent = PendingIntent.getActivity(this, 0, intentSettings, 0);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.drawable.freeze_sb);
        notificationBuilder.setContentTitle(this.getText(R.string.app_name));
        notificationBuilder.setContentText(getText(R.string.title_notification));
        notificationBuilder.setTicker(this.getText(R.string.title_notification));
        notificationBuilder.setContentIntent(pendingSettingsIntent);
        
        startForeground(1974, notificationBuilder.build());
        
		return START_STICKY; // The service is started to run explicitly. It's running until it stops itself.
	}

	@Override
	public void onDestroy() {
		stopForeground(true);
		
		super.onDestroy();
		
		// The sensors and the receiver are unregistered before the fields below are nulled, so no
		// later callback reaches the cleared references.
		disableProximitySensor();
		disableAccelerometerSensor();
		
        mAccelerometerSensor = null;
        mProximitySensor = null;
        mFingerprintManager = null;
        mSensorManager = null;

        unregisterReceiver(mFreezeServiceReceiver); 
        mFreezeServiceFilter = null;
        mFreezeServiceReceiver = null;
        
        // After this, the accessibility service sees a null overlay; onSensorChanged creates a new
        // one if events still arrive.
        mFreezeApplication.mFreezeOverlay = null;  
        mFreezeApplication = null;
	}
  
	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		
    	// Recreates the overlay if it was cleared, because both the visibility check below and the
    	// processing methods call it.
    	if (mFreezeApplication.mFreezeOverlay == null) {
    		mFreezeApplication.mFreezeOverlay = new FreezeOverlay();
    	}
    	
		if (!mFreezeApplication.mFreezeOverlay.isVisible()) {
			switch (sensorEvent.sensor.getType()) {
				case Sensor.TYPE_LIGHT:
		        case Sensor.TYPE_PROXIMITY:
		        	proximityProcessing(sensorEvent);
		        	break;
		        	
				case Sensor.TYPE_ACCELEROMETER:
					accelerometerProcessing(sensorEvent);
		        	break;
			}
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	public void enableProximitySensor() {
		// Registers only while no overlay is shown, the application permits freezing and the
		// proximity setting is above 1; unregistering first leaves a single registration at the
		// normal delay however often this runs.
		if (!mFreezeApplication.mFreezeOverlay.isVisible() && mFreezeApplication.isFreezePermitted()) {
			if (mFreezeApplication.getFreezeOnProximity() > 1) { // On
				if (mProximitySensor != null) {
				    mSensorManager.unregisterListener(this, mProximitySensor);
					mSensorManager.registerListener(this, mProximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
				}
			}
		}
	}
	
	public void disableProximitySensor() {
		if (mProximitySensor != null) {
			mSensorManager.unregisterListener(this, mProximitySensor);
		}
	}
	
	public void enableAccelerometerSensor() {		
		// Same conditions as the proximity case, using the flip setting.
		if (!mFreezeApplication.mFreezeOverlay.isVisible() && mFreezeApplication.isFreezePermitted()) {			
			if (mFreezeApplication.getFreezeOnFlip() > 1) { // On
				if (mAccelerometerSensor != null) {
				    mSensorManager.unregisterListener(this, mAccelerometerSensor);
					mSensorManager.registerListener(this, mAccelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
				}
			}
		}
	}
	
	public void disableAccelerometerSensor() {
		if (mAccelerometerSensor != null) {
			mSensorManager.unregisterListener(this, mAccelerometerSensor);
		}
	}
		        
	private void proximityProcessing(SensorEvent sensorEvent) {
		switch (sensorEvent.sensor.getType()) {
			case Sensor.TYPE_LIGHT:
		        // A light reading counts as a cover only when it leaves the band around the last
		        // counted value, whether darker or brighter, and it then becomes the new centre
		        // with a half-width of half its value. Example: last 100 gives a band of 50 to
		        // 150, so a reading of 40 counts and moves the band to 20 to 60. The band starts
		        // at zero width, so the first nonzero reading counts.
		        if ((sensorEvent.values[0] < (mLastLightValue - mLastLightOffset)) || (sensorEvent.values[0] > (mLastLightValue + mLastLightOffset))) {
					mLastLightValue = sensorEvent.values[0];
					mLastLightOffset = mLastLightValue * 0.5f;
		        } else {
		        	return;
		        }
				break;
				
	        case Sensor.TYPE_PROXIMITY:
	        	// Only readings closer than the maximum range count as a cover
	        	if (sensorEvent.values[0] < sensorEvent.sensor.getMaximumRange()) {		        	
		        	} else {
		        		return;
		        	}
	        	break;
	        	
	        default:
	        	break;
		}
				
		// A reading that starts a sequence never shows the overlay. Example with a level of 3:
		// readings at 0, 300 and 700 ms give counts 1, 2 and 3 and show the overlay, while a
		// reading 600 ms after the previous one sets the count back to 1.
		mCurrentProximityTime = System.currentTimeMillis();
		if (mProximityCount == 0) {
			mProximityCount++;	
		} else {
			if ((mCurrentProximityTime - mLastProximityTime) <=  mProximityFrequency) {
				mProximityCount++;
				if (mProximityCount >= mFreezeApplication.getFreezeOnProximityLevel()) { 
				    	Log.d("FAS", "FreezeService: freezeApplication.getFreezeButtons(): " + mFreezeApplication.getFreezeButtons());
			    		mFreezeApplication.mFreezeOverlay.show(getApplicationContext());
				}
			} else {
				mProximityCount = 1;
			}
		}
		
		// The time is stored on every counted reading, so the window is measured between
		// consecutive readings, not from the first one.
		mLastProximityTime = mCurrentProximityTime;
	}

	private void accelerometerProcessing(SensorEvent sensorEvent) {
		// Events within 100 ms of the last processed one are skipped, which limits processing
		// whatever delay the sensor is registered with.
		final int cAccelerometerFrequency = 100;
		
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
        	mAccelerometerCurrentTime = System.currentTimeMillis();
            if ((mAccelerometerCurrentTime - mAccelerometerLastTime) > cAccelerometerFrequency) {
            	mAccelerometerLastTime = mAccelerometerCurrentTime;
            	
		        		// A flip is a sign change of the Z-axis reading where the new value
		        		// exceeds 6 m/s^2 in magnitude, such as about +9.8 lying face up to about
		        		// -9.8 face down. The stored state changes only on the first nonzero
		        		// reading or on a flip, so weak readings in between do not count.
		        		mAccelerometerFlipCurrentState = sensorEvent.values[mZAxis];
		        		if (mAccelerometerFlipLastState == 0) {
							mAccelerometerFlipLastState = mAccelerometerFlipCurrentState;
						} else if ((mAccelerometerFlipCurrentState * mAccelerometerFlipLastState < 0) && (Math.abs(mAccelerometerFlipCurrentState) > mAccelerometerFlipForce)) {
							mAccelerometerFlipLastState = mAccelerometerFlipCurrentState;
							mAccelerometerFlipCurrentTime = System.currentTimeMillis();
							// The first flip, or the first one after a trigger, has no previous
							// time, so its gap is 0 and it always adds to the count.
							if (mAccelerometerFlipLastTime == 0) {
								mAccelerometerFlipLastTime = mAccelerometerFlipCurrentTime;
							}
							long time = mAccelerometerFlipCurrentTime - mAccelerometerFlipLastTime;
							mAccelerometerFlipLastTime = mAccelerometerFlipCurrentTime;
						
							// Example with a level of 2: two flips 400 ms apart give counts 1 and
							// 2 and show the overlay, then count and time reset so the next flip
							// starts a new sequence; a gap over 500 ms restarts the count at 1.
							if (time > mAccelerometerFlipFrequency) { // Time between last flip greater than mAccelerometerFlipFrequency 
								mAccelerometerFlipCount = 1;
							} else {
								mAccelerometerFlipCount++;
								if (mAccelerometerFlipCount >= mFreezeApplication.getFreezeOnFlipLevel()) { 
									mFreezeApplication.mFreezeOverlay.show(this.getApplicationContext());
									mAccelerometerFlipCount = 0;
									mAccelerometerFlipLastTime = 0;
								}
							}
						}
            }
        }
	}

    /**
     * The flip and proximity actions enable or disable their own sensor; screen on enables both,
     * subject to the checks in the enable methods, and screen off disables both. Each action is
     * compared ignoring case.
     */
    private class FreezeServiceReceiver extends BroadcastReceiver {
        @Override 
        public void onReceive(Context context, Intent intent) { 
        	if(INTENT_FREEZE_ON_FLIP_ON.equalsIgnoreCase(intent.getAction())) {
        		enableAccelerometerSensor();
        	}
        	
        	if(INTENT_FREEZE_ON_FLIP_OFF.equalsIgnoreCase(intent.getAction())) {
            	disableAccelerometerSensor();
        	}
        	
        	if(INTENT_FREEZE_ON_TOUCH_ON.equalsIgnoreCase(intent.getAction())) {
        	}
        	
        	if(INTENT_FREEZE_ON_TOUCH_OFF.equalsIgnoreCase(intent.getAction())) {
        	}

        	if(INTENT_FREEZE_ON_PROXIMITY_ON.equalsIgnoreCase(intent.getAction())) {
        		enableProximitySensor();
        	}
        	
        	if(INTENT_FREEZE_ON_PROXIMITY_OFF.equalsIgnoreCase(intent.getAction())) {
        		disableProximitySensor();
        	}
        	
        	if(INTENT_FREEZE_ON_GESTURE_ON.equalsIgnoreCase(intent.getAction())) {        		
        	}
        	
        	if(INTENT_FREEZE_ON_GESTURE_OFF.equalsIgnoreCase(intent.getAction())) {        		
        	}
        
        	if(Intent.ACTION_SEARCH_LONG_PRESS.equalsIgnoreCase(intent.getAction())) {            	
        		
        	}  
        	
        	if(Intent.ACTION_SCREEN_ON.equalsIgnoreCase(intent.getAction())) {            	
        		enableProximitySensor();
        		enableAccelerometerSensor();
        	}  
        	
        	if(Intent.ACTION_SCREEN_OFF.equalsIgnoreCase(intent.getAction())) {            	
        		disableProximitySensor();
        		disableAccelerometerSensor();
        		
        	}             	
        } 
	}
}
