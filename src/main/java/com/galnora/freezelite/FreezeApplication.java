/*
 * Keeps the app-wide settings in one private SharedPreferences file and decides from them whether
 * freezing may run, telling the sensor side through broadcasts. Getters read stored values with
 * fixed defaults. Setters only stage changes in one shared editor, so nothing is written, or seen
 * by the getters, until savePreferences commits it. isFreezePermitted combines several int
 * settings, the overlay state and the draw-over-apps permission. manageSensors turns its answer
 * into flip and proximity on/off broadcasts, sending each only when it differs from the last one
 * sent.
 */
package com.galnora.freezelite;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;

public class FreezeApplication extends Application {

    private static final String TAG = "FreezeApplication";

    public static enum WizardPage {
        PAGE1, PAGE2, PAGE3, PAGE4, PAGE5, PAGE6
    };

    /**
     * Both fields are assigned in onCreate, and every getter and setter dereferences them, so none
     * of those may run before it.
     */
    private SharedPreferences mSharedPrefs;
    /**
     * One editor serves all setters, so changes made from different places pile up until the next
     * savePreferences commits them together.
     */
    private SharedPreferences.Editor mSharedPrefsEditor;

    public boolean getFreezeDemoComplete() {
        return mSharedPrefs.getBoolean("freezeDemoComplete", false);
    }

    public void setFreezeDemoComplete(boolean value) {
        mSharedPrefsEditor.putBoolean("freezeDemoComplete", value);
    }

    public int getEnableNow() {
        return mSharedPrefs.getInt("buttonEnableNow", 1);
    }

    public void setEnableNow(int value) {
        mSharedPrefsEditor.putInt("buttonEnableNow", value);
    }

    public int getEnableOnReboot() {
        return mSharedPrefs.getInt("buttonEnableOnReboot", 1);
    }

    public void setEnableOnReboot(int value) {
        mSharedPrefsEditor.putInt("buttonEnableOnReboot", value);
    }

    public int getFreezeOnFlip() {
        // Like the other button ints tested in this class, a value above 1 counts as on, so the
        // default 1 starts off; for example, 2 makes manageSensors send the flip-on broadcast
        // while freezing is permitted.
        return mSharedPrefs.getInt("buttonFreezeOnFlip", 1);
    }

    public void setFreezeOnFlip(int value) {
        mSharedPrefsEditor.putInt("buttonFreezeOnFlip", value);
    }

    public int getFreezeOnFlipLevel() {
        return mSharedPrefs.getInt("buttonFreezeOnFlipLevel", 2);
    }

    public void setFreezeOnFlipLevel(int value) {
        mSharedPrefsEditor.putInt("buttonFreezeOnFlipLevel", value);
    }

    public int getFreezeRotation() {
        return mSharedPrefs.getInt("buttonFreezeRotation", 1);
    }

    public void setFreezeRotation(int value) {
        mSharedPrefsEditor.putInt("buttonFreezeRotation", value);
    }

    public int getFreezeVolume() {
        return mSharedPrefs.getInt("buttonFreezeVolume", 1);
    }

    public void setFreezeVolume(int value) {
        mSharedPrefsEditor.putInt("buttonFreezeVolume", value);
    }

    public int getFreezeOnTouch() {
        return mSharedPrefs.getInt("buttonFreezeOnTouch", 1);
    }

    public void setFreezeOnTouch(int value) {
        mSharedPrefsEditor.putInt("buttonFreezeOnTouch", value);
    }

    public int getFreezeOnTouchLevel() {
        return mSharedPrefs.getInt("buttonFreezeOnTouchLevel", 3);
    }

    public void setFreezeOnTouchLevel(int value) {
        mSharedPrefsEditor.putInt("buttonFreezeOnTouchLevel", value);
    }

    public int getFreezeButtons() {
        return mSharedPrefs.getInt("buttonFreezeButtons", 1);
    }

    public void setFreezeButtons(int value) {
        mSharedPrefsEditor.putInt("buttonFreezeButtons", value);
    }

    public int getKeepScreenOn() {
        return mSharedPrefs.getInt("buttonKeepScreenOn", 1);
    }

    public void setKeepScreenOn(int value) {
        mSharedPrefsEditor.putInt("buttonKeepScreenOn", value);
    }

    public int getFreezeOnProximity() {
        return mSharedPrefs.getInt("buttonFreezeOnProximity", 1);
    }

    public void setFreezeOnProximity(int value) {
        mSharedPrefsEditor.putInt("buttonFreezeOnProximity", value);
    }

    public int getFreezeOnProximityLevel() {
        return mSharedPrefs.getInt("buttonFreezeOnProximityLevel", 2);
    }

    public void setFreezeOnProximityLevel(int value) {
        mSharedPrefsEditor.putInt("buttonFreezeOnProximityLevel", value);
    }

    public int getTimeoutEnable() {
        return mSharedPrefs.getInt("buttonTimeoutEnable", 1);
    }

    public void setTimeoutEnable(int value) {
        mSharedPrefsEditor.putInt("buttonTimeoutEnable", value);
    }

    public String getTimeoutEnableLevel() {
        // Unlike the other levels, this one is stored as a string with default "5", so it must be
        // written through setTimeoutEnableLevel and read as a string.
        return mSharedPrefs.getString("buttonTimeoutEnableLevel", "5");
    }

    public void setTimeoutEnableLevel(String value) {
        mSharedPrefsEditor.putString("buttonTimeoutEnableLevel", value);
    }

    public int getTimeoutSwipeEnable() {
        return mSharedPrefs.getInt("buttonTimeoutSwipeEnable", 1);
    }

    public void setTimeoutSwipeEnable(int value) {
        mSharedPrefsEditor.putInt("buttonTimeoutSwipeEnable", value);
    }

    public int getFreezeOnGesture() {
        return mSharedPrefs.getInt("buttonFreezeOnGesture", 1);
    }

    public void setFreezeOnGesture(int value) {
        mSharedPrefsEditor.putInt("buttonFreezeOnGesture", value);
    }

    public int getFreezeGestureStrokeCount() {
        return mSharedPrefs.getInt("freezeGestureStrokeCount", 1);
    }

    public void setFreezeGestureStrokeCount(int value) {
        mSharedPrefsEditor.putInt("freezeGestureStrokeCount", value);
    }

    /**
     * Timeout values from 2 up to 6 count on their own in isFreezePermitted; at 7 or above,
     * timeout counts only when swipe is also above 1.
     */
    public final int FREEZE_TIMEOUT_INFINITY = 7;
    /**
     * Fallback length in milliseconds, used by vibratePhone when its argument is zero or negative.
     */
    private long vibrationDuration = 50;

    @Override
    public void onCreate() {
        super.onCreate();

        mSharedPrefs = getSharedPreferences("com.galnora.freezelite", Context.MODE_PRIVATE);
        mSharedPrefsEditor = mSharedPrefs.edit();
    }

    /**
     * Does nothing on devices without a vibrator; for example, vibratePhone(0) or vibratePhone(-1)
     * vibrates for 50 ms, while vibratePhone(200) vibrates for 200 ms.
     */
    public void vibratePhone(long vibrationDuration) {
        Vibrator v = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        if( v.hasVibrator() ) {
            if( vibrationDuration > 0 ) {
                v.vibrate(vibrationDuration);
            } else {
                v.vibrate(this.vibrationDuration);
            }
        }
    }

    /* -------------------------
     * Freeze Sensor Management thru Broadcasts
     */

    public String mFreezeTopPackageNameOnFreeze = null;
    /**
     * These remember the last action broadcast for each sensor; because they start as empty
     * strings, the first manageSensors call sends one broadcast for each sensor.
     */
    private String mLastProximityIntent = "";
    private String mLastFlipIntent = "";

    /**
     * A null overlay counts as not visible, so freezing can be permitted before any overlay
     * exists.
     */
    public FreezeOverlay mFreezeOverlay = null;
    /**
     * While true, isFreezePermitted returns false, which makes manageSensors send both off
     * broadcasts.
     */
    public boolean mFreezeSettingsGestureViewVisible = false;

    /**
     * True only when no overlay is visible, flip or proximity is on, touch, gesture or a
     * qualifying timeout is on, the gesture settings view is hidden, and overlays may be drawn (no
     * check below API 23). Example: flip 2, proximity 1, touch 1, gesture 1, timeout 7, swipe 1
     * gives 7<7 false and 1>1 false, so false; raising swipe to 2 makes it true.
     */
    public boolean isFreezePermitted() {
        return (mFreezeOverlay == null || !mFreezeOverlay.isVisible()) &&
                ( ( getFreezeOnFlip() > 1 || getFreezeOnProximity() > 1 )
                        && ( getFreezeOnTouch() > 1 || getFreezeOnGesture() > 1
                        || (getTimeoutEnable() > 1 && (getTimeoutEnable() < FREEZE_TIMEOUT_INFINITY ||
                        getTimeoutSwipeEnable() > 1)) ) )
                && !mFreezeSettingsGestureViewVisible
                && (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(getApplicationContext()) );
    }

    /**
     * Because the getters see only committed values, call savePreferences first or staged changes
     * are ignored. Repeated calls with nothing changed send no broadcasts. When freezing is not
     * permitted, both sensors are switched off whatever their own settings say.
     */
    public void manageSensors() {
        if( isFreezePermitted() ) {
            if( getFreezeOnFlip() > 1 ) {
                if (mLastFlipIntent != "com.galnora.freeze.FREEZE_ON_FLIP_ON") {
                    sendBroadcast(new Intent("com.galnora.freeze.FREEZE_ON_FLIP_ON"));
                    mLastFlipIntent = "com.galnora.freeze.FREEZE_ON_FLIP_ON";
                }
            } else {
                if (mLastFlipIntent != "com.galnora.freeze.FREEZE_ON_FLIP_OFF") {
                    sendBroadcast(new Intent("com.galnora.freeze.FREEZE_ON_FLIP_OFF"));
                    mLastFlipIntent = "com.galnora.freeze.FREEZE_ON_FLIP_OFF";
                }
            }
            if( getFreezeOnProximity() > 1 ) {
                if (mLastProximityIntent != "com.galnora.freeze.FREEZE_ON_PROXIMITY_ON") {
                    sendBroadcast(new Intent("com.galnora.freeze.FREEZE_ON_PROXIMITY_ON"));
                    mLastProximityIntent = "com.galnora.freeze.FREEZE_ON_PROXIMITY_ON";
                }
            } else {
                if (mLastProximityIntent != "com.galnora.freeze.FREEZE_ON_PROXIMITY_OFF") {
                    sendBroadcast(new Intent("com.galnora.freeze.FREEZE_ON_PROXIMITY_OFF"));
                    mLastProximityIntent = "com.galnora.freeze.FREEZE_ON_PROXIMITY_OFF";
                }
            }
        } else {
            if (mLastFlipIntent != "com.galnora.freeze.FREEZE_ON_FLIP_OFF") {
                sendBroadcast(new Intent("com.galnora.freeze.FREEZE_ON_FLIP_OFF"));
                mLastFlipIntent = "com.galnora.freeze.FREEZE_ON_FLIP_OFF";
            }

            if (mLastProximityIntent != "com.galnora.freeze.FREEZE_ON_PROXIMITY_OFF") {
                sendBroadcast(new Intent("com.galnora.freeze.FREEZE_ON_PROXIMITY_OFF"));
                mLastProximityIntent = "com.galnora.freeze.FREEZE_ON_PROXIMITY_OFF";
            }
        }
    }

    public void savePreferences() {
        // commit writes every staged change synchronously on the calling thread.
        mSharedPrefsEditor.commit();
    }
}
