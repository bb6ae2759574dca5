/*
 * Drives the settings activity under Robolectric: each test stages values on FreezeApplication,
 * launch saves them and starts the activity with the package's launch intent, and the test clicks
 * buttons or sends back keys, then checks button levels, saved settings, windows and started
 * components. Guides, menus, the demo and the about page are found as windows through
 * FreezeWindows.window, and click and back each idle the main looper one second so animations and
 * posted work finish first. setUp marks the demo done so only the demo test sees it, and tearDown
 * finishes and destroys each activity.
 */
package com.galnora.freezelite;

import static org.junit.Assert.*;
import static com.galnora.freezelite.FreezeWindows.draw;
import static com.galnora.freezelite.FreezeWindows.window;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.graphics.Typeface;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.IntSupplier;

/** Jobs 1 to 10 and 18 to 20: the settings screen, launched as the app joins it. */
@RunWith(RobolectricTestRunner.class)
public class FreezeSettingsActivityTest {
    /**
     * The flattened name of this app's accessibility service, written into secure settings so the
     * system reports it enabled.
     */
    private static final String ACCESSIBILITY_SVC =
            "com.galnora.freezelite/com.galnora.freezelite.FreezeServiceAccessibility";
    private FreezeApplication app;
    private FreezeSettingsActivity activity;
    /**
     * Kept so tearDown can drive the activity through pause, stop and destroy.
     */
    private ActivityController<FreezeSettingsActivity> controller;

    @Before
    public void setUp() {
        app = (FreezeApplication) RuntimeEnvironment.getApplication();
        // Without this, the demo would open over the screen on every launch.
        app.setFreezeDemoComplete(true); // staged: the demo test turns it back off
    }

    private FreezeSettingsActivity launch() {
        // Saves first so the values a test staged are the ones the activity reads when it is
        // created.
        app.savePreferences();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start, resume and makes the activity visible.
        controller = Robolectric.buildActivity(FreezeSettingsActivity.class, launcher).setup();
        activity = controller.get();
        // Lets work posted during setup, such as the demo window, run before the test looks.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @After
    public void tearDown() {
        activity.finish(); // a finished activity lets the next process start fade in again
        // The demo test calls this mid-test and relaunches, after which this runs again for the
        // second activity.
        controller.pause().stop().destroy();
    }

    private FreezeSettingsButton button(int id) {
        // Levels are read from the button itself, apart from what the application stored.
        return (FreezeSettingsButton) activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The view with this id in the newest window that holds it. */
    private static View windowView(int id) {
        // window returns the root of the newest window holding the id, so the id is looked up
        // again inside it.
        return window(id).findViewById(id);
    }

    private static void click(int windowViewId) {
        windowView(windowViewId).performClick();
        // One second of looper time lets click animations and posted window changes finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static boolean back(View v) {
        ShadowLooper.idleMainLooper(); // lets a new window lay out before it takes the key
        boolean consumed = v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The following idle lets a closing window finish and be removed before the caller checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return consumed;
    }

    private Intent nextActivity() {
        // Each call takes the intent off the shadow's queue, so the next call sees a later start
        // or null.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void setAccessibility(boolean on) {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, on ? 1 : 0);
        // Writes both the enabled flag and the service list, since the screen checks this service
        // by name.
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, on ? ACCESSIBILITY_SVC : "");
    }

    @Test
    public void screenShowsStoredLevelsTitlesAndLabels() {
        // Flip 3, timeout 4, keep screen 2 and the unset gesture at 1 must show as button levels;
        // level 1 labels read Off.
        app.setFreezeOnFlip(3);
        app.setTimeoutEnable(4);
        app.setKeepScreenOn(2);
        launch();
        assertEquals(3, button(R.id.ButtonFreezeOnFlip).getLevel());
        assertEquals(4, button(R.id.ButtonTimeoutEnable).getLevel());
        assertEquals(2, button(R.id.ButtonKeepScreenOn).getLevel());
        assertEquals(1, button(R.id.ButtonFreezeOnGesture).getLevel());
        assertEquals("3", text(R.id.ButtonFreezeOnFlipLevel));
        assertEquals("Off", text(R.id.ButtonFreezeOnProximityLevel));
        assertEquals("Off", text(R.id.ButtonFreezeOnTouchLevel));
        assertEquals("30", text(R.id.ButtonTimeoutEnableLevel));
        assertEquals("Enable Now", text(R.id.ButtonEnableNowTitle));
        assertEquals("Timeout Swipe", text(R.id.ButtonTimeoutSwipeEnableTitle));
        assertEquals("General", text(R.id.ButtonGroupGeneral));
        assertEquals("Unfreeze", text(R.id.ButtonGroupUnfreeze));
        assertNotNull(activity.findViewById(R.id.FreezeSettingsMenu));
        // The grid fades in with an alpha animation, titles use a font other than the default, and
        // Enable Now is laid out square.
        assertTrue(shadowOf((View) activity.findViewById(R.id.FreezeSettingsGridLayout)).getAnimations().get(0)
                instanceof android.view.animation.AlphaAnimation);
        Typeface font = ((TextView) activity.findViewById(R.id.ButtonFreezeOnFlipTitle)).getTypeface();
        assertNotNull(font);
        assertNotSame(Typeface.DEFAULT, font);
        View enableNow = button(R.id.ButtonEnableNow);
        assertEquals(enableNow.getWidth(), enableNow.getHeight());
    }

    @Test
    public void onOffSettingsCycleAndSave() {
        launch();
        // Each click toggles between 1 and 2 and is saved at once, so the stored getter follows
        // every click.
        int[] ids = {R.id.ButtonEnableOnReboot, R.id.ButtonFreezeVolume, R.id.ButtonKeepScreenOn};
        IntSupplier[] stored = {app::getEnableOnReboot, app::getFreezeVolume, app::getKeepScreenOn};
        for (int i = 0; i < ids.length; i++) {
            button(ids[i]).performClick();
            assertEquals(2, button(ids[i]).getLevel());
            assertEquals(2, stored[i].getAsInt());
            button(ids[i]).performClick();
            assertEquals(1, button(ids[i]).getLevel());
            assertEquals(1, stored[i].getAsInt());
        }
        // Over these clicks at least one broadcast went out.
        assertFalse(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void levelSettingsCycleShowCountAndSaveIt() {
        launch();
        // Trace per button: clicks step 2, 3, 4 with the label and both saved values following; a
        // fourth click returns to 1 and Off, while the saved count keeps 4.
        int[] ids = {R.id.ButtonFreezeOnFlip, R.id.ButtonFreezeOnProximity, R.id.ButtonFreezeOnTouch};
        int[] labels = {R.id.ButtonFreezeOnFlipLevel, R.id.ButtonFreezeOnProximityLevel, R.id.ButtonFreezeOnTouchLevel};
        IntSupplier[] on = {app::getFreezeOnFlip, app::getFreezeOnProximity, app::getFreezeOnTouch};
        IntSupplier[] count = {app::getFreezeOnFlipLevel, app::getFreezeOnProximityLevel, app::getFreezeOnTouchLevel};
        for (int i = 0; i < ids.length; i++) {
            for (int level = 2; level <= 4; level++) {
                button(ids[i]).performClick();
                assertEquals(level, button(ids[i]).getLevel());
                assertEquals(String.valueOf(level), text(labels[i]));
                assertEquals(level, on[i].getAsInt());
                assertEquals(level, count[i].getAsInt());
            }
            button(ids[i]).performClick(); // past the last state: back to off
            assertEquals(1, button(ids[i]).getLevel());
            assertEquals("Off", text(labels[i]));
            assertEquals(1, on[i].getAsInt());
            assertEquals(4, count[i].getAsInt());
        }
    }

    @Test
    public void labelThatIsNotAnIntegerStopsBeforeSaving() {
        launch();
        FreezeSettingsButton flip = button(R.id.ButtonFreezeOnFlip);
        // A second label that is not an integer makes the next click throw NumberFormatException
        // while reading it, and the stored flip stays 1, so parsing comes before saving.
        flip.setLevelTextArray(new CharSequence[] {"Off", "two"});
        try {
            flip.performClick();
            fail("a label that is not an integer must throw");
        } catch (NumberFormatException expected) {
        }
        assertEquals(1, app.getFreezeOnFlip());
    }

    @Test
    public void enableNowStartsAndStopsServiceWithOverlayPermission() {
        // With overlay permission the first click starts FreezeService, which posts a foreground
        // notification once started, and the second click stops it.
        ShadowSettings.setCanDrawOverlays(true);
        launch();
        button(R.id.ButtonEnableNow).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FreezeService.class.getName(), started.getComponent().getClassName());
        FreezeService service = Robolectric.buildService(FreezeService.class, started).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        button(R.id.ButtonEnableNow).performClick();
        assertEquals(FreezeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void enableNowWithoutPermissionShowsDrawOverlayGuide() {
        // Without permission the button stays off, nothing starts, and a guide opens whose Got It
        // leads to the overlay permission screen and closes it; back closes a second guide.
        ShadowSettings.setCanDrawOverlays(false);
        launch();
        button(R.id.ButtonEnableNow).performClick();
        assertEquals(1, button(R.id.ButtonEnableNow).getLevel());
        assertEquals(1, app.getEnableNow());
        assertNull(shadowOf(app).getNextStartedService());
        click(R.id.FreezeSettingsTurnOnButtonGotIt);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextActivity().getAction());
        assertNull(window(R.id.FreezeSettingsTurnOnIntro));

        button(R.id.ButtonEnableNow).performClick();
        View guide = window(R.id.FreezeSettingsTurnOnIntro);
        assertTrue(back(guide));
        assertNull(window(R.id.FreezeSettingsTurnOnIntro));
    }

    @Test
    public void freezeButtonsNeedsAccessibilityService() {
        // With the accessibility service enabled the button toggles freely and no guide appears.
        setAccessibility(true);
        launch();
        button(R.id.ButtonFreezeButtons).performClick();
        assertEquals(2, button(R.id.ButtonFreezeButtons).getLevel());
        assertEquals(2, app.getFreezeButtons());
        assertNull(window(R.id.FreezeSettingsTurnOnIntro));
        button(R.id.ButtonFreezeButtons).performClick();
        assertEquals(1, app.getFreezeButtons());

        // Disabled, the click is refused, the level stays 1, and the guide's Got It opens
        // accessibility settings.
        setAccessibility(false);
        button(R.id.ButtonFreezeButtons).performClick();
        assertEquals(1, button(R.id.ButtonFreezeButtons).getLevel());
        click(R.id.FreezeSettingsTurnOnButtonGotIt);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextActivity().getAction());
    }

    @Test
    public void upgradeOnlySettingsFallBackAndOpenUpgradeMenu() {
        launch();
        // Each upgrade-only option stays off when clicked and opens the menu instead, where only
        // Upgrade shows the enabled colour.
        int[] ids = {R.id.ButtonFreezeRotation, R.id.ButtonTimeoutEnable, R.id.ButtonTimeoutSwipeEnable, R.id.ButtonFreezeOnGesture};
        IntSupplier[] stored = {app::getFreezeRotation, app::getTimeoutEnable, app::getTimeoutSwipeEnable, app::getFreezeOnGesture};
        int enabled = activity.getResources().getColor(R.color.menu_text_color);
        int disabled = activity.getResources().getColor(R.color.menu_text_disabled_color);
        for (int i = 0; i < ids.length; i++) {
            button(ids[i]).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(1, button(ids[i]).getLevel());
            assertEquals(1, stored[i].getAsInt());
            View menu = window(R.id.FreezeSettingsPageMenu);
            assertEquals(disabled, ((TextView) menu.findViewById(R.id.ButtonMenuDemo)).getCurrentTextColor());
            assertEquals(enabled, ((TextView) menu.findViewById(R.id.ButtonMenuUpgrade)).getCurrentTextColor());
            assertEquals(disabled, ((TextView) menu.findViewById(R.id.ButtonMenuAbout)).getCurrentTextColor());
            // Demo and About are disabled, so clicking them opens nothing and the menu stays; back
            // on the page base closes it.
            menu.findViewById(R.id.ButtonMenuDemo).performClick();
            menu.findViewById(R.id.ButtonMenuAbout).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertNotNull(window(R.id.FreezeSettingsPageMenu)); // disabled options are inert
            assertNull(window(R.id.FreezeSettingsDemoBase));
            assertNull(window(R.id.FreezeSettingsAboutVersionValue));
            assertTrue(back(menu.findViewById(R.id.FreezeSettingsPageBase)));
            assertNull(window(R.id.FreezeSettingsPageMenu));
        }
    }

    @Test
    public void menuClosesByBackOrTapAndUpgradeOpensStore() {
        launch();
        // Back closes the menu and is consumed once only, since the window is then gone.
        activity.findViewById(R.id.FreezeSettingsMenu).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View base = window(R.id.FreezeSettingsPageMenu).findViewById(R.id.FreezeSettingsPageBase);
        assertTrue(back(base));
        assertFalse(back(base)); // only once
        assertNull(window(R.id.FreezeSettingsPageMenu));

        activity.findViewById(R.id.FreezeSettingsMenu).performClick();
        // A tap on the page base outside the options also closes it.
        click(R.id.FreezeSettingsPageBase);
        assertNull(window(R.id.FreezeSettingsPageMenu));

        activity.findViewById(R.id.FreezeSettingsMenu).performClick();
        // Upgrade opens a store page with a view intent and closes the menu.
        click(R.id.ButtonMenuUpgrade);
        Intent store = nextActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.fullversion", store.getDataString());
        assertNull(window(R.id.FreezeSettingsPageMenu));
    }

    /** Fails unless the view in a window is laid out wholly inside that window's screen. */
    private static void assertOnScreen(int id) {
        View view = windowView(id);
        // getLocationOnScreen fills x then y; each axis must start at zero or more and end within
        // the root view, and a zero width fails, so a view that never laid out cannot pass.
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        View screen = view.getRootView();
        String where = view.getResources().getResourceEntryName(id) + " at " + at[0] + "," + at[1];
        assertTrue(where, view.getWidth() > 0 && at[0] >= 0 && at[0] + view.getWidth() <= screen.getWidth());
        assertTrue(where, at[1] >= 0 && at[1] + view.getHeight() <= screen.getHeight());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths
    public void demoRunsSixPagesUntilFinished() {
        // A fixed phone-sized screen and native graphics give real layout, so positions and text
        // widths can be checked; with the demo marked not complete it opens on launch.
        app.setFreezeDemoComplete(false);
        launch();
        assertNotNull(window(R.id.FreezeSettingsDemoPage1Welcome));
        click(R.id.FreezeSettingsDemoPage1ButtonNext);
        View arrow = windowView(R.id.FreezeSettingsDemoPage2Arrow);
        View enableNow = button(R.id.ButtonEnableNow);
        int[] at = new int[2];
        enableNow.getLocationOnScreen(at);
        // The page 2 arrow is centred on the Enable Now button's right edge: its x is the button's
        // left on screen plus its width minus half the arrow's width, and it sits below the
        // button's top.
        assertEquals(at[0] + enableNow.getWidth() - arrow.getWidth() / 2, arrow.getX(), 0f);
        assertTrue(arrow.getY() > at[1]);
        int[][] pages = {
                {R.id.FreezeSettingsDemoPage2Arrow, R.id.FreezeSettingsDemoPage2Text, R.id.FreezeSettingsDemoPage2ButtonNext},
                {R.id.FreezeSettingsDemoPage3Arrow, R.id.FreezeSettingsDemoPage3Text, R.id.FreezeSettingsDemoPage3ButtonNext},
                {R.id.FreezeSettingsDemoPage4Arrow, R.id.FreezeSettingsDemoPage4Text, R.id.FreezeSettingsDemoPage4ButtonNext},
                {R.id.FreezeSettingsDemoPage5Arrow, R.id.FreezeSettingsDemoPage5Text, R.id.FreezeSettingsDemoPage5ButtonNext},
                {R.id.FreezeSettingsDemoPage6Arrow, R.id.FreezeSettingsDemoPage6Text, R.id.FreezeSettingsDemoPage6ButtonFinish}};
        // Each page's arrow and text must lie wholly on screen before it advances; the last button
        // is Finish, which closes the demo and marks it complete.
        for (int[] page : pages) {
            assertOnScreen(page[0]);
            assertOnScreen(page[1]);
            click(page[2]);
        }
        assertNull(window(R.id.FreezeSettingsDemoBase));
        assertTrue(app.getFreezeDemoComplete());
        // Relaunching must not show the demo again; the menu's Demo option reopens it, and back
        // closes it.
        tearDown();
        launch();
        assertNull(window(R.id.FreezeSettingsDemoBase));

        activity.findViewById(R.id.FreezeSettingsMenu).performClick();
        click(R.id.ButtonMenuDemo);
        View demo = window(R.id.FreezeSettingsDemoPage1Welcome);
        assertTrue(back(demo));
        assertNull(window(R.id.FreezeSettingsDemoBase));
    }

    @Test
    public void aboutShowsVersionAndSendsFeedback() {
        launch();
        activity.findViewById(R.id.FreezeSettingsMenu).performClick();
        click(R.id.ButtonMenuAbout);
        // The version value carries a leading space; Ok closes the about window.
        assertEquals(" 1.0", ((TextView) windowView(R.id.FreezeSettingsAboutVersionValue)).getText().toString());
        click(R.id.FreezeSettingsAboutButtonOk);
        assertNull(window(R.id.FreezeSettingsAboutVersionValue));

        activity.findViewById(R.id.FreezeSettingsMenu).performClick();
        click(R.id.ButtonMenuAbout);
        // Feedback wraps a send intent with its subject and body in a chooser, and the body holds
        // the version and device model after the prompt line; the about window closes.
        click(R.id.FreezeSettingsAboutButtonFeedback);
        Intent chooser = nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("Freeze Lite feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.startsWith("Write your feedback above this line."));
        assertTrue(body, body.contains("Version:  1.0\n") && body.contains("Model: "));
        assertNull(window(R.id.FreezeSettingsAboutVersionValue));
    }

    @Test
    public void pollsFollowServicePermissionsAndAccessibility() {
        ShadowSettings.setCanDrawOverlays(true);
        setAccessibility(true);
        app.setFreezeButtons(2);
        app.setFreezeRotation(2);
        launch();
        // Placing FreezeService in the running list makes the next poll turn Enable Now on and
        // save it, with no user action.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, FreezeService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, button(R.id.ButtonEnableNow).getLevel());
        assertEquals(2, app.getEnableNow());
        // Revoking overlay permission turns Enable Now off, saves it and stops the service.
        ShadowSettings.setCanDrawOverlays(false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, button(R.id.ButtonEnableNow).getLevel());
        assertEquals(1, app.getEnableNow());
        assertNotNull(shadowOf(app).getNextStoppedService());

        assertEquals(2, button(R.id.ButtonFreezeButtons).getLevel());
        // Disabling the accessibility service turns buttons off and saves it.
        setAccessibility(false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, button(R.id.ButtonFreezeButtons).getLevel());
        assertEquals(1, app.getFreezeButtons());

        assertEquals(2, button(R.id.ButtonFreezeRotation).getLevel());
        // An errored write-settings app op is read as no permission, which turns rotation pinning
        // off and saves it.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, button(R.id.ButtonFreezeRotation).getLevel());
        assertEquals(1, app.getFreezeRotation());
    }

    @Test
    public void gestureRecordedAsUnfreeze() {
        launch();
        // While the gesture pad is shown, freezing is not permitted.
        activity.createGesture();
        ShadowLooper.idleMainLooper();
        assertFalse(app.isFreezePermitted());
        View pad = windowView(R.id.FreezeSettingsGesture);
        // One drawn stroke saves a single "unfreeze" entry with stroke count 1, turns gesture
        // unfreezing on, closes the pad and clears its flag.
        draw(pad, 20, 20, 220, 60);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        GestureLibrary library = GestureLibraries.fromPrivateFile(app, "freezelite_gestures");
        assertTrue(library.load());
        assertEquals(Collections.singleton("unfreeze"), library.getGestureEntries());
        assertEquals(1, app.getFreezeGestureStrokeCount());
        assertEquals(2, app.getFreezeOnGesture());
        assertEquals(2, button(R.id.ButtonFreezeOnGesture).getLevel());
        assertNull(window(R.id.FreezeSettingsGesture));
        assertFalse(app.mFreezeSettingsGestureViewVisible);
    }

    @Test
    public void setupGuidesOpenSettingsAndCloseOnFirstBack() {
        launch();
        // For each guide, back closes it and a second back on the same view is not consumed;
        // reopened, Got It opens the matching settings screen and closes it.
        Runnable[] guides = {activity::startFreezeRotationSetupWizard, activity::startFreezeCanDrawOverlaysSetupWizard,
                activity::startFreezeAccessibilitySetupWizard};
        String[] screens = {Settings.ACTION_MANAGE_WRITE_SETTINGS, Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Settings.ACTION_ACCESSIBILITY_SETTINGS};
        for (int i = 0; i < guides.length; i++) {
            guides[i].run();
            View guide = window(R.id.FreezeSettingsTurnOnIntro);
            assertTrue(back(guide));
            assertFalse(back(guide));
            assertNull(window(R.id.FreezeSettingsTurnOnIntro));
            guides[i].run();
            click(R.id.FreezeSettingsTurnOnButtonGotIt);
            assertEquals(screens[i], nextActivity().getAction());
            assertNull(window(R.id.FreezeSettingsTurnOnIntro));
        }
        // Opening these guides leaves rotation pinning and buttons saved on.
        assertEquals(2, app.getFreezeRotation());
        assertEquals(2, app.getFreezeButtons());
    }

    @Test
    public void accessibilitySetupSheet() {
        launch();
        // Built on the activity as an inner class; Next saves buttons on, opens accessibility
        // settings and closes the sheet.
        activity.new FreezeAccessibilitySetupWizard(activity).start();
        click(R.id.ButtonFreezeAccessibilityNext);
        assertEquals(2, app.getFreezeButtons());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextActivity().getAction());
        assertNull(window(R.id.FreezeSettingsPageFreezeAccessibility));

        activity.new FreezeAccessibilitySetupWizard(activity).start();
        // Back closes the sheet, and so does a tap on its root view.
        assertTrue(back(window(R.id.FreezeSettingsPageFreezeAccessibility)));
        assertNull(window(R.id.FreezeSettingsPageFreezeAccessibility));
        activity.new FreezeAccessibilitySetupWizard(activity).start();
        window(R.id.FreezeSettingsPageFreezeAccessibility).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(window(R.id.FreezeSettingsPageFreezeAccessibility));
    }
}
