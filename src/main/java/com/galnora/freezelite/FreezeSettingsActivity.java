/*
 * Runs the settings screen: a grid of level buttons mirrors values kept in the application object,
 * plus several overlay windows added straight to the WindowManager (a bottom menu, a six-page demo
 * tour, permission guides, a gesture recorder and an about box). onCreate and onResume copy each
 * stored level into its button, and onClick copies a clicked button's level back, saves it and
 * asks the application to re-manage sensors. While the activity is resumed, three handlers repost
 * runnables once a second that compare the buttons with the real service, overlay, accessibility
 * and system-write state and correct the buttons and settings when they differ. A layout listener
 * on the Enable Now button makes every button square, scales all text to that width and starts the
 * demo if it has not been completed. The nested menu, demo and wizard classes share the activity's
 * typeface, button fields and polling handlers.
 */
package com.galnora.freezelite;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;

/**
 * Serves as the click listener for the menu button and for all twelve settings buttons, and
 * onClick tells them apart by view id.
 */
public class FreezeSettingsActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "FreezeSettingsActivity";
	/**
	 * This flag is static, so it outlives a single instance of the activity. The fade-in in
	 * onStart plays only while it is false, and onDestroy clears it only when the activity is
	 * really finishing, so a re-created instance does not fade in again.
	 */
	private static boolean mIsActivityStarted               = false;
	/**
	 * These hold the last state seen by runnableMaintainEnableNowState. mStateFirstCheck being
	 * false makes the first run sync even when nothing differs, and the other two defaults serve
	 * only as the starting point for the change comparison.
	 */
	private boolean mStateFirstCheck                        = false;
	private boolean mIsServiceRunning                       = false;
	private boolean mCanDrawOverlays                        = true;

	private FreezeApplication mFreezeApplication            = null;
	private Typeface mTypefaceItalic                        = null;
	private GestureOverlayView mFreezeSettingsGesture       = null;
	private TextView mFreezeSettingsGestureTitle            = null;
	/**
	 * This is the component name that isAccessibilitySettingOn compares, ignoring case, with each
	 * colon-separated entry of the secure enabled-accessibility-services setting.
	 */
	private static final String FREEZE_ACCESSIBILITY_SVC   =
	"com.galnora.freezelite/com.galnora.freezelite.FreezeServiceAccessibility";

	private FreezeMenu mFreezeMenu                          = null;
	private FreezeDemoWizard mFreezeDemoWizard              = null;
	private FreezeAccessibilitySetupWizard mFreezeAccessibilitySetupWizard = null;
	/**
	 * The gesture recorder overlay is kept in a field because its Back listener and its gesture
	 * listener both remove it through this reference. The counter lets only the first Back press
	 * remove it; any later press returns false and is not consumed.
	 */
	private View mCreateGestureView                         = null;
	private int mCreateGestureHideCount                     = 0;

	private GridLayout mFreezeSettingsGridLayout            = null;

	/**
	 * Each guide window has its own Back-press counter, which is reset to 0 when that guide opens,
	 * so only the first Back press removes the window.
	 */
	private int mFreezeRotationGuideCount                   = 0;
	private int mDrawOverlayGuideCount                      = 0;
	private int mAccessibilityGuideCount                    = 0;

	private Button mButtonMenu                              = null;
	private FreezeSettingsButton mButtonEnableNow           = null;
	private FreezeSettingsButton mButtonEnableOnReboot      = null;
	private TextView mButtonEnableNowTitle                  = null;
	private TextView mButtonEnableOnRebootTitle             = null;
	private FreezeSettingsButton mButtonFreezeOnFlip        = null;
	private TextView mButtonFreezeOnFlipTitle               = null;
	private TextView mButtonFreezeOnFlipLevel               = null;
	private FreezeSettingsButton mButtonFreezeRotation      = null;
	private TextView mButtonFreezeRotationTitle             = null;
	private FreezeSettingsButton mButtonFreezeVolume        = null;
	private TextView mButtonFreezeVolumeTitle               = null;
	private FreezeSettingsButton mButtonFreezeOnProximity   = null;
	private TextView mButtonFreezeOnProximityTitle          = null;
	private TextView mButtonFreezeOnProximityLevel          = null;
	private FreezeSettingsButton mButtonFreezeButtons       = null;
	private TextView mButtonFreezeButtonsTitle              = null;
	private FreezeSettingsButton mButtonKeepScreenOn        = null;
	private TextView mButtonKeepScreenOnTitle               = null;
	private FreezeSettingsButton mButtonFreezeOnTouch       = null;
	private TextView mButtonFreezeOnTouchTitle              = null;
	private TextView mButtonFreezeOnTouchLevel              = null;
	private FreezeSettingsButton mButtonTimeoutEnable       = null;
	private TextView mButtonTimeoutEnableTitle              = null;
	private TextView mButtonTimeoutEnableLevel              = null;
	private FreezeSettingsButton mButtonTimeoutSwipeEnable  = null;
	private TextView mButtonTimeoutSwipeEnableTitle         = null;
	private FreezeSettingsButton mButtonFreezeOnGesture     = null;
	private TextView mButtonFreezeOnGestureTitle            = null;

	private TextView mButtonGroupGeneralTitle               = null;
	private TextView mButtonGroupFreezeTitle                = null;
	private TextView mButtonGroupTimeoutTitle               = null;
	private TextView mButtonGroupUnfreezeTitle              = null;

	private View mHeaderDivider                             = null;
	private TextView mHeaderTitle                           = null;

	/**
	 * The handlers are created with the activity, so they post to the thread that builds it. Each
	 * one drives one self-reposting poll; onPause, and the guides that store a level ahead of a
	 * permission grant, remove the callbacks to stop that poll.
	 */
	private Handler mMaintainEnableNowStateHandler          = new Handler();
	private Handler mMaintainFreezeButtonsStateHandler      = new Handler();
	private Handler mMaintainFreezeRotationStateHandler     = new Handler();

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below, or every lookup would return null.
		setContentView(R.layout.freeze_settings);

		// Get NotoSans Italic font
		mTypefaceItalic = Typeface.createFromAsset(getAssets(),
				"fonts/NotoSans-Italic.ttf");
		// Every setting read or written on this screen goes through this application object; the
		// buttons only show its values.
		mFreezeApplication = (FreezeApplication) getApplication();

		// Both helpers are built before the first layout pass, because the Enable Now layout
		// listener may call mFreezeMenu.showDemo, which uses mFreezeDemoWizard. The wizard
		// inflates all its pages here once.
		mFreezeMenu = new FreezeMenu();
		mFreezeDemoWizard = new FreezeDemoWizard(this);

		// Setup the UI view
		mHeaderDivider               = findViewById(R.id.FreezeSettingsHeaderDivider);
		mFreezeSettingsGridLayout    = (GridLayout) findViewById(R.id.FreezeSettingsGridLayout);
		mButtonMenu                  = (Button) findViewById(R.id.FreezeSettingsMenu);
		mButtonEnableNow             = (FreezeSettingsButton) findViewById(R.id.ButtonEnableNow);
		mButtonEnableNowTitle        = (TextView) findViewById(R.id.ButtonEnableNowTitle);
		mButtonEnableOnReboot        = (FreezeSettingsButton) findViewById(R.id.ButtonEnableOnReboot);
		mButtonEnableOnRebootTitle   = (TextView) findViewById(R.id.ButtonEnableOnRebootTitle);
		mButtonFreezeOnFlip          = (FreezeSettingsButton) findViewById(R.id.ButtonFreezeOnFlip);
		mButtonFreezeOnFlipTitle     = (TextView) findViewById(R.id.ButtonFreezeOnFlipTitle);
		mButtonFreezeOnFlipLevel     = (TextView) findViewById(R.id.ButtonFreezeOnFlipLevel);
		mButtonFreezeRotation        = (FreezeSettingsButton) findViewById(R.id.ButtonFreezeRotation);
		mButtonFreezeRotationTitle   = (TextView) findViewById(R.id.ButtonFreezeRotationTitle);
		mButtonFreezeVolume          = (FreezeSettingsButton) findViewById(R.id.ButtonFreezeVolume);
		mButtonFreezeVolumeTitle     = (TextView) findViewById(R.id.ButtonFreezeVolumeTitle);
		mButtonFreezeOnProximity     = (FreezeSettingsButton) findViewById(R.id.ButtonFreezeOnProximity);
		mButtonFreezeOnProximityTitle= (TextView) findViewById(R.id.ButtonFreezeOnProximityTitle);
		mButtonFreezeOnProximityLevel= (TextView) findViewById(R.id.ButtonFreezeOnProximityLevel);
		mButtonFreezeButtons         = (FreezeSettingsButton) findViewById(R.id.ButtonFreezeButtons);
		mButtonFreezeButtonsTitle    = (TextView) findViewById(R.id.ButtonFreezeButtonsTitle);
		mButtonKeepScreenOn          = (FreezeSettingsButton) findViewById(R.id.ButtonKeepScreenOn);
		mButtonKeepScreenOnTitle     = (TextView) findViewById(R.id.ButtonKeepScreenOnTitle);
		mButtonFreezeOnTouch         = (FreezeSettingsButton) findViewById(R.id.ButtonFreezeOnTouch);
		mButtonFreezeOnTouchTitle    = (TextView) findViewById(R.id.ButtonFreezeOnTouchTitle);
		mButtonFreezeOnTouchLevel    = (TextView) findViewById(R.id.ButtonFreezeOnTouchLevel);
		mButtonTimeoutEnable         = (FreezeSettingsButton) findViewById(R.id.ButtonTimeoutEnable);
		mButtonTimeoutEnableTitle    = (TextView) findViewById(R.id.ButtonTimeoutEnableTitle);
		mButtonTimeoutEnableLevel    = (TextView) findViewById(R.id.ButtonTimeoutEnableLevel);
		mButtonTimeoutSwipeEnable    = (FreezeSettingsButton) findViewById(R.id.ButtonTimeoutSwipeEnable);
		mButtonTimeoutSwipeEnableTitle   = (TextView) findViewById(R.id.ButtonTimeoutSwipeEnableTitle);
		mButtonFreezeOnGesture       = (FreezeSettingsButton) findViewById(R.id.ButtonFreezeOnGesture);
		mButtonFreezeOnGestureTitle  = (TextView) findViewById(R.id.ButtonFreezeOnGestureTitle);
		mButtonGroupGeneralTitle     = (TextView) findViewById(R.id.ButtonGroupGeneral);
		mButtonGroupFreezeTitle      = (TextView) findViewById(R.id.ButtonGroupFreeze);
		mButtonGroupTimeoutTitle     = (TextView) findViewById(R.id.ButtonGroupTimeout);
		mButtonGroupUnfreezeTitle    = (TextView) findViewById(R.id.ButtonGroupUnfreeze);
		mHeaderTitle                 = (TextView) findViewById(R.id.FreezeSettingsHeaderTitle);

		// These four buttons are linked to the text views that show their current value. In
		// onClick the flip, proximity and touch values are read back from that text.
		mButtonTimeoutEnable.setLevelTextView(R.id.ButtonTimeoutEnableLevel);
		mButtonFreezeOnFlip.setLevelTextView(R.id.ButtonFreezeOnFlipLevel);
		mButtonFreezeOnProximity.setLevelTextView(R.id.ButtonFreezeOnProximityLevel);
		mButtonFreezeOnTouch.setLevelTextView(R.id.ButtonFreezeOnTouchLevel);

		// Set the button states
		mButtonEnableNow.setLevel(mFreezeApplication.getEnableNow());
		// Levels are copied straight from storage. Throughout this class a level above 1 counts as
		// on, and 1 is the value written whenever a setting is forced off.
		mButtonEnableOnReboot.setLevel(mFreezeApplication.getEnableOnReboot());
		mButtonFreezeOnFlip.setLevel(mFreezeApplication.getFreezeOnFlip());
		mButtonFreezeRotation.setLevel(mFreezeApplication.getFreezeRotation());
		mButtonFreezeVolume.setLevel(mFreezeApplication.getFreezeVolume());
		mButtonFreezeOnProximity.setLevel(mFreezeApplication.getFreezeOnProximity());
		mButtonFreezeButtons.setLevel(mFreezeApplication.getFreezeButtons());
		mButtonKeepScreenOn.setLevel(mFreezeApplication.getKeepScreenOn());
		mButtonFreezeOnTouch.setLevel(mFreezeApplication.getFreezeOnTouch());
		mButtonTimeoutEnable.setLevel(mFreezeApplication.getTimeoutEnable());
		mButtonTimeoutSwipeEnable.setLevel(mFreezeApplication.getTimeoutSwipeEnable());
		mButtonFreezeOnGesture.setLevel(mFreezeApplication.getFreezeOnGesture());
		mButtonTimeoutEnable.setLevelText();	// Set the dynamic text
		mButtonFreezeOnFlip.setLevelText();		// Set the dynamic text
		mButtonFreezeOnTouch.setLevelText();	// Set the dynamic text
		mButtonFreezeOnProximity.setLevelText();// Set the dynamic text

		// The menu button is the only view registered here that is not a FreezeSettingsButton, and
		// onClick depends on that for its cast.
		mButtonMenu.setOnClickListener(this);
		mButtonEnableNow.setOnClickListener(this);
		mButtonEnableOnReboot.setOnClickListener(this);
		mButtonFreezeOnFlip.setOnClickListener(this);
		mButtonFreezeRotation.setOnClickListener(this);
		mButtonFreezeVolume.setOnClickListener(this);
		mButtonFreezeOnProximity.setOnClickListener(this);
		mButtonFreezeButtons.setOnClickListener(this);
		mButtonKeepScreenOn.setOnClickListener(this);
		mButtonFreezeOnTouch.setOnClickListener(this);
		mButtonTimeoutEnable.setOnClickListener(this);
		mButtonTimeoutSwipeEnable.setOnClickListener(this);
		mButtonFreezeOnGesture.setOnClickListener(this);

		// This runs on every layout of Enable Now, and that button's width sizes the whole grid.
		// The width becomes the height of all twelve buttons and the base for every text size, so
		// the grid stays square on any screen width.
		mButtonEnableNow.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				// Resize button height so it's the same as button width,
				// and set the text sizes relative to that width.
				if (!(left == 0 && top == 0 && right == 0 && bottom == 0)) {
				    // Each text size is a fraction of the button width in pixels. For example, a
				    // 300 px wide button gives 30 px button titles and level text (0.10), 42 px
				    // group titles (0.14) and a 96 px header (0.32).
				    final float fontHeaderTitleOffset       = 0.32f;
				    final float fontButtonTitleOffset       = 0.10f;
				    final float fontButtonGroupTitleOffset  = 0.14f;

				    // Using right - left as the height makes each button square. An all-zero
				    // layout is skipped by the check above, so a button that has not been laid out
				    // never sets the heights to 0.
				    mButtonEnableNow.getLayoutParams().height             = right - left;
				    mButtonEnableOnReboot.getLayoutParams().height        = right - left;
				    mButtonFreezeOnFlip.getLayoutParams().height          = right - left;
				    mButtonFreezeRotation.getLayoutParams().height        = right - left;
				    mButtonFreezeVolume.getLayoutParams().height          = right - left;
				    mButtonFreezeOnProximity.getLayoutParams().height     = right - left;
				    mButtonFreezeButtons.getLayoutParams().height         = right - left;
				    mButtonKeepScreenOn.getLayoutParams().height          = right - left;
				    mButtonFreezeOnTouch.getLayoutParams().height         = right - left;
				    mButtonTimeoutEnable.getLayoutParams().height         = right - left;
				    mButtonTimeoutSwipeEnable.getLayoutParams().height    = right - left;
				    mButtonFreezeOnGesture.getLayoutParams().height       = right - left;
				    // Setup Generic Button
				    mButtonEnableNowTitle.setTypeface(mTypefaceItalic);
				    // Level texts get the same size as titles, so a button's value and its name
				    // scale together.
				    mButtonEnableNowTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (right - left) * fontButtonTitleOffset);
				    mButtonEnableOnRebootTitle.setTypeface(mTypefaceItalic);
				    mButtonEnableOnRebootTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (right - left) * fontButtonTitleOffset);
				    mButtonFreezeOnFlipTitle.setTypeface(mTypefaceItalic);
				    mButtonFreezeOnFlipTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (right - left) * fontButtonTitleOffset);
				    mButtonFreezeOnFlipLevel.setTypeface(mTypefaceItalic);
				    mButtonFreezeOnFlipLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (right - left) * fontButtonTitleOffset);
				    mButtonFreezeRotationTitle.setTypeface(mTypefaceItalic);
				    mButtonFreezeRotationTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (right - left) * fontButtonTitleOffset);
				    mButtonFreezeVolumeTitle.setTypeface(mTypefaceItalic);
				    mButtonFreezeVolumeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (right - left) * fontButtonTitleOffset);
				    mButtonFreezeOnProximityTitle.setTypeface(mTypefaceItalic);
				    mButtonFreezeOnProximityTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (right - left) * fontButtonTitleOffset);
				    mButtonFreezeOnProximityLevel.setTypeface(mTypefaceItalic);
				    mButtonFreezeOnProximityLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (right - left) * fontButtonTitleOffset);
				    mButtonFreezeButtonsTitle.setTypeface(mTypefaceItalic);
				    mButtonFreezeButtonsTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (right - left) * fontButtonTitleOffset);
				    mButtonKeepScreenOnTitle.setTypeface(mTypefaceItalic);
				    mButtonKeepScreenOnTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (right - left) * fontButtonTitleOffset);
				    mButtonFreezeOnTouchTitle.setTypeface(mTypefaceItalic);
				    mButtonFreezeOnTouchTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (right - left) * fontButtonTitleOffset);
				    mButtonFreezeOnTouchLevel.setTypeface(mTypefaceItalic);
				    mButtonFreezeOnTouchLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (right - left) * fontButtonTitleOffset);
				    mButtonTimeoutEnableTitle.setTypeface(mTypefaceItalic);
				    mButtonTimeoutEnableTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (right - left) * fontButtonTitleOffset);
				    mButtonTimeoutEnableLevel.setTypeface(mTypefaceItalic);
				    mButtonTimeoutEnableLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (right - left) * fontButtonTitleOffset);
				    mButtonTimeoutSwipeEnableTitle.setTypeface(mTypefaceItalic);
				    mButtonTimeoutSwipeEnableTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (right - left) * fontButtonTitleOffset);
				    mButtonFreezeOnGestureTitle.setTypeface(mTypefaceItalic);
				    mButtonFreezeOnGestureTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (right - left) * fontButtonTitleOffset);
				    // Setup Group Button
				    mButtonGroupGeneralTitle.setTypeface(mTypefaceItalic);
				    // Group headings use the larger 0.14 factor so they stand out from the button
				    // titles within the same grid.
				    mButtonGroupGeneralTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (right - left) * fontButtonGroupTitleOffset);
				    mButtonGroupFreezeTitle.setTypeface(mTypefaceItalic);
				    mButtonGroupFreezeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (right - left) * fontButtonGroupTitleOffset);
				    mButtonGroupTimeoutTitle.setTypeface(mTypefaceItalic);
				    mButtonGroupTimeoutTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (right - left) * fontButtonGroupTitleOffset);
				    mButtonGroupUnfreezeTitle.setTypeface(mTypefaceItalic);
				    mButtonGroupUnfreezeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (right - left) * fontButtonGroupTitleOffset);
				    // Header
				    mHeaderTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (right - left) * fontHeaderTitleOffset);

				    // Run the demo if required
					if (!mFreezeApplication.getFreezeDemoComplete()) {
						// Start the demo after these methods are all called (after
						// the button is setup)
						mFreezeMenu.showDemo();
					}
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Because the flag is static, the fade-in plays once per launch, not on every return from
		// the background.
		if (!mIsActivityStarted) {
			// Fade in layout
			Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
			mFreezeSettingsGridLayout.startAnimation(mAnimation);
			// The flag is set after the animation starts, so only the first onStart of a launch
			// runs it.
			mIsActivityStarted = true;
		}
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onResume() {
		// Set the button states
		mButtonEnableNow.setLevel(mFreezeApplication.getEnableNow());
		// Levels are read again on every resume because the rotation and accessibility guides
		// store level 2 before leaving for a system settings page, and the button must show that
		// value on return.
		mButtonEnableOnReboot.setLevel(mFreezeApplication.getEnableOnReboot());
		mButtonFreezeOnFlip.setLevel(mFreezeApplication.getFreezeOnFlip());
		mButtonFreezeRotation.setLevel(mFreezeApplication.getFreezeRotation());
		mButtonFreezeVolume.setLevel(mFreezeApplication.getFreezeVolume());
		mButtonFreezeOnProximity.setLevel(mFreezeApplication.getFreezeOnProximity());
		mButtonFreezeButtons.setLevel(mFreezeApplication.getFreezeButtons());
		mButtonKeepScreenOn.setLevel(mFreezeApplication.getKeepScreenOn());
		mButtonFreezeOnTouch.setLevel(mFreezeApplication.getFreezeOnTouch());
		mButtonTimeoutEnable.setLevel(mFreezeApplication.getTimeoutEnable());
		mButtonTimeoutSwipeEnable.setLevel(mFreezeApplication.getTimeoutSwipeEnable());
		mButtonFreezeOnGesture.setLevel(mFreezeApplication.getFreezeOnGesture());

		// Start the runnable to ensure the Enable Now button state is accurate
		mMaintainEnableNowStateHandler.postDelayed(runnableMaintainEnableNowState, 0);
		// Start the runnable to ensure the Freeze Buttons button state is accurate
		mMaintainFreezeButtonsStateHandler.postDelayed(runnableMaintainFreezeButtonsState, 0);
		// Start the runnable to ensure the Freeze Rotation button state is accurate
		mMaintainFreezeRotationStateHandler.postDelayed(runnableMaintainFreezeRotationState, 0);


		// super.onResume is called after the buttons are set and the polls are queued. A zero
		// delay still runs each runnable on a later pass of the message loop, not inline here.
		super.onResume();
	}

	/**
	 * This stops the once-a-second polling while the activity is not in front; onResume posts all
	 * three polls again. Removing callbacks that are not queued is harmless, and any exception is
	 * ignored.
	 */
	@Override
	protected void onPause() {
		// Stop the runnables
		try { if (mMaintainEnableNowStateHandler != null) {
					mMaintainEnableNowStateHandler.removeCallbacks(runnableMaintainEnableNowState);
		 } } catch (Exception e) { }
		try { if (mMaintainFreezeButtonsStateHandler != null) {
					mMaintainFreezeButtonsStateHandler.removeCallbacks(runnableMaintainFreezeButtonsState);
		 } } catch (Exception e) { }
		try { if (mMaintainFreezeRotationStateHandler != null) {
					mMaintainFreezeRotationStateHandler.removeCallbacks(runnableMaintainFreezeRotationState);
		 } } catch (Exception e) { }
		super.onPause();
	}

	@Override
    protected void onStop() {
        super.onStop();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static fade-in flag is cleared only on a real finish, so a re-created instance skips
		// the fade-in and a fresh launch shows it.
		if (isFinishing()) {
			mIsActivityStarted = false;
		}
	}

	/**
	 * The clicked button's level is written into the application object; some cases also override
	 * it back to 1. After the switch, every settings button path saves the preferences and calls
	 * manageSensors, so the stored state and the sensors follow the final level of the click.
	 */
	@Override
	public void onClick(View v) {
		// Perform actions when buttons are clicked
		if (v.getId() == R.id.FreezeSettingsMenu) {
			// This is the only place the menu opens with all three entries active; the settings
			// buttons open it with only the middle entry active.
			mFreezeMenu.show(true, true, true);
		} else {
			// The cast holds because every other view registered in onCreate is a
			// FreezeSettingsButton.
			FreezeSettingsButton mButton = (FreezeSettingsButton) v;
			switch (v.getId()) {
			case R.id.ButtonEnableNow:
				// The level is stored before the permission check, so a refused start is undone by
				// writing 1 back in the branch below.
				mFreezeApplication.setEnableNow(mButton.getLevel());
				// Turn on the service if the button level is Enabled (> 1)
				// and stop it otherwise
				Intent lIntent = new Intent(this, FreezeService.class);
				lIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (mButton.getLevel() > 1) {
					// Settings.canDrawOverlays exists only from API 23; on older versions the
					// service is started without that check.
					if (Build.VERSION.SDK_INT >= 23) {
						// If the app lacks the ability to draw over other apps, show
						// a request to grant this permission instead.
						if (Settings.canDrawOverlays(this)) {
							startService(lIntent);
						} else {
							// Respond as if the enable now button wasn't clicked
							mButton.setLevel(1);
							// The reset is saved at once here, and again after the switch. Then
							// the guide window explains why the service could not start.
							mFreezeApplication.setEnableNow(1);
							mFreezeApplication.savePreferences();
							// Show a canDrawOverlays setup wizard
							startFreezeCanDrawOverlaysSetupWizard();
						}					
					} else {
						startService(lIntent);
					}
				} else {
					// A level of 1 or lower stops the service. The enable-now poll then sees it
					// stopped and keeps the button at 1.
					stopService(lIntent);
				}
				break;
			case R.id.ButtonEnableOnReboot:
				mFreezeApplication.setEnableOnReboot(mButton.getLevel());
				break;
			case R.id.ButtonFreezeOnFlip:
				mFreezeApplication.setFreezeOnFlip(mButton.getLevel());
				// At levels above 1, the button's level text must be a String holding a plain
				// integer; otherwise the cast or parseInt throws. The parsed value is stored as
				// the flip level.
				if (mButton.getLevel() > 1) mFreezeApplication.setFreezeOnFlipLevel(Integer.parseInt((String) mButton.getLevelText()));  // Set the Freeze on Flip angle
				break;
			case R.id.ButtonFreezeRotation:
				// Reset the button and show the menu with only the upgrade
				// option enabled
				mButton.setLevel(1);
				mButton.setLevelText();
				mFreezeMenu.show(false, true, false);
				// A click never turns this setting on. It always ends as 1 here, and only
				// startFreezeRotationSetupWizard stores 2.
				mFreezeApplication.setFreezeRotation(1);
				break;
			case R.id.ButtonFreezeVolume:
				mFreezeApplication.setFreezeVolume(mButton.getLevel());
				break;
			case R.id.ButtonFreezeOnProximity:
				mFreezeApplication.setFreezeOnProximity(mButton.getLevel());
				if (mButton.getLevel() > 1) mFreezeApplication.setFreezeOnProximityLevel(Integer.parseInt((String) mButton.getLevelText()));
				break;
			case R.id.ButtonFreezeButtons:
				// Turning this on needs the accessibility service to be enabled already. If it is
				// not, the button and setting drop to 1 and the guide opens; the guide itself then
				// stores 2 before the user leaves for the settings page.
				if (mButton.getLevel() > 1) {
					if (isAccessibilitySettingOn(FREEZE_ACCESSIBILITY_SVC)) {
						mFreezeApplication.setFreezeButtons(mButton.getLevel());
					} else {
						// Respond as if the freeze button button wasn't clicked (though we'll
						// preserve the fact that the button was clicked).
						mButton.setLevel(1);
						mFreezeApplication.setFreezeButtons(1);
						// Show the accessibility settings setup wizard
						startFreezeAccessibilitySetupWizard();
					}
				} else {
					// Turning this off stores the level and stops the accessibility poll until the
					// next onResume posts it again.
					mFreezeApplication.setFreezeButtons(mButton.getLevel());
					// Stop the runnable
					try { if (mMaintainFreezeButtonsStateHandler != null) {
								mMaintainFreezeButtonsStateHandler.removeCallbacks(runnableMaintainFreezeButtonsState);
					} } catch (Exception e) { }
				}
				break;
			case R.id.ButtonKeepScreenOn:
				mFreezeApplication.setKeepScreenOn(mButton.getLevel());
				break;
			case R.id.ButtonFreezeOnTouch:
				mFreezeApplication.setFreezeOnTouch(mButton.getLevel());
				// As with flip, the level text must parse as an integer whenever the level is
				// above 1.
				if (mButton.getLevel() > 1) mFreezeApplication.setFreezeOnTouchLevel(Integer.parseInt((String) mButton.getLevelText()));
				break;
			case R.id.ButtonTimeoutEnable:
				// Reset the button and show the menu with only the upgrade
				// option enabled
				mButton.setLevel(1);
				mButton.setLevelText();
				mFreezeMenu.show(false, true, false);
				// As with rotation, swipe and gesture, a click never enables this setting. The
				// button is reset and its level text refreshed so the shown value matches level 1.
				mFreezeApplication.setTimeoutEnable(1);
				break;
			case R.id.ButtonTimeoutSwipeEnable:
				// Reset the button and show the menu with only the upgrade
				// option enabled
				mButton.setLevel(1);
				mButton.setLevelText();
				mFreezeMenu.show(false, true, false);
				mFreezeApplication.setTimeoutSwipeEnable(1);
				break;
			case R.id.ButtonFreezeOnGesture:
				// Reset the button and show the menu with only the upgrade
				// option enabled
				mButton.setLevel(1);
				mButton.setLevelText();
				mFreezeMenu.show(false, true, false);
				// A click stores 1. Level 2 is set only by createGesture, after a gesture has been
				// drawn and saved.
				mFreezeApplication.setFreezeOnGesture(1);
				break;
			default:
				break;
			}

			// This runs for every settings button, including after resets to 1. The menu button
			// returns earlier and skips it.
			mFreezeApplication.savePreferences();
			mFreezeApplication.manageSensors();
		}
	}

	/**
	 * This poll reposts itself every 1000 ms until onPause removes it. It writes only when the
	 * service or overlay state changed since the last run, or on the first run, so an unchanged
	 * state costs one service scan and no save.
	 */
	private Runnable runnableMaintainEnableNowState = new Runnable() {
		@SuppressLint("InlinedApi")
		public void run() {
			// Once a second, check if the service is running and whether the app
			// may draw over other apps, and update the button settings accordingly.
			boolean serviceRunning = isServiceRunning(FreezeService.class);
			// This stays true below API 23, where no runtime overlay check is made.
			boolean canDrawOverlays = true;

			if (Build.VERSION.SDK_INT>=23)
			{
				canDrawOverlays = Settings.canDrawOverlays(getApplicationContext());
			}

			// For example, a first run with the service running and overlays allowed sets the
			// button to 2. Later runs do nothing until the service stops or the permission is
			// revoked, and then the button drops to 1.
			if (!mStateFirstCheck || serviceRunning != mIsServiceRunning
					|| canDrawOverlays != mCanDrawOverlays) {
				mStateFirstCheck = true;
				mIsServiceRunning = serviceRunning;
				mCanDrawOverlays = canDrawOverlays;

				// Follow the actual service state regardless of what the button
				// state is
				if (serviceRunning) {
					if (canDrawOverlays) {
						// A running service with overlays allowed is the only combination that
						// sets level 2. The button follows the real service, not the user's last
						// tap.
						mButtonEnableNow.setLevel(2);
						mFreezeApplication.setEnableNow(2);

					} else {
						// The following shouldn't occur, but if it does, 
						// we'll stop the service and set the button state
						// to off. 
						Intent lIntent = new Intent(FreezeSettingsActivity.this, FreezeService.class);
						lIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						stopService(lIntent);

						// Respond as if the enable now button wasn't clicked
						mButtonEnableNow.setLevel(1);
						mFreezeApplication.setEnableNow(1);
					}
				} else {
					// A service that is not running always means level 1, whatever the user last
					// chose.
					mButtonEnableNow.setLevel(1);
					mFreezeApplication.setEnableNow(1);
				}

				// Preferences are saved only when the state changed, not on every tick.
				mFreezeApplication.savePreferences();
			}

			// The runnable reposts itself every time, so the poll keeps running for as long as the
			// activity is resumed.
			mMaintainEnableNowStateHandler.postDelayed(runnableMaintainEnableNowState, 1000);
		}
	};

	/**
	 * This poll acts only on levels above 1, and it only ever lowers the level. Enabling the
	 * accessibility service elsewhere never turns the setting on here.
	 */
	private Runnable runnableMaintainFreezeButtonsState = new Runnable() {
		public void run() {
			// Once a second, check whether the accessibility service is still
			// enabled, and update the button setting accordingly (in case the
			// accessibility service was disabled).
			if (mButtonFreezeButtons.getLevel() > 1) {
				if (!isAccessibilitySettingOn(FREEZE_ACCESSIBILITY_SVC)) {
					// Respond as if the freeze button button wasn't clicked
					mButtonFreezeButtons.setLevel(1);
					mFreezeApplication.setFreezeButtons(1);

					mFreezeApplication.savePreferences();
				}
			}

			// The runnable reposts itself every time, like the enable-now poll.
			mMaintainFreezeButtonsStateHandler.postDelayed(runnableMaintainFreezeButtonsState, 1000);
		}
	};

	/**
	 * Unlike the other two polls, this one reposts only from API 23. On older versions it runs
	 * once per onResume and then stops.
	 */
	private Runnable runnableMaintainFreezeRotationState = new Runnable() {
		public void run() {
			if (Build.VERSION.SDK_INT>=23)
			{
				// Once a second, check if we have the ability to write the system
				// settings and if not set the button setting accordingly. 
				if (!(mButtonFreezeRotation.getLevel() < 2)) {
					// Settings.System.canWrite reports whether this app may change system
					// settings. Without that permission, the rotation setting is dropped to 1.
					if (!Settings.System.canWrite(FreezeSettingsActivity.this)) {
						// Respond as if the freeze rotation button wasn't clicked
						mButtonFreezeRotation.setLevel(1);
						mFreezeApplication.setFreezeRotation(1);

						mFreezeApplication.savePreferences();
					}
				}
				mMaintainFreezeRotationStateHandler.postDelayed(runnableMaintainFreezeRotationState, 1000);
			}
		}
	};

	/**
	 * The rotation poll is stopped first because the setting is stored as 2 before the permission
	 * exists, and the poll would otherwise drop it straight back to 1. onResume restarts the poll,
	 * so if the user returns without granting, the next check resets the setting to 1.
	 */
	public void startFreezeRotationSetupWizard() {
		// Stop the runnable(s)
		try { if (mMaintainFreezeRotationStateHandler != null) {
					mMaintainFreezeRotationStateHandler.removeCallbacks(runnableMaintainFreezeRotationState);
		} } catch (Exception e) { }
		mFreezeApplication.setFreezeRotation(2);
		mFreezeApplication.savePreferences();

		// Create a dialog window that explains that freeze rotation requires
		// permission to write the system settings.
		final WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// This builds a full-screen application-type window with 80% dimming behind it. It is
		// added directly to the window manager, so its own listeners must remove it.
		WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
		mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		mLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		mLayoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		mLayoutParams.format = PixelFormat.TRANSLUCENT;
		mLayoutParams.dimAmount = .8f;
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		// All three guides inflate this same layout, and no text is set in code. They differ only
		// in the setting they touch and in the settings page their button opens.
		final View freezeRotationGuideView = mLayoutInflater.inflate(
				R.layout.freeze_settings_turn_on, null);
		TextView freezeRotationIntro = (TextView) freezeRotationGuideView
				.findViewById(R.id.FreezeSettingsTurnOnIntro);
		TextView freezeRotationGotIt = (TextView) freezeRotationGuideView
				.findViewById(R.id.FreezeSettingsTurnOnButtonGotIt);

		// Wire up the fonts
		freezeRotationIntro.setTypeface(mTypefaceItalic);
		freezeRotationGotIt.setTypeface(mTypefaceItalic);

		// The counter is reset so the first Back press on this new window removes it.
		mFreezeRotationGuideCount = 0;

		// Show dialog
		if (!freezeRotationGuideView.isShown()) {
				mWindowManager.addView(freezeRotationGuideView, mLayoutParams);
				// Taking focus in touch mode lets the key listener below receive the Back key.
				freezeRotationGuideView.setFocusableInTouchMode(true);
				freezeRotationGuideView.requestFocus();
				freezeRotationGuideView.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// Only the first Back press removes the window and consumes the key; later
						// presses return false.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							mFreezeRotationGuideCount++;
							if (mFreezeRotationGuideCount == 1) {
								try {
									// Any exception from removal is ignored; the key is still
									// reported as handled.
									mWindowManager.removeView(freezeRotationGuideView);								
								} catch (Exception excp) {
									;
								}
								return true;
							}
						}
						return false;
					}
				});
				freezeRotationGotIt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Launch the settings page where the app can be allowed to
						// modify system settings
						try {
							// ACTION_MANAGE_WRITE_SETTINGS opens the system page for granting
							// system-write access. FLAG_ACTIVITY_NEW_TASK is needed because the
							// start goes through the application context, not the activity.
							Intent lIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
							lIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getApplicationContext().startActivity(lIntent);
							// The window is removed only after the settings page starts. If
							// starting throws, the removal is skipped and the guide stays up.
							mWindowManager.removeView(freezeRotationGuideView);
						} catch (Exception e) { }
					}
				});
		}
	}

	/**
	 * Unlike the rotation and accessibility guides, this one stores nothing and stops no poll.
	 * onClick has already reset Enable Now to 1, and the enable-now poll keeps following the real
	 * service state.
	 */
	public void startFreezeCanDrawOverlaysSetupWizard() {

		// Create a dialog window that explains that the app must be allowed to
		// draw over other apps.
		final WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
		mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		mLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		mLayoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		mLayoutParams.format = PixelFormat.TRANSLUCENT;
		mLayoutParams.dimAmount = .8f;
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		final View drawOverlayGuideView = mLayoutInflater.inflate(
				R.layout.freeze_settings_turn_on, null);
		TextView drawOverlayIntro = (TextView) drawOverlayGuideView.findViewById(R.id.FreezeSettingsTurnOnIntro);
		TextView drawOverlayGotIt = (TextView) drawOverlayGuideView.findViewById(R.id.FreezeSettingsTurnOnButtonGotIt);

		// Wire up the fonts
		drawOverlayIntro.setTypeface(mTypefaceItalic);
		drawOverlayGotIt.setTypeface(mTypefaceItalic);

		mDrawOverlayGuideCount = 0;

		// Show dialog
		if (!drawOverlayGuideView.isShown()) {
				mWindowManager.addView(drawOverlayGuideView, mLayoutParams);
				drawOverlayGuideView.setFocusableInTouchMode(true);
				drawOverlayGuideView.requestFocus();
				drawOverlayGuideView.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							mDrawOverlayGuideCount++;
							if (mDrawOverlayGuideCount == 1) {
								try {
									mWindowManager.removeView(drawOverlayGuideView);								
								} catch (Exception excp) {
									;
								}
								return true;
							}
						}
						return false;
					}
				});
				drawOverlayGotIt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Launch the settings page where drawing over other apps
						// can be allowed
						try {
							// ACTION_MANAGE_OVERLAY_PERMISSION opens the page where drawing over
							// other apps is allowed. Nothing here starts the service, so the user
							// must tap Enable Now again after granting it.
							Intent lIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
							lIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getApplicationContext().startActivity(lIntent);
							mWindowManager.removeView(drawOverlayGuideView);
						} catch (Exception e) { }
					}
				});
		}
	}

	/**
	 * This follows the same pattern as the rotation guide: stop the accessibility poll, store
	 * level 2 ahead of the grant, then show the guide. If the service is still not enabled when
	 * the activity resumes, the restarted poll sets the level back to 1.
	 */
	public void startFreezeAccessibilitySetupWizard() {
		// Stop the runnable(s)
		try { if (mMaintainFreezeButtonsStateHandler != null) {
					mMaintainFreezeButtonsStateHandler.removeCallbacks(runnableMaintainFreezeButtonsState);
		} } catch (Exception e) { }
		// This overrides the 1 that onClick wrote just before calling here, and onClick's save
		// after the switch keeps the 2.
		mFreezeApplication.setFreezeButtons(2);
		mFreezeApplication.savePreferences();

		// Create a dialog window that explains why the accessibility service should
		// be enable.
		final WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
		mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		mLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		mLayoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		mLayoutParams.format = PixelFormat.TRANSLUCENT;
		mLayoutParams.dimAmount = .8f;
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		final View accessibilityGuideView = mLayoutInflater.inflate(
				R.layout.freeze_settings_turn_on, null);
		TextView accessibilityIntro = (TextView) accessibilityGuideView
				.findViewById(R.id.FreezeSettingsTurnOnIntro);
		TextView accessibilityGotIt = (TextView) accessibilityGuideView
				.findViewById(R.id.FreezeSettingsTurnOnButtonGotIt);

		// Wire up the fonts
		accessibilityIntro.setTypeface(mTypefaceItalic);
		accessibilityGotIt.setTypeface(mTypefaceItalic);

		// The counter is reset for this new window, as in the other guides.
		mAccessibilityGuideCount = 0;

		// Show dialog
		if (!accessibilityGuideView.isShown()) {
				mWindowManager.addView(accessibilityGuideView, mLayoutParams);
				accessibilityGuideView.setFocusableInTouchMode(true);
				accessibilityGuideView.requestFocus();
				accessibilityGuideView.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							mAccessibilityGuideCount++;
							if (mAccessibilityGuideCount == 1) {
								try {
									mWindowManager.removeView(accessibilityGuideView);								
								} catch (Exception excp) {
									;
								}
								return true;
							}
						}
						return false;
					}
				});
				accessibilityGotIt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Launch the accessibility settings
						try {
							// ACTION_ACCESSIBILITY_SETTINGS opens the system accessibility list;
							// NEW_TASK is needed because the start goes through the application
							// context.
							Intent i = new Intent(
									Settings.ACTION_ACCESSIBILITY_SETTINGS);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getApplicationContext().startActivity(i);
							mWindowManager.removeView(accessibilityGuideView);
						} catch (Exception e) { }
					}
				});
		}
	}

	/**
	 * Shows a gesture-drawing overlay. A completed gesture replaces the stored gesture library
	 * with a single entry, turns the gesture setting on and stores a stroke count. The application
	 * flag mFreezeSettingsGestureViewVisible is raised while the overlay is up and cleared when
	 * Back or a finished gesture removes it.
	 */
	public void createGesture() {
		// Create an overlay on which the user can draw the unfreeze gesture
		final WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The no-argument LayoutParams already fill the screen, so only the window type, the 70%
		// dimming and the translucent format are set.
		WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
		mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		mLayoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		mLayoutParams.format = PixelFormat.TRANSLUCENT;
		mLayoutParams.dimAmount = .7f;
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		mCreateGestureView = mLayoutInflater.inflate(
				R.layout.freeze_settings_gesture, null);
		mFreezeSettingsGesture = (GestureOverlayView) mCreateGestureView.findViewById(R.id.FreezeSettingsGesture);
		mFreezeSettingsGestureTitle = (TextView) mCreateGestureView.findViewById(R.id.FreezeSettingsGestureTitle);

		// Wire up the fonts
		mFreezeSettingsGestureTitle.setTypeface(mTypefaceItalic);

		mCreateGestureHideCount = 0;

		// Show dialog
		if (!mCreateGestureView.isShown()) {
				mWindowManager.addView(mCreateGestureView, mLayoutParams);
				mCreateGestureView.setFocusableInTouchMode(true);
				mCreateGestureView.requestFocus();
				mCreateGestureView.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							mCreateGestureHideCount++;
							if (mCreateGestureHideCount == 1) {
								try {
									mWindowManager.removeView(mCreateGestureView);
									mFreezeApplication.mFreezeSettingsGestureViewVisible = false;
								} catch (Exception excp) {
									;
								}
								return true;
							}
						}
						return false;
					}
				});
				// The flag is raised once the overlay is added, and then manageSensors is called,
				// so the call runs with the overlay marked visible.
				mFreezeApplication.mFreezeSettingsGestureViewVisible = true;
				mFreezeApplication.manageSensors();
				mFreezeSettingsGesture.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top, int right,
							int bottom, int oldLeft, int oldTop, int oldRight,
							int oldBottom) {
						// The title size is 7% of the overlay width; for example, a 1080 px wide
						// overlay gives 75.6 px text.
						final float fontGestureTitleOffset     = 0.07f;
						TextView gesture_title = (TextView) mCreateGestureView.findViewById(R.id.FreezeSettingsGestureTitle);
						gesture_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (right - left) * fontGestureTitleOffset);
					}
				});
				mFreezeSettingsGesture.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
					@Override
					public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
						// Save the gesture to the gesture library
						GestureLibrary gestureLibrary = GestureLibraries.fromPrivateFile(getApplicationContext(), "freezelite_gestures");
						// Every entry returned is removed before the new one is added. save then
						// writes the library's in-memory entries, which now hold only the new
						// gesture under the name "unfreeze".
						for (String a_gesture : gestureLibrary.getGestureEntries()) {
							gestureLibrary.removeEntry(a_gesture);
						}
						gestureLibrary.addGesture("unfreeze", overlay.getGesture());
						gestureLibrary.save();

						mFreezeApplication.vibratePhone(0);
						// Set button to enabled
						mButtonFreezeOnGesture.setLevel(2);
						// The setting is switched on only here, after the gesture has been saved,
						// which matches onClick always storing 1 for this button.
						mFreezeApplication.setFreezeOnGesture(2);
						mWindowManager.removeView(mCreateGestureView);
						mFreezeApplication.mFreezeSettingsGestureViewVisible = false;
						// Up to 10 strokes are stored as they are; more are scaled by 0.9 and
						// rounded. For example, 10 strokes store 10, 11 store round(9.9) = 10, and
						// 12 store round(10.8) = 11.
						if (gesture.getStrokesCount() <= 10) {
							// Enfore a maximum gesture repetition amount of 90% if we have a very large number of
							// strokes in the gesture (making it more difficult to do the gesture).
							mFreezeApplication.setFreezeGestureStrokeCount(gesture.getStrokesCount());
						} else {
							mFreezeApplication.setFreezeGestureStrokeCount(Math.round(gesture.getStrokesCount() * .9f));
						}

						mFreezeApplication.savePreferences();
						mFreezeApplication.manageSensors();
					}
				});
		}
	}

	// Check to see if the service we want to setup is still alive
	public boolean isServiceRunning(Class<?> serviceClass) {
		// Matches by fully qualified class name against each running service the ActivityManager
		// reports, with Integer.MAX_VALUE as the limit so no entry is cut off. From API 26 this
		// call reports only the caller's own services, which still includes FreezeService.
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	// Check to see if the accessibility setting we want to setup is still set
	public boolean isAccessibilitySettingOn(String aAccessibilitySetting) {
		// The value defaults to 0, so a missing ACCESSIBILITY_ENABLED setting counts as
		// accessibility off and the method returns false.
		int encoded = 0;
		try {
			encoded = Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
		} catch (Settings.SettingNotFoundException e) { }
		// ENABLED_ACCESSIBILITY_SERVICES lists package/class component names separated by ':'.
		TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
		if (encoded == 1) {
			final String settingValue = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			// A null list also leads to false.
			if (settingValue != null) {
				splitter.setString(settingValue);
				while (splitter.hasNext()) {
					String accessibilityService = splitter.next();
					// This is a case-insensitive whole-entry match. For example, with the value
					// "x/y:p/q", a search for "P/Q" matches the second entry, and a search for "p"
					// matches nothing.
					if (accessibilityService.equalsIgnoreCase(aAccessibilitySetting)) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * A bottom sheet one third of the screen tall, added as its own window, that slides up from
	 * below and offers demo, upgrade and about entries. Entries passed as disabled are drawn in
	 * the disabled colour and get no click listener. Each show builds fresh views, and hide slides
	 * the sheet down and removes it when the animation ends or is cancelled.
	 */
	private class FreezeMenu {

		private boolean mIsDemoEnabled           = false;
		private boolean mIsUpgradeEnabled        = false;
		private boolean mIsAboutEnabled          = false;
		private WindowManager mWindowManager     = null;
		private DisplayMetrics mDisplayMetrics   = null;
		private View mPageBaseView               = null;
		private FrameLayout mPageBaseViewBase    = null;
		private LinearLayout mPageBaseViewCanvas = null;
		private LinearLayout mPageBaseViewContent= null;
		private View mPageMenuView               = null;
		private LinearLayout mPageMenuViewContent= null;
		private TextView mPageMenuViewButtonDemo = null;
		private TextView mPageMenuViewButtonUpgrade = null;
		private TextView mPageMenuViewButtonAbout = null;
		/**
		 * The sheet and the about window share this counter. show and showAbout each reset it, and
		 * only the step that reaches 1 closes anything.
		 */
		private int mHideCount                   = 0;
		private int mMenuHeight                  = 0;
		private WindowManager.LayoutParams mLayoutParams  = null;
		private LayoutInflater mLayoutInflater            = null;

		public FreezeMenu() {
		}

		/**
		 * Every call rebuilds the sheet: new layout params, freshly inflated base and menu views,
		 * and a fresh listener setup.
		 */
		public void show(boolean isDemoEnabled, boolean isUpgradeEnabled, boolean isAboutEnabled) {
			mIsDemoEnabled = isDemoEnabled;
			mIsUpgradeEnabled = isUpgradeEnabled;
			mIsAboutEnabled = isAboutEnabled;
			mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			mDisplayMetrics = new DisplayMetrics();
			mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
			// For example, a 2400 px tall display gives an 800 px sheet. The same value is the
			// off-screen offset that the sheet slides in from and out to.
			mMenuHeight = mDisplayMetrics.heightPixels / 3;
			mHideCount = 0;
			mLayoutParams = new WindowManager.LayoutParams();
			mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
			mLayoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			mLayoutParams.format = PixelFormat.TRANSLUCENT;
			mLayoutParams.dimAmount = .3f;
			mLayoutInflater = LayoutInflater.from(FreezeSettingsActivity.this);
			mPageBaseView = mLayoutInflater.inflate(R.layout.freeze_settings_page_base_bottom, null);
			mPageMenuView = mLayoutInflater.inflate(R.layout.freeze_settings_page_menu, null);
			// showPage must run before the lookups below. It adds the base window, fills
			// mPageBaseViewBase, mPageBaseViewCanvas and mPageBaseViewContent, and puts the menu
			// view inside, so the entries are found through mPageBaseView.
			showPage(mPageMenuView);
			mPageMenuViewContent = (LinearLayout) mPageBaseView.findViewById(R.id.FreezeSettingsPageMenu);
			mPageMenuViewButtonDemo = (TextView) mPageBaseView.findViewById(R.id.ButtonMenuDemo);
			mPageMenuViewButtonUpgrade = (TextView) mPageBaseView.findViewById(R.id.ButtonMenuUpgrade);
			mPageMenuViewButtonAbout = (TextView) mPageBaseView.findViewById(R.id.ButtonMenuAbout);
			// Colour alone marks an entry as disabled; for a disabled entry, the click listener
			// further down is simply never set.
			final int enabledColor  = getResources().getColor(R.color.menu_text_color);
			final int disabledColor = getResources().getColor(R.color.menu_text_disabled_color);
			mPageMenuViewButtonDemo.setTypeface(mTypefaceItalic);
			mPageMenuViewButtonDemo.setTextColor(mIsDemoEnabled ? enabledColor : disabledColor);
			mPageMenuViewButtonUpgrade.setTypeface(mTypefaceItalic);
			mPageMenuViewButtonUpgrade.setTextColor(mIsUpgradeEnabled ? enabledColor : disabledColor);
			mPageMenuViewButtonAbout.setTypeface(mTypefaceItalic);
			mPageMenuViewButtonAbout.setTextColor(mIsAboutEnabled ? enabledColor : disabledColor);
			// All four containers get the same explicit height, so the sheet is exactly one third
			// of the display.
			mPageBaseViewBase.getLayoutParams().height = mMenuHeight;
			mPageBaseViewCanvas.getLayoutParams().height = mMenuHeight;
			mPageBaseViewContent.getLayoutParams().height = mMenuHeight;
			mPageMenuViewContent.getLayoutParams().height = mMenuHeight;
			// Show the menu
			ViewPropertyAnimator vpa = mPageBaseView.animate();
			vpa.setDuration(300);
			vpa.setInterpolator(new DecelerateInterpolator());
			vpa.translationY(0);
			mPageBaseViewBase.setFocusableInTouchMode(true);
			mPageBaseViewBase.requestFocus();
			// Back closes the sheet through the shared counter, and only the press that makes it 1
			// is consumed.
			mPageBaseViewBase.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						mHideCount++;
						if (mHideCount == 1) {
							hide(mPageMenuView);
							return true;
						}
					}
					return false;
				}
			});
			// A tap on the base frame that no entry takes also closes the sheet, through the same
			// once-only counter.
			mPageBaseViewBase.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mHideCount++;
					if (mHideCount == 1) {
						hide(mPageMenuView);
					}
				}
			});
			// Listeners are attached only to enabled entries, so tapping a disabled one does
			// nothing.
			if (mIsDemoEnabled) {
				mPageMenuViewButtonDemo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Start the demo and hide the menu
						showDemo();
						hide(mPageMenuView);
					}
				});
			}
			if (mIsUpgradeEnabled) {
				mPageMenuViewButtonUpgrade.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Open the upgrade and hide the menu
						upgrade();
						hide(mPageMenuView);
					}
				});
			}
			if (mIsAboutEnabled) {
				mPageMenuViewButtonAbout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Show the about dialog and hide the menu
						showAbout();
						hide(mPageMenuView);
					}
				});
			}
		}

		/**
		 * Slides the sheet down by mMenuHeight over 300 ms, then removes the given page from the
		 * content and the window from the manager. Removal runs on both end and cancel, so an
		 * interrupted hide still takes the window away; any errors are ignored.
		 */
		public void hide(final View view) {
			ViewPropertyAnimator vpa = mPageBaseView.animate();
			vpa.setDuration(300);
			vpa.setInterpolator(new AccelerateInterpolator());
			vpa.setListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator arg0) { }
				@Override
				public void onAnimationRepeat(Animator arg0) { }
				@Override
				public void onAnimationEnd(Animator arg0) {
					try {
						// Hide the menu
						mPageBaseViewContent.removeView(view);
						// removeViewImmediate detaches the window synchronously inside the
						// animation callback.
						mWindowManager.removeViewImmediate(mPageBaseView);
					} catch (Exception e) { }
				}
				@Override
				public void onAnimationCancel(Animator arg0) {
					try {
						// Hide the menu
						mPageBaseViewContent.removeView(view);
						mWindowManager.removeViewImmediate(mPageBaseView);
					} catch (Exception e) { }
				}
			});
			vpa.translationY(mMenuHeight);
		}

		/**
		 * The base window is added only if it is not attached, and only then are its inner
		 * containers looked up. Starting translated by mMenuHeight keeps it below the bottom edge
		 * until show animates it in.
		 */
		private void showPage(View view) {
			if (!mPageBaseView.isShown()) {
				try {
					mWindowManager.addView(mPageBaseView, mLayoutParams);
					mPageBaseView.setTranslationY(mMenuHeight);
					mPageBaseViewBase = (FrameLayout) mPageBaseView.findViewById(R.id.FreezeSettingsPageBase);
					mPageBaseViewCanvas = (LinearLayout) mPageBaseView.findViewById(R.id.FreezeSettingsPageBaseCanvas);
					mPageBaseViewContent = (LinearLayout) mPageBaseView.findViewById(R.id.FreezeSettingsPageBaseContent);
				} catch (Exception e) { }
			}
			// The page goes into the content container only when it is not already showing.
			if (!view.isShown()) {
				try {
					mPageBaseViewContent.addView(view);
				} catch (Exception e) { }
			}
		}

		/**
		 * Each call starts from page 1 on the one wizard built in onCreate.
		 */
		public void showDemo() {
			mFreezeDemoWizard.start();
		}

		/**
		 * Opens a store listing through a market: URI with ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK is
		 * needed because the start goes through the application context.
		 */
		public void upgrade() {
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			marketIntent.setData(Uri.parse("market://details?id=com.example.fullversion"));
			getApplicationContext().startActivity(marketIntent);
		}

		/**
		 * Opens a separate dimmed window with the version name and feedback and OK buttons, while
		 * the menu's hide runs right after, from the same click. The shared mHideCount is reset,
		 * so the first Back press closes this window.
		 */
		public void showAbout() {
			mHideCount = 0;
			// Setup the application version text
			String PhoneVersion = null;
			try {
				// The version name comes from this package's info. If the lookup throws, it stays
				// null and the label reads " null".
				PhoneVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (Exception e) {
				Log.d(TAG, "Exception: " + e);
			} 
			// Create dialog window containing about information
			WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
			mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
			mLayoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			mLayoutParams.format = PixelFormat.TRANSLUCENT;
			mLayoutParams.dimAmount = .7f;
			LayoutInflater mLayoutInflater = LayoutInflater.from(FreezeSettingsActivity.this);
			final View showAboutView = mLayoutInflater.inflate(R.layout.freeze_settings_about, null);
			TextView titleAbout = (TextView) showAboutView.findViewById(R.id.FreezeSettingsAboutTitle);
			TextView feedbackAbout = (TextView) showAboutView.findViewById(R.id.FreezeSettingsAboutButtonFeedback);
			feedbackAbout.setTypeface(mTypefaceItalic);
			TextView okAbout = (TextView) showAboutView.findViewById(R.id.FreezeSettingsAboutButtonOk);
			okAbout.setTypeface(mTypefaceItalic);
			TextView versionTitleAbout = (TextView) showAboutView.findViewById(R.id.FreezeSettingsAboutVersionTitle);
			versionTitleAbout.setTypeface(mTypefaceItalic);
			final TextView versionValueAbout = (TextView) showAboutView.findViewById(R.id.FreezeSettingsAboutVersionValue);
			versionValueAbout.setTypeface(mTypefaceItalic);
			// This text, leading space included, is reused as the Version line of the feedback
			// report.
			versionValueAbout.setText(" " + PhoneVersion);
			// Show dialog
			if (!showAboutView.isShown()) {
				mWindowManager.addView(showAboutView, mLayoutParams);
				showAboutView.setFocusableInTouchMode(true);
				showAboutView.requestFocus();
				showAboutView.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							mHideCount++;
							if (mHideCount == 1) {
								try {
									mWindowManager.removeView(showAboutView);								
								} catch (Exception excp) {
									;
								}
								return true;
							}
						}
						return false;
					}
				});
				// Builds a plain-text device report below the resource body text, dumps the log to
				// a file on external storage and offers both through an ACTION_SEND chooser. The
				// about window is removed after the chooser attempt, whether or not it succeeded.
				feedbackAbout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Setup some relevant information for the user
						String PhoneAPILevel = "unknown";
						// Each field starts as "unknown" and keeps that value if reading it
						// throws.
						try {
							PhoneAPILevel = String.valueOf(Build.VERSION.SDK_INT);
						} catch (Exception e) { }

						String PhoneOSVersion = "unknown";
						try
						{
							// os.version is the kernel version string; a null value is also mapped
							// to "unknown".
							PhoneOSVersion = System.getProperty("os.version");
							if (PhoneOSVersion == null)
							{
								PhoneOSVersion = "unknown";
							}
						} catch (Exception e) {
							PhoneOSVersion = "unknown";
						}

						String PhoneManufacturer = "unknown";
						try {
							PhoneManufacturer = Build.MANUFACTURER;
						} catch (Exception e) { }

						String PhoneModel = "unknown";
						try {
							PhoneModel = Build.MODEL;
						} catch (Exception e) { }

						String PhoneProduct = "unknown";
						try {
							PhoneProduct = Build.PRODUCT;
						} catch (Exception e) { }

						String PhoneDevice = "unknown";
						try {
							PhoneDevice = Build.DEVICE;
						} catch (Exception e) { }

						String PhoneHost = "unknown";
						try {
							PhoneHost = Build.HOST;
						} catch (Exception e) { }

						String PhoneHardware = "unknown";
						try {
							PhoneHardware = Build.HARDWARE;
						} catch (Exception e) { }

						String PhoneBrand = "unknown";
						try {
							PhoneBrand = Build.BRAND;
						} catch (Exception e) { }

						String PhoneDisplay = "unknown";
						try {
							PhoneDisplay = Build.DISPLAY;
						} catch (Exception e) { }

						String PhoneLanguage = "unknown";
						try {
							PhoneLanguage = Locale.getDefault().getDisplayLanguage(); 
						} catch (Exception e) { }

						String PhoneScreenDimensions = "unknown";
						try {
							WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
							Display display = wm.getDefaultDisplay();

							Point size = new Point();
							display.getSize(size);
							// This produces a value such as "(X): 1080 (Y): 2340" from the default
							// display's size.
							PhoneScreenDimensions = "(X): " + size.x + " (Y): " + size.y;
						} catch (Exception e) { }

						String PhoneScreenDPI = "unknown";
						try {
							PhoneScreenDPI = String.valueOf(getResources().getDisplayMetrics().densityDpi);
						} catch (Exception e) { }

						String PhoneScreenSizeCategory = "unknown";
						try {
							// Only the large, normal and small size buckets are named; any other
							// bucket, such as xlarge or undefined, falls through to "unknown".
							if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
								PhoneScreenSizeCategory = "Large screen";
							} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
								PhoneScreenSizeCategory = "Normal screen";
							} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
								PhoneScreenSizeCategory = "Small screen";
							} else {
								PhoneScreenSizeCategory = "unknown";
							}
						} catch (Exception e) { }

						StringBuilder dataToAppend = new StringBuilder();
						dataToAppend.append(getResources().getString(R.string.title_feedback_email_body));
						// The blank lines after the body text leave room for the user's message
						// above the report.
						dataToAppend.append("\n\n\n\n");
						dataToAppend.append("----------\n");
						dataToAppend.append("Application Information\n");
						// The version text includes the leading space set when the about window
						// opened.
						dataToAppend.append("Version: " + versionValueAbout.getText().toString() + "\n");
						dataToAppend.append("API Level: " + PhoneAPILevel + "\n");
						dataToAppend.append("OS Version: " + PhoneOSVersion + "\n");
						dataToAppend.append("Manufacturer: " + PhoneManufacturer + "\n");
						dataToAppend.append("Model: " + PhoneModel + "\n");
						dataToAppend.append("Product: " + PhoneProduct + "\n");
						dataToAppend.append("Device: " + PhoneDevice + "\n");
						dataToAppend.append("Host: " + PhoneHost + "\n");
						dataToAppend.append("Hardware: " + PhoneHardware + "\n");
						dataToAppend.append("Brand: " + PhoneBrand + "\n");
						dataToAppend.append("Display: " + PhoneDisplay + "\n");
						dataToAppend.append("Language: " + PhoneLanguage + "\n");
						dataToAppend.append("Screen Dimensions: " + PhoneScreenDimensions + "\n");
						dataToAppend.append("Screen DPI: " + PhoneScreenDPI + "\n");
						dataToAppend.append("Screen Size Category: " + PhoneScreenSizeCategory + "\n");

						// Output the debug log to a file and send an email
						File logcat = null;
						// The logcat dump goes to the root of external storage and is awaited, so
						// the file is whole when attached. If creating the file or running the
						// command throws, logcat is null and the email goes without an attachment.
						try {
							logcat = new File(Environment.getExternalStorageDirectory() + "/freezelite.log");
							logcat.createNewFile();
							// -d makes logcat dump the current buffer and exit instead of
							// streaming, which is what lets waitFor return.
							String cmd = "logcat -d -f " + logcat.getAbsolutePath();
							Runtime.getRuntime().exec(cmd).waitFor();
						} catch (Exception e) { logcat = null; }

						Intent i = new Intent(Intent.ACTION_SEND);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// message/rfc822 limits the chooser to apps that handle email.
						i.setType("message/rfc822");
						i.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@contact.example" });
						i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.title_feedback_email_title));
						i.putExtra(Intent.EXTRA_TEXT, dataToAppend.toString());
						// The log file is attached only when the dump step did not throw.
						if (logcat != null) {
							i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(logcat));
						}
						// A failure to launch the chooser is only logged.
						try {
							startActivity(Intent.createChooser(i, getResources().getString(R.string.title_feedback_chooser)));
						} catch (Exception excp) {
							Log.d(TAG,"Exception sending email: " + excp.getMessage());
						}
						// The about window is removed after the chooser attempt; the counter is
						// not involved here.
						mWindowManager.removeView(showAboutView);
					}
				});
				okAbout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mWindowManager.removeView(showAboutView);
					}
				});
			}
		}
	}

	/**
	 * A six-page guided tour shown over a full-screen dimmed window. All pages are inflated once
	 * in the constructor and swapped in and out of one base frame. Each page places an arrow and
	 * caption next to a real settings button using on-screen coordinates, with the header
	 * divider's width as the spacing unit. Next hides the current page and shows the next, and
	 * Finish on page 6 removes the window and records the demo as complete.
	 */
	public class FreezeDemoWizard {

		private final Context mContext;
		private final WindowManager mWindowManager;
		private DisplayMetrics mDisplayMetrics                  = null;
		private WindowManager.LayoutParams mLayoutParams        = null;
		private final LayoutInflater mLayoutInflater;
		private final View mDemoBaseView;
		private FrameLayout mDemoBaseViewBase                   = null;
		private final View mDemoPage1View;
		private final View mDemoPage2View;
		private final View mDemoPage3View;
		private final View mDemoPage4View;
		private final View mDemoPage5View;
		private final View mDemoPage6View;
		private View mCurrentPageView                           = null;
		private int mHideCount                                  = 0;
		/**
		 * This is read from mHeaderDivider's width on every showPage. Every arrow and caption
		 * offset is a multiple of it, so a 2 px divider makes 10 units equal 20 px.
		 */
		private int mLineStrokeSize                             = 0;

		/**
		 * The wizard is built in onCreate, so its window manager and page views come from the
		 * activity at creation, and later demo runs reuse the same page views.
		 */
		private FreezeDemoWizard(Context context) {
			mContext = context;
			mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			mDisplayMetrics = new DisplayMetrics();
			mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
			mLayoutParams = new WindowManager.LayoutParams();
			mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			mLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
			mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
			mLayoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			mLayoutParams.format = PixelFormat.TRANSLUCENT;
			mLayoutParams.dimAmount = .7f;
			mLayoutInflater = LayoutInflater.from(mContext);
			mDemoBaseView = mLayoutInflater.inflate(R.layout.freeze_settings_demo_base, null);
			mDemoPage1View = mLayoutInflater.inflate(R.layout.freeze_settings_demo_page_1, null);
			mDemoPage2View = mLayoutInflater.inflate(R.layout.freeze_settings_demo_page_2, null);
			mDemoPage3View = mLayoutInflater.inflate(R.layout.freeze_settings_demo_page_3, null);
			mDemoPage4View = mLayoutInflater.inflate(R.layout.freeze_settings_demo_page_4, null);
			mDemoPage5View = mLayoutInflater.inflate(R.layout.freeze_settings_demo_page_5, null);
			mDemoPage6View = mLayoutInflater.inflate(R.layout.freeze_settings_demo_page_6, null);
		}

		public void start() {
			showPage(FreezeApplication.WizardPage.PAGE1);
		}

		/**
		 * The Back counter is reset for each page, so one Back press on any page closes the whole
		 * tour.
		 */
		public void showPage(FreezeApplication.WizardPage wp) {
			// Use the header divider width as the unit for view placement
			mLineStrokeSize = mHeaderDivider.getWidth();
			mHideCount = 0;
			switch (wp) {
			case PAGE1:
				showPage1();
				break;
			case PAGE2:
				showPage2();
				break;
			case PAGE3:
				showPage3();
				break;
			case PAGE4:
				showPage4();
				break;
			case PAGE5:
				showPage5();
				break;
			case PAGE6:
				showPage6();
				break;
			default:
				break;
			}
		}

		/**
		 * The base window and its Back listener are added only when the window is not attached, so
		 * moving between pages reuses one window. Each page added becomes mCurrentPageView, which
		 * Back uses to know what to remove.
		 */
		private void showPage(View view) {
			if (!mDemoBaseView.isShown()) {
				try {
					mWindowManager.addView(mDemoBaseView, mLayoutParams);
					mDemoBaseViewBase = (FrameLayout) mDemoBaseView.findViewById(R.id.FreezeSettingsDemoBase);
					mDemoBaseView.setFocusableInTouchMode(true);
					mDemoBaseView.requestFocus();
					mDemoBaseView.setOnKeyListener(new View.OnKeyListener() {
						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								mHideCount++;
								if (mHideCount == 1) {
									try {
										// Closing with Back does not call setFreezeDemoComplete,
										// so the stored flag stays false.
										hidePage(mCurrentPageView, true);
									} catch (Exception e) { }
									return true;
								}
							}
							return false;
						}
					});
				} catch (Exception e) { }
			}
			if (!view.isShown()) {
				try {
					mDemoBaseViewBase.addView(view);
					mCurrentPageView = view;
				} catch (Exception e) { }
			}
		}

		/**
		 * With hideWizard, the page and the window are removed without animation and without
		 * catching errors. Otherwise only the page is detached, leaving the window for the next
		 * page.
		 */
		private void hidePage(View view, boolean hideWizard) {
			if (hideWizard) {
				mDemoBaseViewBase.removeView(view);
				mWindowManager.removeViewImmediate(mDemoBaseView);
			} else {
				try {
					mDemoBaseViewBase.removeView(view);
				} catch (Exception e) { }
			}
		}

		private void showPage1() {
			// The page is attached first because its views are then found through mDemoBaseView.
			// Every later page follows the same order.
			showPage(mDemoPage1View);
			TextView mDemoPage1ViewTextWelcome = (TextView) mDemoBaseView.findViewById(R.id.FreezeSettingsDemoPage1Welcome);
			TextView mDemoPage1ViewTextIntro = (TextView) mDemoBaseView.findViewById(R.id.FreezeSettingsDemoPage1Intro);
			TextView mDemoPage1ViewButtonNext = (TextView) mDemoBaseView.findViewById(R.id.FreezeSettingsDemoPage1ButtonNext);
			mDemoPage1ViewButtonNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// This page is detached before the next one is added, so only one page sits in
					// the base frame at a time.
					hidePage(mDemoPage1View, false);
					showPage(FreezeApplication.WizardPage.PAGE2);
				}
			});
			mDemoPage1ViewTextWelcome.setTypeface(mTypefaceItalic);
			mDemoPage1ViewTextIntro.setTypeface(mTypefaceItalic);
			mDemoPage1ViewButtonNext.setTypeface(mTypefaceItalic);
		}

		private void showPage2() {
			showPage(mDemoPage2View);
			final TextView mDemoPage2ViewText = (TextView) mDemoBaseView.findViewById(R.id.FreezeSettingsDemoPage2Text);
			TextView mDemoPage2ViewButtonNext = (TextView) mDemoBaseView.findViewById(R.id.FreezeSettingsDemoPage2ButtonNext);
			final ImageView mArrow = (ImageView) mDemoBaseView.findViewById(R.id.FreezeSettingsDemoPage2Arrow);
			// Placement runs on each arrow layout, once sizes are known. Positions are made
			// relative to the base frame by subtracting its screen location from the target's.
			mArrow.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {				
				@Override
				public void onLayoutChange(View v, int left, int top, int right,
						int bottom, int oldLeft, int oldTop, int oldRight,
						int oldBottom) {
					int [] location_baseview = new int[2];
					int [] location_enablenow = new int[2];
					mDemoBaseViewBase.getLocationOnScreen(location_baseview);
					mButtonEnableNow.getLocationOnScreen(location_enablenow);
					int left_enablenow = location_enablenow[0] - location_baseview[0];
					int top_enablenow = location_enablenow[1] - location_baseview[1];
					// For example, with Enable Now at (100, 400) relative to the base, a 300 px
					// square button, a 60 px arrow and a 2 px unit, the arrow lands at x = 100 +
					// 300 - 30 = 370 and y = 400 + 300 + 20 = 720.
					mArrow.setX(left_enablenow + mButtonEnableNow.getWidth() - mArrow.getWidth() / 2);
					mArrow.setY(top_enablenow + mButtonEnableNow.getHeight() + mLineStrokeSize * 10);
					int [] location_arrow = new int[2];
					// The arrow's position is read back from the screen after setX and setY, so
					// the caption follows where the arrow actually landed.
					mArrow.getLocationOnScreen(location_arrow);
					int left_arrow = location_arrow[0] - location_baseview[0];
					int top_arrow = location_arrow[1] - location_baseview[1];
					// The caption is centred on the arrow, then shifted right by 40 units, and a
					// negative x is clamped to 10 units. With the arrow at x 370 and 60 px wide, a
					// 500 px caption and a 2 px unit: 370 + 30 - 250 + 80 = 230.
					int text_x = left_arrow + mArrow.getWidth() / 2 - mDemoPage2ViewText.getWidth() / 2 +
							mLineStrokeSize * 40;
					mDemoPage2ViewText.setX(text_x < 0 ? mLineStrokeSize * 10 : text_x);
					mDemoPage2ViewText.setY(top_arrow + mArrow.getHeight() + mLineStrokeSize * 10);
				}
			});
			mDemoPage2ViewButtonNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					hidePage(mDemoPage2View, false);
					showPage(FreezeApplication.WizardPage.PAGE3);
				}
			});
			mDemoPage2ViewText.setTypeface(mTypefaceItalic);
			mDemoPage2ViewButtonNext.setTypeface(mTypefaceItalic);
		}

		private void showPage3() {
			showPage(mDemoPage3View);
			final TextView mDemoPage3ViewText = (TextView) mDemoBaseView.findViewById(R.id.FreezeSettingsDemoPage3Text);
			TextView mDemoPage3ViewButtonNext = (TextView) mDemoBaseView.findViewById(R.id.FreezeSettingsDemoPage3ButtonNext);
			final ImageView mArrow = (ImageView) mDemoBaseView.findViewById(R.id.FreezeSettingsDemoPage3Arrow);
			mArrow.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {				
				@Override
				public void onLayoutChange(View v, int left, int top, int right,
						int bottom, int oldLeft, int oldTop, int oldRight,
						int oldBottom) {
					int [] location_baseview = new int[2];
					int [] location_freezevolume = new int[2];
					mDemoBaseViewBase.getLocationOnScreen(location_baseview);
					mButtonFreezeVolume.getLocationOnScreen(location_freezevolume);
					int left_freezevolume = location_freezevolume[0] - location_baseview[0];
					int top_freezevolume = location_freezevolume[1] - location_baseview[1];
					// The arrow sits 10 units to the right of Freeze Volume, with its bottom 20
					// units below the button's bottom.
					mArrow.setX(left_freezevolume + mButtonFreezeVolume.getWidth() + mLineStrokeSize * 10);
					mArrow.setY(top_freezevolume + mButtonFreezeVolume.getHeight() - mArrow.getHeight() + mLineStrokeSize * 20);
					int [] location_arrow = new int[2];
					mArrow.getLocationOnScreen(location_arrow);
					int left_arrow = location_arrow[0] - location_baseview[0];
					int top_arrow = location_arrow[1] - location_baseview[1];
					// The caption's right edge ends 40 units past the arrow's right edge, and the
					// caption sits 10 units above the arrow.
					mDemoPage3ViewText.setX(left_arrow + mArrow.getWidth() - mDemoPage3ViewText.getWidth() +
							mLineStrokeSize * 40);
					mDemoPage3ViewText.setY(top_arrow - mDemoPage3ViewText.getHeight() - mLineStrokeSize * 10);
				}
			});
			mDemoPage3ViewButtonNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					hidePage(mDemoPage3View, false);
					showPage(FreezeApplication.WizardPage.PAGE4);
				}
			});
			mDemoPage3ViewText.setTypeface(mTypefaceItalic);
			mDemoPage3ViewButtonNext.setTypeface(mTypefaceItalic);
		}

		private void showPage4() {
			showPage(mDemoPage4View);
			final TextView mDemoPage4ViewText = (TextView) mDemoBaseView.findViewById(R.id.FreezeSettingsDemoPage4Text);
			TextView mDemoPage4ViewButtonNext = (TextView) mDemoBaseView.findViewById(R.id.FreezeSettingsDemoPage4ButtonNext);
			final ImageView mArrow = (ImageView) mDemoBaseView.findViewById(R.id.FreezeSettingsDemoPage4Arrow);
			mArrow.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {				
				@Override
				public void onLayoutChange(View v, int left, int top, int right,
						int bottom, int oldLeft, int oldTop, int oldRight,
						int oldBottom) {
					int [] location_baseview = new int[2];
					int [] location_freezeonflip = new int[2];
					mDemoBaseViewBase.getLocationOnScreen(location_baseview);
					mButtonFreezeOnFlip.getLocationOnScreen(location_freezeonflip);
					int left_freezeonflip = location_freezeonflip[0] - location_baseview[0];
					int top_freezeonflip = location_freezeonflip[1] - location_baseview[1];
					// The arrow sits 10 units to the left of Freeze on Flip, with its top 18 units
					// above the button's bottom.
					mArrow.setX(left_freezeonflip - mArrow.getWidth() - mLineStrokeSize * 10);
					mArrow.setY(top_freezeonflip + mButtonFreezeOnFlip.getHeight() - mLineStrokeSize * 18);
					int [] location_arrow = new int[2];
					mArrow.getLocationOnScreen(location_arrow);
					int left_arrow = location_arrow[0] - location_baseview[0];
					int top_arrow = location_arrow[1] - location_baseview[1];
					// The caption's right edge lands 40 units to the right of the arrow's left
					// edge, the caption sits below the arrow, and x is clamped to 10 units when
					// negative.
					int text_x = left_arrow - mDemoPage4ViewText.getWidth() + mLineStrokeSize * 40;
					mDemoPage4ViewText.setX(text_x < 0 ? mLineStrokeSize * 10 : text_x);
					mDemoPage4ViewText.setY(top_arrow + mArrow.getHeight() + mLineStrokeSize * 10);
				}
			});
			mDemoPage4ViewButtonNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					hidePage(mDemoPage4View, false);
					showPage(FreezeApplication.WizardPage.PAGE5);
				}
			});
			mDemoPage4ViewText.setTypeface(mTypefaceItalic);
			mDemoPage4ViewButtonNext.setTypeface(mTypefaceItalic);
		}

		private void showPage5() {
			showPage(mDemoPage5View);
			final TextView mDemoPage5ViewText = (TextView) mDemoBaseView.findViewById(R.id.FreezeSettingsDemoPage5Text);
			TextView mDemoPage5ViewButtonNext = (TextView) mDemoBaseView.findViewById(R.id.FreezeSettingsDemoPage5ButtonNext);
			final ImageView mArrow = (ImageView) mDemoBaseView.findViewById(R.id.FreezeSettingsDemoPage5Arrow);
			mArrow.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {				
				@Override
				public void onLayoutChange(View v, int left, int top, int right,
						int bottom, int oldLeft, int oldTop, int oldRight,
						int oldBottom) {
					int [] location_baseview = new int[2];
					int [] location_freezeontouch = new int[2];
					mDemoBaseViewBase.getLocationOnScreen(location_baseview);
					mButtonFreezeOnTouch.getLocationOnScreen(location_freezeontouch);
					int left_freezeontouch = location_freezeontouch[0] - location_baseview[0];
					int top_freezeontouch = location_freezeontouch[1] - location_baseview[1];
					// This matches page 4 but targets Freeze on Touch: the arrow's bottom is 18
					// units below the button's bottom, and the caption sits above the arrow.
					mArrow.setX(left_freezeontouch - mArrow.getWidth() - mLineStrokeSize * 10);
					mArrow.setY(top_freezeontouch + mButtonFreezeOnTouch.getHeight() - mArrow.getHeight() + mLineStrokeSize * 18);
					int [] location_arrow = new int[2];
					mArrow.getLocationOnScreen(location_arrow);
					int left_arrow = location_arrow[0] - location_baseview[0];
					int top_arrow = location_arrow[1] - location_baseview[1];
					int text_x = left_arrow - mDemoPage5ViewText.getWidth() + mLineStrokeSize * 40;
					mDemoPage5ViewText.setX(text_x < 0 ? mLineStrokeSize * 10 : text_x);
					mDemoPage5ViewText.setY(top_arrow - mDemoPage5ViewText.getHeight() - mLineStrokeSize * 10);
				}
			});
			mDemoPage5ViewButtonNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					hidePage(mDemoPage5View, false);
					showPage(FreezeApplication.WizardPage.PAGE6);
				}
			});
			mDemoPage5ViewText.setTypeface(mTypefaceItalic);
			mDemoPage5ViewButtonNext.setTypeface(mTypefaceItalic);
		}

		private void showPage6() {
			showPage(mDemoPage6View);
			final TextView mDemoPage6ViewText = (TextView) mDemoBaseView.findViewById(R.id.FreezeSettingsDemoPage6Text);
			TextView mDemoPage6ViewButtonFinish = (TextView) mDemoBaseView.findViewById(R.id.FreezeSettingsDemoPage6ButtonFinish);
			final ImageView mArrow = (ImageView) mDemoBaseView.findViewById(R.id.FreezeSettingsDemoPage6Arrow);
			mArrow.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {				
				@Override
				public void onLayoutChange(View v, int left, int top, int right,
						int bottom, int oldLeft, int oldTop, int oldRight,
						int oldBottom) {
					int [] location_baseview = new int[2];
					int [] location_timeoutenable = new int[2];
					mDemoBaseViewBase.getLocationOnScreen(location_baseview);
					mButtonTimeoutEnable.getLocationOnScreen(location_timeoutenable);
					int left_timeoutenable = location_timeoutenable[0] - location_baseview[0];
					int top_timeoutenable = location_timeoutenable[1] - location_baseview[1];
					// The arrow's centre sits on Timeout Enable's right edge, and its top is one
					// button height above the button's top. The caption is centred as on page 2
					// but placed above the arrow.
					mArrow.setX(left_timeoutenable + mButtonTimeoutEnable.getWidth() - mArrow.getWidth() / 2);
					mArrow.setY(top_timeoutenable - mButtonTimeoutEnable.getHeight());
					int [] location_arrow = new int[2];
					mArrow.getLocationOnScreen(location_arrow);
					int left_arrow = location_arrow[0] - location_baseview[0];
					int top_arrow = location_arrow[1] - location_baseview[1];
					int text_x = left_arrow + mArrow.getWidth() / 2 - mDemoPage6ViewText.getWidth() / 2 +
							mLineStrokeSize * 40;
					mDemoPage6ViewText.setX(text_x < 0 ? mLineStrokeSize * 10 : text_x);
					mDemoPage6ViewText.setY(top_arrow - mDemoPage6ViewText.getHeight() - mLineStrokeSize * 10);
				}
			});
			mDemoPage6ViewButtonFinish.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Hide the demo completely, and set the demo complete preference 
					hidePage(mDemoPage6View, true);
					// This is the only place the flag is set, and once it is saved, the Enable Now
					// layout listener stops starting the demo.
					mFreezeApplication.setFreezeDemoComplete(true);
					mFreezeApplication.savePreferences();
				}
			});
			mDemoPage6ViewText.setTypeface(mTypefaceItalic);
			mDemoPage6ViewButtonFinish.setTypeface(mTypefaceItalic);
		}

		@SuppressWarnings("unused") 
		private int getRelativeLeft(View myView) {
			if (myView.getParent() == myView.getRootView())
				return myView.getLeft();
			else
				return myView.getLeft() + getRelativeLeft((View) myView.getParent());
		}
		@SuppressWarnings("unused") 
		private int getRelativeRight(View myView) {
			if (myView.getParent() == myView.getRootView())
				return myView.getRight();
			else
				return myView.getRight() + getRelativeRight((View) myView.getParent());
		}
		@SuppressWarnings("unused") 
		private int getRelativeTop(View myView) {
			if (myView.getParent() == myView.getRootView())
				return myView.getTop();
			else
				return myView.getTop() + getRelativeTop((View) myView.getParent());
		}
		@SuppressWarnings("unused") 
		private int getRelativeBottom(View myView) {
			if (myView.getParent() == myView.getRootView())
				return myView.getBottom();
			else
				return myView.getBottom() + getRelativeBottom((View) myView.getParent());
		}
		
	}

	/**
	 * A single-page bottom sheet, one third of the screen tall, built from the same base layout as
	 * the menu. Its Next button closes the sheet, stops the accessibility poll, stores
	 * FreezeButtons as 2 and opens the system accessibility settings. A Back press or a tap on the
	 * sheet closes it without changing anything.
	 */
	public class FreezeAccessibilitySetupWizard {

		private final Context mContext;
		private final WindowManager mWindowManager;
		private DisplayMetrics mDisplayMetrics                  = null;
		private WindowManager.LayoutParams mLayoutParams        = null;
		private final LayoutInflater mLayoutInflater;
		private final View pageBaseView;
		private FrameLayout pageBaseViewBase                    = null;
		private LinearLayout pageBaseViewCanvas                 = null;
		private LinearLayout pageBaseViewContent                = null;
		private final View pagePickFreezeView;
		private LinearLayout pagePickFreezeViewContent          = null;
		private TextView pagePickFreezeViewButtonNext           = null;
		/**
		 * Back presses and taps on the sheet share this counter, and the step that reaches 1
		 * closes the sheet.
		 */
		private int hideCount                                   = 0;
		private int wizardHeight                                = 0;

		public FreezeAccessibilitySetupWizard(Context context) {
			mContext = context;
			mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			mDisplayMetrics = new DisplayMetrics();
			mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
			// The sheet is as tall as the menu sheet, and this height is also the off-screen
			// offset it slides from.
			wizardHeight = mDisplayMetrics.heightPixels / 3;
			hideCount = 0;
			mLayoutParams = new WindowManager.LayoutParams();
			mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
			mLayoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			mLayoutParams.format = PixelFormat.TRANSLUCENT;
			mLayoutParams.dimAmount = .3f;
			mLayoutInflater = LayoutInflater.from(mContext);
			pageBaseView = mLayoutInflater.inflate(R.layout.freeze_settings_page_base_bottom, null);
			pagePickFreezeView = mLayoutInflater.inflate(R.layout.freeze_settings_page_freeze_accessibility, null);
		}

		public void start() {
			showPage(FreezeApplication.WizardPage.PAGE1);
		}

		public void showPage(FreezeApplication.WizardPage wp) {
			switch (wp) {
			case PAGE1:
				showPagePickFreezeAccessibility();
				break;
			default:
				break;
			}
		}

		/**
		 * This uses the same add-once logic as the menu's showPage and starts translated down by
		 * wizardHeight.
		 */
		private void showPage(View view) {
			if (!pageBaseView.isShown()) {
				try {
					mWindowManager.addView(pageBaseView, mLayoutParams);
					pageBaseView.setTranslationY(wizardHeight);
					pageBaseViewBase = (FrameLayout) pageBaseView.findViewById(R.id.FreezeSettingsPageBase);
					pageBaseViewCanvas = (LinearLayout) pageBaseView.findViewById(R.id.FreezeSettingsPageBaseCanvas);
					pageBaseViewContent = (LinearLayout) pageBaseView.findViewById(R.id.FreezeSettingsPageBaseContent);
				} catch (Exception e) { }
			}
			if (!view.isShown()) {
				try {
					pageBaseViewContent.addView(view);
				} catch (Exception e) { }
			}
		}

		/**
		 * With hideWizard, the sheet slides down before removal, as in the menu, and removal runs
		 * on both end and cancel. Without it, only the page is detached.
		 */
		private void hidePage(final View view, boolean hideWizard) {
			if (hideWizard) {
				ViewPropertyAnimator vpa = pageBaseView.animate();
				vpa.setDuration(300);
				vpa.setInterpolator(new AccelerateInterpolator());
				vpa.setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator arg0) { }
					@Override
					public void onAnimationRepeat(Animator arg0) { }
					@Override
					public void onAnimationEnd(Animator arg0) {
						try {
							pageBaseViewContent.removeView(view);
							mWindowManager.removeViewImmediate(pageBaseView);
						} catch (Exception e) { }
					}
					@Override
					public void onAnimationCancel(Animator arg0) {
						try {
							pageBaseViewContent.removeView(view);
							mWindowManager.removeViewImmediate(pageBaseView);
						} catch (Exception e) { }
					}
				});
				vpa.translationY(wizardHeight);
			} else {
				try {
					pageBaseViewContent.removeView(view);
				} catch (Exception e) { }
			}
		}

		/**
		 * The page is added before the lookups, since its views and the base containers are found
		 * through pageBaseView only after showPage attaches them.
		 */
		private void showPagePickFreezeAccessibility() {
			showPage(pagePickFreezeView);
			pagePickFreezeViewContent = (LinearLayout) pageBaseView.findViewById(R.id.FreezeSettingsPageFreezeAccessibility);
			pagePickFreezeViewButtonNext = (TextView) pageBaseView.findViewById(R.id.ButtonFreezeAccessibilityNext);
			// Like the menu, all four containers get the same explicit height so the sheet is
			// exactly wizardHeight tall.
			pageBaseViewBase.getLayoutParams().height = wizardHeight;
			pageBaseViewCanvas.getLayoutParams().height = wizardHeight;
			pageBaseViewContent.getLayoutParams().height = wizardHeight;
			pagePickFreezeViewContent.getLayoutParams().height = wizardHeight;
			ViewPropertyAnimator vpa = pageBaseView.animate();
			vpa.setDuration(300);
			vpa.setInterpolator(new DecelerateInterpolator());
			vpa.translationY(0);
			pageBaseView.setFocusableInTouchMode(true);
			pageBaseView.requestFocus();
			pageBaseView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						hideCount++;
						if (hideCount == 1) {
							hidePage(pagePickFreezeView, true);
							return true;
						}
					}
					return false;
				}
			});
			pageBaseView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					hideCount++;
					if (hideCount == 1) {
						hidePage(pagePickFreezeView, true);
					}
				}
			});
			pagePickFreezeViewButtonNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The slide-out starts before the settings page opens; the actual removal
					// happens later, in the animation listener.
					hidePage(pagePickFreezeView, true);
					// Stop the accessibility button runnable
					try { if (mMaintainFreezeButtonsStateHandler != null) {
								mMaintainFreezeButtonsStateHandler.removeCallbacks(runnableMaintainFreezeButtonsState);
					} } catch (Exception e) { }
					// Level 2 is stored ahead of the grant with the poll stopped, the same way
					// startFreezeAccessibilitySetupWizard does it.
					mFreezeApplication.setFreezeButtons(2);
					mFreezeApplication.savePreferences();
					// Launch the accessibility settings
					final Intent i = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// mContext is the context passed to the constructor, and
					// FLAG_ACTIVITY_NEW_TASK lets this start work from a non-activity context.
					mContext.startActivity(i);
				}
			});
		}
		
	}

}
