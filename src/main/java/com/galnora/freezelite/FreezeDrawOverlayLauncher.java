/*
 * Runs as a started service that, on the draw-overlay guide action, puts a full-screen dimmed
 * system-alert window over everything to explain the draw-over-apps permission. Pressing back on
 * that window opens the system overlay-permission settings, removes the window and stops the
 * service. Tapping the got-it text only removes the window and stops the service. Any other start
 * intent shows nothing.
 */
package com.galnora.freezelite;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.IBinder;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class FreezeDrawOverlayLauncher extends Service {

    private static final String TAG = "FreezeDrawOverlayLauncher";
    public static final String INTENT_DRAW_OVERLAY_GUIDE = "com.galnora.freeze.DRAW_OVERLAY_GUIDE";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as when the system restarts the service, shows nothing.
        if( intent != null && INTENT_DRAW_OVERLAY_GUIDE.equalsIgnoreCase(intent.getAction()) ) {
            showDrawOverlayGuide();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /* Counts back key presses while the guide is shown */
    int mDrawOverlayGuideCount = 0;

    public void showDrawOverlayGuide() {
        final WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The italic font is loaded from assets on every call and applied to both texts.
        Typeface mTypeface = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Italic.ttf");

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // Leaving out FLAG_NOT_FOCUSABLE lets the window take input focus, so the back key can
        // reach the listener below; FLAG_DIM_BEHIND with dimAmount 0.8 darkens whatever lies
        // underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.dimAmount = 0.8f;

        final View drawOverlayGuideView = LayoutInflater.from(this).inflate(R.layout.freeze_settings_turn_on, null);
        TextView drawOverlayIntro = (TextView) drawOverlayGuideView.findViewById(R.id.FreezeSettingsTurnOnIntro);
        TextView drawOverlayGotIt = (TextView) drawOverlayGuideView.findViewById(R.id.FreezeSettingsTurnOnButtonGotIt);
        drawOverlayIntro.setTypeface(mTypeface);
        drawOverlayGotIt.setTypeface(mTypeface);

        // Reset so that a new guide starts counting back presses from zero.
        mDrawOverlayGuideCount = 0;
        // The view was just inflated and is not attached yet, so this check passes on every call
        // and each call adds its own window.
        if (!drawOverlayGuideView.isShown()) {
            mWindowManager.addView(drawOverlayGuideView, layoutParams);
            // The view needs focus in touch mode to receive key events such as back.
            drawOverlayGuideView.setFocusableInTouchMode(true);
            drawOverlayGuideView.requestFocus();

            drawOverlayGuideView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        mDrawOverlayGuideCount++;
                        // Only the first back press acts; removing the guide resets the count for
                        // any other guide window. If starting the settings screen throws, the
                        // guide stays shown, and later back presses are not consumed.
                        if (mDrawOverlayGuideCount == 1){
                            try {
                                Intent intentOverlaySetting = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                                // Starting an activity from a non-activity context requires
                                // FLAG_ACTIVITY_NEW_TASK.
                                intentOverlaySetting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getApplicationContext().startActivity(intentOverlaySetting);
                                // The window is removed only after the settings screen has started
                                // without throwing.
                                mWindowManager.removeView(drawOverlayGuideView);
                                mDrawOverlayGuideCount = 0;
                                stopSelf();
                                return true;
                            } catch (Exception eactivity) {
                                return true;
                            }
                        }
                    }
                    return false;           // return TRUE if you have handled the key
                }
            });

            drawOverlayGotIt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If removal throws, the exception is swallowed and stopSelf is skipped, so
                    // the service stays started.
                    try {
                        mWindowManager.removeView(drawOverlayGuideView);
                        stopSelf();
                    } catch( Exception e1 ){

                    }
                }
            });
        }
    }
}
