/*
 * Drives the freeze feature end to end under Robolectric: each test stages settings on
 * FreezeApplication, saves them, starts FreezeService, then feeds it shadow sensor events or
 * broadcasts and checks the overlay window, sensor listener registrations, system settings and
 * started components. setUp registers an accelerometer and a proximity sensor with range 5 and
 * stages touch unfreezing on. store and freeze then save proximity freezing, so a test calls its
 * own setters first, then freeze, store or savePreferences, and only then startService. Events and
 * broadcasts are handled on the main looper, so each is followed by an idle before anything is
 * asserted.
 */
package com.galnora.freezelite;

import static org.junit.Assert.*;
import static com.galnora.freezelite.FreezeWindows.draw;
import static com.galnora.freezelite.FreezeWindows.window;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** Jobs 11 to 17 and 21 to 23: the freeze service, its overlay and the app's other entry points. */
@RunWith(RobolectricTestRunner.class)
public class FreezeServiceTest {
    /**
     * The application shared with the service; its setters stage values and savePreferences stores
     * them, so every test sets before it saves and saves before the service starts.
     */
    private FreezeApplication app;
    /**
     * Shadow of the system sensor manager: it holds the fake sensors the service finds and records
     * which listeners are registered, which hasListener checks.
     */
    private ShadowSensorManager sensors;
    /**
     * Registered with a maximum range of 5, so a reading of 0 is a cover and a reading of 5 is
     * not.
     */
    private Sensor proximity;
    /**
     * Flip detection reads its z value: 9.8 is face up and -9.8 face down in these tests.
     */
    private Sensor accelerometer;
    /**
     * Set by startService; hasListener checks need this same instance, since it is the one that
     * registered.
     */
    private FreezeService service;

    @Before
    public void setUp() {
        app = (FreezeApplication) RuntimeEnvironment.getApplication();
        // Overlay permission is granted by default; the boot and permission tests turn it off to
        // see that nothing starts and freezing is refused without it.
        ShadowSettings.setCanDrawOverlays(true);
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        proximity = addSensor(Sensor.TYPE_PROXIMITY, 5f);
        // Proximity's range of 5 is what makes 0 a cover and 5 not.
        app.setFreezeOnTouch(2); // staged: a test may turn it off before it is saved
    }

    private Sensor addSensor(int type, float maximumRange) {
        // The range must be set on the shadow before the sensor is registered, so the service sees
        // it when it looks sensors up.
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensor).setMaximumRange(maximumRange);
        sensors.addSensor(sensor);
        return sensor;
    }

    /** Saves proximity on at the given level, and touch unfreezing by 3 taps unless a test turned it off. */
    private void store(int proximityLevel) {
        // Overwrites any proximity or touch level a test set earlier, but leaves touch on or off
        // as staged, so a test that first calls setFreezeOnTouch(1) keeps touch unfreezing off.
        app.setFreezeOnProximity(2);
        app.setFreezeOnProximityLevel(proximityLevel);
        app.setFreezeOnTouchLevel(3);
        app.savePreferences();
    }

    private void startService() {
        // Creates the service and delivers one start command with flags 0 and start id 1, as the
        // system would after a start request, so its listeners and receivers are live.
        service = Robolectric.buildService(FreezeService.class).create().startCommand(0, 1).get();
    }

    private void send(Sensor sensor, float... values) {
        // Stamps the event with the current elapsed-realtime clock and delivers it only to
        // listeners of that sensor; the idle then runs what the service posted, so the checks that
        // follow see its result.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values)
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build(), sensor);
        ShadowLooper.idleMainLooper();
    }

    private boolean frozen() {
        // Frozen means the application's overlay reports itself visible; tests that unfreeze also
        // check that the window itself is gone.
        return app.mFreezeOverlay.isVisible();
    }

    /** Freezes through the service's own sensor path: two covers at proximity level 2. */
    private View freeze() {
        // The returned view is the root of the overlay window, which callers use for touches, keys
        // and child lookups.
        store(2);
        startService();
        send(proximity, 0f);
        send(proximity, 0f);
        assertTrue(frozen());
        return overlayWindow();
    }

    private static View overlayWindow() {
        // Returns null once no window holds this id, which is how tests prove the overlay was
        // removed.
        return window(R.id.FreezeOverlayRootView);
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are both now, with meta state 0; each call makes one event, so
        // a tap is two events at the same point.
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 10, 10);
        touch(v, MotionEvent.ACTION_UP, 10, 10);
    }

    private static void sleep(long ms) {
        // Pauses the test thread in wall-clock time to space events past the 500 ms burst; an
        // interrupt fails the test rather than cutting the gap short.
        try { Thread.sleep(ms); } catch (InterruptedException e) { throw new AssertionError(e); }
    }

    private static boolean key(View v, int keyCode) {
        // Sends only a key-down and returns whether the view tree consumed it, which tells a
        // swallowed key from one passed on.
        return v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void serviceRunsInForegroundAndBroadcastsTurnSensorsOnAndOff() {
        // Flip freezing with touch unfreezing and proximity left off, so only the accelerometer
        // should gain a listener.
        app.setFreezeOnFlip(2);
        app.setFreezeOnTouch(2);
        app.savePreferences();
        startService();
        // The foreground notification's content intent must open the settings screen.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(FreezeSettingsActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(sensors.hasListener(service, accelerometer));
        assertFalse(sensors.hasListener(service, proximity));

        // Screen off drops the flip listener and screen on restores it; the flip-off broadcast
        // drops it even with the screen on.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertFalse(sensors.hasListener(service, accelerometer));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        assertTrue(sensors.hasListener(service, accelerometer));
        app.sendBroadcast(new Intent(FreezeService.INTENT_FREEZE_ON_FLIP_OFF));
        ShadowLooper.idleMainLooper();
        assertFalse(sensors.hasListener(service, accelerometer));

        // Proximity is saved on before its broadcast, and both on broadcasts go out before one
        // idle, so a single pass must register both listeners.
        app.setFreezeOnProximity(2);
        app.savePreferences();
        app.sendBroadcast(new Intent(FreezeService.INTENT_FREEZE_ON_PROXIMITY_ON));
        app.sendBroadcast(new Intent(FreezeService.INTENT_FREEZE_ON_FLIP_ON));
        ShadowLooper.idleMainLooper();
        assertTrue(sensors.hasListener(service, proximity));
        assertTrue(sensors.hasListener(service, accelerometer));
    }

    @Test
    public void lightSensorStandsInForProximity() {
        // With no proximity sensor the service listens to the light sensor and judges each reading
        // against a band of half to one and a half times the last accepted one.
        sensors.removeSensor(proximity);
        Sensor light = addSensor(Sensor.TYPE_LIGHT, 10000f);
        store(3);
        startService();
        assertTrue(sensors.hasListener(service, light));
        // Trace at level 3: 200 sets the band 100..300, 150 falls inside it, 80 falls below and
        // moves the band to 40..120 without a freeze, and 30 falls below that and freezes.
        send(light, 200f);
        send(light, 150f); // inside the band 100..300 around the last accepted reading: ignored
        send(light, 80f);
        assertFalse(frozen());
        send(light, 30f); // below the band 40..120
        assertTrue(frozen());
    }

    @Test
    public void coversCountOnlyWithinBurstAndRange() {
        // Trace at level 2: the first 0 is cover one, 5 equals the range and is no cover, the 0
        // after the sleep starts a new burst as cover one, and the last 0 is cover two.
        store(2);
        startService();
        send(proximity, 0f);
        send(proximity, 5f); // at the maximum range: not a cover
        sleep(600);
        send(proximity, 0f); // over 500 ms after the last cover: the burst restarts
        assertFalse(frozen());
        send(proximity, 0f);
        assertTrue(frozen());
    }

    @Test
    public void flipsFreezeWithinBurst() {
        // Flip level 2 with touch unfreezing on so freezing is permitted.
        app.setFreezeOnFlip(2);
        app.setFreezeOnFlipLevel(2);
        app.setFreezeOnTouch(2);
        app.savePreferences();
        startService();
        // Trace: 9.8 is the face-up reference, -3 is too weak, -9.8 is flip one, the 9.8 after 600
        // ms restarts the burst as flip one, and the last -9.8 is flip two, which freezes.
        send(accelerometer, 0f, 0f, 9.8f); // face up: the reference
        sleep(150);
        send(accelerometer, 0f, 0f, -3f); // too weak to count as a flip
        sleep(150);
        send(accelerometer, 0f, 0f, -9.8f);
        sleep(600);
        send(accelerometer, 0f, 0f, 9.8f); // over 500 ms later: counted as a new first flip
        assertFalse(frozen());
        sleep(150);
        send(accelerometer, 0f, 0f, -9.8f);
        assertTrue(frozen());
    }

    @Test
    public void overlayHoldsScreenAndSwallowsKeysPerSettings() {
        // Keep screen on and volume swallowing are on; buttons are left off, so the camera key is
        // passed on.
        app.setKeepScreenOn(2);
        app.setFreezeVolume(2);
        View overlay = freeze();
        // The overlay must be a full-screen window of the system error type and keep the screen
        // on.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, params.type);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.height);
        assertTrue(overlay.getKeepScreenOn());
        // While frozen the proximity listener is unregistered; the tap test checks it comes back.
        assertFalse(sensors.hasListener(service, proximity));
        assertTrue(key(overlay, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(key(overlay, KeyEvent.KEYCODE_CAMERA)); // Freeze Buttons is off

        // The root's first child tracks the finger: fully opaque while it is down and transparent
        // once it is lifted.
        View track = ((ViewGroup) overlay.findViewById(R.id.FreezeOverlayRootView)).getChildAt(0);
        touch(overlay, MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(1f, track.getAlpha(), 0f);
        touch(overlay, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(0f, track.getAlpha(), 0f);
    }

    @Test
    public void tapsUnfreezeAndSensorsComeBack() {
        // store set unfreezing to 3 taps: two taps then a 3 s idle leave it frozen, while three in
        // a row unfreeze, remove the window and register proximity again.
        View overlay = freeze();
        tap(overlay);
        tap(overlay);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(frozen());
        tap(overlay);
        tap(overlay);
        tap(overlay);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(frozen());
        assertNull(overlayWindow());
        assertTrue(sensors.hasListener(service, proximity));
    }

    @Test
    public void timeoutCountsDownAndLightTweensBar() {
        // Added before freezing so the service registers it as well; with touch off the timeout is
        // the only way out.
        Sensor light = addSensor(Sensor.TYPE_LIGHT, 10000f);
        app.setFreezeOnTouch(1);
        app.setTimeoutEnable(2);
        // Level "5": after 2 s the bar shows a rating strictly between 0 and 5, and after 6 s in
        // all the overlay is gone.
        app.setTimeoutEnableLevel("5");
        RatingBar bar = (RatingBar) freeze().findViewById(R.id.FreezeOverlayTimeoutBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // A bright reading of 1000 fades the bar to 0.7 alpha within the 2 s idle.
        send(light, 1000f);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0.7f, bar.getAlpha(), 0.001f);
        assertTrue(bar.getRating() > 0f && bar.getRating() < 5f);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertFalse(frozen());
    }

    @Test
    public void timeoutSwipeToZeroUnfreezes() {
        // A 60 s timeout with swipe on makes the bar editable rather than an indicator.
        app.setTimeoutEnable(2);
        app.setTimeoutEnableLevel("60");
        app.setTimeoutSwipeEnable(2);
        app.setFreezeOnTouch(1);
        View overlay = freeze();
        RatingBar bar = (RatingBar) overlay.findViewById(R.id.FreezeOverlayTimeoutBar);
        assertFalse(bar.isIndicator());
        // A press and release at the bar's left edge sets it to zero, which unfreezes long before
        // the timeout runs out.
        touch(bar, MotionEvent.ACTION_DOWN, 0, 1);
        touch(bar, MotionEvent.ACTION_UP, 0, 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // far less than the 60 s timeout
        assertFalse(frozen());
    }

    private static Gesture gesture(float... xy) {
        // Each group of four floats is one stroke from (x0, y0) to (x1, y1), sampled at 11 evenly
        // spaced points 10 ms apart; for 20, 20, 220, 60 the steps are 20 in x and 4 in y, giving
        // (20, 20), (40, 24) up to (220, 60) at 100 ms.
        Gesture gesture = new Gesture();
        for (int s = 0; s < xy.length; s += 4) {
            ArrayList<GesturePoint> points = new ArrayList<>();
            for (int i = 0; i <= 10; i++) {
                points.add(new GesturePoint(xy[s] + (xy[s + 2] - xy[s]) * i / 10f,
                        xy[s + 1] + (xy[s + 3] - xy[s + 1]) * i / 10f, i * 10L));
            }
            gesture.addStroke(new GestureStroke(points));
        }
        return gesture;
    }

    @Test
    public void storedGestureUnfreezesAndFailedTriesShowHint() {
        // One single-stroke gesture under the name "unfreeze", saved in the same private file the
        // settings screen records to.
        GestureLibrary library = GestureLibraries.fromPrivateFile(app, "freezelite_gestures");
        library.addGesture("unfreeze", gesture(20, 20, 220, 60));
        library.save();
        app.setFreezeOnGesture(2);
        app.setFreezeOnTouch(1);
        app.setFreezeGestureStrokeCount(1);
        View overlay = freeze();
        GestureOverlayView view = (GestureOverlayView) overlay.findViewById(R.id.FreezeOverlayRootView);
        View hint = overlay.findViewById(R.id.FreezeOverlayGestureEscapeTitle);
        // Two strokes never match the stored one-stroke gesture: nine failed tries leave the hint
        // hidden, and the tenth fades it in.
        Gesture twoStrokes = gesture(20, 20, 220, 60, 20, 60, 220, 20);
        for (int i = 0; i < 9; i++) app.mFreezeOverlay.onGesturePerformed(view, twoStrokes);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0f, hint.getAlpha(), 0f);
        app.mFreezeOverlay.onGesturePerformed(view, twoStrokes);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1f, hint.getAlpha(), 0f);
        // Screen off unfreezes; the service keeps running, so two covers freeze again and drawing
        // the stored stroke on the overlay unfreezes.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertFalse(frozen());

        send(proximity, 0f);
        send(proximity, 0f);
        assertTrue(frozen());
        draw(overlayWindow(), 20, 20, 220, 60);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(frozen());
    }

    @Test
    public void rotationPinnedWhileFrozenAndRestoredAfter() {
        android.content.ContentResolver resolver = app.getContentResolver();
        // Both rotation keys start at 1; freezing pins both to 0 and unfreezing by three taps
        // writes the 1s back.
        Settings.System.putInt(resolver, Settings.System.USER_ROTATION, 1);
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
        app.setFreezeRotation(2);
        View overlay = freeze();
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.USER_ROTATION, -1));
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, -1));
        tap(overlay);
        tap(overlay);
        tap(overlay);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.USER_ROTATION, -1));
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, -1));
    }

    @Test
    public void accessibilityBlocksNavigationKeysOnlyWhileFrozen() {
        // Created but not started; it still answers key events from the saved settings and the
        // freeze state.
        FreezeServiceAccessibility accessibility = Robolectric.buildService(FreezeServiceAccessibility.class).create().get();
        app.setFreezeButtons(2);
        KeyEvent home = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME);
        store(2);
        startService();
        // Before the freeze HOME passes; while frozen the four navigation keys are consumed and
        // volume is not; once buttons are saved off, HOME passes even though still frozen.
        assertFalse(accessibility.onKeyEvent(home));
        send(proximity, 0f);
        send(proximity, 0f);
        for (int code : new int[] {KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_APP_SWITCH}) {
            assertTrue(accessibility.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code)));
        }
        assertFalse(accessibility.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        app.setFreezeButtons(1);
        app.savePreferences();
        assertFalse(accessibility.onKeyEvent(home));
    }

    @Test
    public void bootStartsServiceOnlyWhenEnabledAndPermitted() {
        // Three boot broadcasts: with reboot start off nothing starts, with it on but no overlay
        // permission nothing starts, and with both the service starts.
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        app.sendBroadcast(boot);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());
        app.setEnableOnReboot(2);
        app.savePreferences();
        ShadowSettings.setCanDrawOverlays(false);
        app.sendBroadcast(boot);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());
        ShadowSettings.setCanDrawOverlays(true);
        app.sendBroadcast(boot);
        ShadowLooper.idleMainLooper();
        assertEquals(FreezeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Starts a guide service as a sender of the action does: its own action resolves to it, exported.
     * A guide window from a service has no activity token, so it must be a system window type.
     */
    private <T extends android.app.Service> T guide(Class<T> type, String action) {
        Intent intent = new Intent(action);
        android.content.pm.ResolveInfo found = app.getPackageManager().resolveService(intent, 0);
        T service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        // For the unrelated action nothing resolves, yet the service is still started with it, so
        // the caller can check that no guide window opens.
        if (action.equals("other")) {
            assertNull(found);
        } else {
            assertEquals(type.getName(), found.serviceInfo.name);
            assertTrue(found.serviceInfo.exported);
            assertTrue(((WindowManager.LayoutParams) window(R.id.FreezeSettingsTurnOnIntro).getLayoutParams()).type
                    >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW);
        }
        return service;
    }

    @Test
    public void accessibilityGuideService() {
        // With the guide action, Got It opens accessibility settings and the launcher stops
        // itself; the window is gone after an idle, and a second guide closed by back stops it too
        // without opening any screen.
        guide(FreezeServiceViewLauncher.class, "other");
        assertNull(window(R.id.FreezeSettingsTurnOnIntro));
        FreezeServiceViewLauncher launcher = guide(FreezeServiceViewLauncher.class, FreezeServiceViewLauncher.INTENT_SHOW_ACCESSIBILITY_GUIDE);
        window(R.id.FreezeSettingsTurnOnIntro).findViewById(R.id.FreezeSettingsTurnOnButtonGotIt).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(shadowOf(launcher).isStoppedBySelf());
        ShadowLooper.idleMainLooper();
        assertNull(window(R.id.FreezeSettingsTurnOnIntro));

        launcher = guide(FreezeServiceViewLauncher.class, FreezeServiceViewLauncher.INTENT_SHOW_ACCESSIBILITY_GUIDE);
        View view = window(R.id.FreezeSettingsTurnOnIntro);
        assertTrue(key(view, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertNull(window(R.id.FreezeSettingsTurnOnIntro));
        assertTrue(shadowOf(launcher).isStoppedBySelf());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void drawOverlayGuideService() {
        // Here back opens the overlay permission screen and stops the launcher, while Got It on a
        // second guide stops it without opening a screen.
        guide(FreezeDrawOverlayLauncher.class, "other");
        assertNull(window(R.id.FreezeSettingsTurnOnIntro));
        FreezeDrawOverlayLauncher launcher = guide(FreezeDrawOverlayLauncher.class, FreezeDrawOverlayLauncher.INTENT_DRAW_OVERLAY_GUIDE);
        assertTrue(key(window(R.id.FreezeSettingsTurnOnIntro), KeyEvent.KEYCODE_BACK));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(shadowOf(launcher).isStoppedBySelf());

        launcher = guide(FreezeDrawOverlayLauncher.class, FreezeDrawOverlayLauncher.INTENT_DRAW_OVERLAY_GUIDE);
        ShadowLooper.idleMainLooper();
        window(R.id.FreezeSettingsTurnOnIntro).findViewById(R.id.FreezeSettingsTurnOnButtonGotIt).performClick();
        assertTrue(shadowOf(launcher).isStoppedBySelf());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void freezePermittedRules() {
        // Each step is saved before the check; the last two change only the overlay permission and
        // the gesture pad flag, which are read without a save.
        app.setFreezeOnTouch(1);
        app.savePreferences();
        assertFalse(app.isFreezePermitted()); // nothing on
        app.setFreezeOnFlip(2);
        app.savePreferences();
        assertFalse(app.isFreezePermitted()); // no way to unfreeze
        app.setTimeoutEnable(7);
        app.savePreferences();
        assertFalse(app.isFreezePermitted()); // endless timeout without swipe
        app.setTimeoutSwipeEnable(2);
        app.savePreferences();
        assertTrue(app.isFreezePermitted());
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(app.isFreezePermitted());
        ShadowSettings.setCanDrawOverlays(true);
        app.mFreezeSettingsGestureViewVisible = true;
        assertFalse(app.isFreezePermitted());
    }

    @Test
    public void manageSensorsSendsNoDuplicateBroadcasts() {
        // First pass broadcasts flip off and proximity on; the repeat call sends nothing new.
        // Turning touch off then leaves no way to unfreeze, and the next two calls add exactly one
        // proximity-off broadcast.
        store(2);
        app.manageSensors();
        app.manageSensors();
        assertEquals(2, shadowOf(app).getBroadcastIntents().size()); // flip off, proximity on
        app.setFreezeOnTouch(1);
        app.savePreferences();
        app.manageSensors();
        app.manageSensors();
        java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(3, sent.size());
        assertEquals(FreezeService.INTENT_FREEZE_ON_PROXIMITY_OFF, sent.get(2).getAction());
    }
}
