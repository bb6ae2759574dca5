/*
 * Shows a full-screen window over other apps that swallows touches and, depending on application
 * settings, volume and hardware keys, then removes it again on a countdown, a swipe of a star bar,
 * a recognized "unfreeze" gesture, rapid taps or screen-off after failed gestures. show first adds
 * a zero-height probe window to learn whether the status bar occupies the top; only when that
 * probe is detached is the real frame added and rotation lock, screen-on, the countdown, a white
 * flash and gesture recognition started. hide registers a detach listener that clears the view
 * fields, cancels every pending handler, restores rotation and then removes the frame.
 * mShowHideLock spans each sequence, so a show or hide that arrives while one is in flight is
 * dropped rather than queued.
 */
package com.galnora.freezelite;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

/**
 * Listens to three sources that all end or adjust the freeze: rating changes of the timeout bar
 * (drag or countdown reaching zero), performed gestures on the overlay, and light sensor readings
 * that set the bar's transparency. Handlers are created without a looper argument, so their
 * runnables run on the thread that created them, and all of them share the fields below.
 */
public class FreezeOverlay implements RatingBar.OnRatingBarChangeListener, GestureOverlayView.OnGesturePerformedListener, SensorEventListener 
{
  private final String TAG = "FreezeOverlay";
  /**
   * Selects between applying a lock and restoring the saved state in keepScreenOn and
   * freezeRotation.
   */
  public enum FreezeMode { Enable, Disable }
  /**
   * One fair permit shared by show and hide; both use tryAcquire, so a call made while the other
   * sequence holds it returns without doing anything. show releases it after the frame is
   * attached, hide after the frame is detached.
   */
  private final Semaphore mShowHideLock = new Semaphore(1, true);
  /**
   * Allows one alpha tween of the timeout bar at a time. Light readings that arrive while a tween
   * runs are ignored. It is released when the tween ends or fails to start, or by hide when the
   * reading's tween has not run yet.
   */
  private final Semaphore mTweenStatusBarLock = new Semaphore(1, true);
   
  /**
   * Set by show and reused by runnables and listeners that call hide or read system services
   * later.
   */
  private Context mContext;
  private WindowManager mWindowManager;
  private IntentFilter mFreezeOverlayFilter;
  private FreezeOverlayReceiver mFreezeOverlayReceiver;
  /**
   * Root of the overlay window; null before the first show and again after hide's detach cleanup,
   * which is what isVisible relies on.
   */
  private ViewGroup mFreezeFrameLayout; 
  /**
   * Full-screen view used for the white flash; it sits under all other children and is GONE and
   * fully transparent except while flashing.
   */
  private ImageView mFreezeVisualView;
  /**
   * Star bar whose rating shows the remaining countdown; a rating of zero or less hides the
   * overlay.
   */
  private RatingBar mFreezeTimeoutBar;
  /**
   * Hint text that fades in after ten failed gestures and out again five seconds later.
   */
  private TextView mFreezeGestureEscapeTitle;
  private TrackView mTrackView;
  private FreezeApplication mFreezeApplication;
  private Typeface mTypefaceItalic;
  
  /**
   * Guards the capture of the bar's layout margin and alpha; while false those values are re-read
   * from the freshly inflated layout on each show.
   */
  private boolean mGetOnceValues;
  private int mTimeoutBarVerticalOffset;
  /**
   * Alpha the bar has in the layout; the light tween adds to it and each show resets the bar to
   * it.
   */
  private float mStatusBarOriginalAlpha;
  /**
   * Alpha the last finished light tween reached, used as the start of the next tween.
   */
  private float mStatusBarCurrentAlpha;
  
  /**
   * Saved USER_ROTATION and ACCELEROMETER_ROTATION values; -1 means nothing was saved, so Disable
   * leaves the setting alone.
   */
  private int mOriginalOrientationValue;
  private int mOriginalRotationValue;
  
  /**
   * Largest gap in milliseconds between two touch-downs that still counts them as one tap run.
   */
  private int mTouchFrequency;
  private long mLastTouchTime;
  private long mCurrentTouchTime;
  private int mTouchCount;
  private int mStarCount;
  /**
   * Rating units removed per countdown tick, chosen from the timeout length.
   */
  private float mStarStepSize;
  private int mTimeout;
  /**
   * Ticks needed to empty the full bar, for example 5 stars at step 0.02 give 250 ticks.
   */
  private float mStarStepsTotal;
  /**
   * Ticks left; the countdown sets rating = step size × this value and a user drag rewrites it.
   */
  private float mStarStepsRemaining;
  private GestureOverlayView mGestureOverlay;
  private GestureLibrary mGestureLibrary;
  private boolean mGestureLibraryLoaded;  
  /**
   * Failed gesture count; reaching 10 shows the hint and lets a screen-off broadcast hide the
   * overlay.
   */
  private int mFreezeGestureAttempts;
  /**
   * When true the spotlight TrackView reacts to touches; it is false in gesture mode and after a
   * tap run triggers unfreezing.
   */
  private boolean mTrackViewTouchEnable;
  private boolean mStatusBarVisible;
  /**
   * Requests that the flash, or freezeEnabledVisual directly when no flash runs, ends by calling
   * hide.
   */
  private boolean mHideAfterVisual;
  private Sensor mLightSensor;
  private SensorManager mSensorManager;
  private float mLastLightValue;
  private float mLightSensorMaxValue;
  /**
   * Each handler is created when its runnable is posted and set back to null by that runnable or
   * by hide, so a non-null value marks work that has not finished.
   */
  private Handler mTimeoutLightHandler;
  private Handler mGestureEscapeFadeInHandler;
  private Handler mGestureEscapeFadeOutHandler;
  private Handler mRecentsHomeHandler;
  private Handler mFreezeVisualHandler;
  private Handler mTimeoutHandler;
  private Runnable runnableFreezeVisual;
  private Runnable runnableGestureEscapeFadeIn;
  private Runnable runnableGestureEscapeFadeOut;
  private Runnable runnableTimeout;
  private Runnable runnableTimeoutLight;
 
  /**
   * Builds nothing; all views and state are created in show.
   */
  public FreezeOverlay()
  {
    this.mGetOnceValues = false; 
  }
  
  /**
   * Does nothing when overlay permission is missing, the overlay is already shown, freezing is not
   * permitted or another show or hide holds the lock.
   */
  public void show(Context context)
  {  
    mFreezeApplication = ((FreezeApplication)context.getApplicationContext());
    
    // From API 23 drawing over other apps needs a runtime grant; without it the service is stopped
    // and nothing is shown.
    if (Build.VERSION.SDK_INT >= 23)
    {
      if (!Settings.canDrawOverlays(context))
      {
        Intent serviceIntent = new Intent(context, FreezeService.class);
        serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        context.stopService(serviceIntent);    
        return;
      }
    }
    
    if ( (!isVisible()) && (mFreezeApplication.isFreezePermitted()) )
    {
      // The permit taken here is released either in the probe's detach listener or in the catch
      // below if setup fails before the probe is added.
      if (mShowHideLock.tryAcquire())
      {     
        try
        {
          mContext = context;
          mWindowManager = ( WindowManager ) context.getSystemService(Context.WINDOW_SERVICE);   
          LayoutInflater mLayoutInflater = LayoutInflater.from(context); 

          mFreezeFrameLayout = new FreezeFrameLayout(context) 
          {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event)
            {
              try
              {
                // Tap counting runs only with the setting on and while the flash view is gone and
                // transparent, so taps during a flash do not start another run.
                if (mFreezeApplication.getFreezeOnTouch() > 1 && !mFreezeVisualView.isShown() && mFreezeVisualView.getAlpha() <= 0.0f)
                {
                  freezeOnTouchProcessing(event);
                }
              } catch (Exception ex) { Log.d(TAG, "FreezeOverlay.show() Exception 1: " + ex); }
      
              // The event is still dispatched, so the gesture overlay and the TrackView keep
              // receiving it.
              return super.dispatchTouchEvent(event);
            }
            
            @Override
            public boolean dispatchKeyEvent(KeyEvent event)
            {
              try
              {
                // Returning true consumes the volume keys so they never reach the rest of the
                // system while frozen.
                if (mFreezeApplication.getFreezeVolume() > 1)
                {
                  switch (event.getKeyCode())
                  {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                    case KeyEvent.KEYCODE_VOLUME_MUTE:
                      return true;  
                  }
                }
                
                // Same consumption for the listed hardware and navigation keys when the buttons
                // setting is above 1.
                if (mFreezeApplication.getFreezeButtons() > 1)
                {
                  switch (event.getKeyCode())
                  {
                    case KeyEvent.KEYCODE_HOME:
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_CALL:
                    case KeyEvent.KEYCODE_ENDCALL:
                    case KeyEvent.KEYCODE_POWER:
                    case KeyEvent.KEYCODE_CAMERA:
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_FOCUS:
                    case KeyEvent.KEYCODE_MENU:
                    case KeyEvent.KEYCODE_SEARCH:
                    case KeyEvent.KEYCODE_MUTE:
                    case KeyEvent.KEYCODE_FORWARD:
                    case KeyEvent.KEYCODE_SETTINGS:
                    case KeyEvent.KEYCODE_APP_SWITCH:
                    case KeyEvent.KEYCODE_MANNER_MODE:
                    case KeyEvent.KEYCODE_CONTACTS:
                    case KeyEvent.KEYCODE_BRIGHTNESS_DOWN:
                    case KeyEvent.KEYCODE_BRIGHTNESS_UP:
                      return true;  
                  }
                }
              } catch (Exception ex) { Log.d(TAG, "FreezeOverlay.show() Exception 2: " + ex); }
      
              return super.dispatchKeyEvent(event);
            }
          };
          
          // Reset state
          mOriginalOrientationValue= -1;
          // The same instance can be shown again after hide, so every counter and flag is reset
          // here rather than in the constructor.
          mOriginalRotationValue = -1;
          mTouchFrequency = 500; 
          mLastTouchTime = 0;
          mCurrentTouchTime = 0;
          mTouchCount = 0;
          mStarCount = 0;
          mStarStepSize = 0.0f;
          mTimeout = 0;
          mStarStepsTotal = 0.0f;
          mStarStepsRemaining = 0.0f;
          mGestureLibrary = null;
          mGestureLibraryLoaded = false;
          mFreezeGestureAttempts = 0;
          mStatusBarVisible = true;
          mHideAfterVisual = false;
          
          // handlers and runnables
          runnableGestureEscapeFadeIn = new Runnable() 
          {
            @Override
            public void run() 
            {
              try
              {
                ObjectAnimator oa = ObjectAnimator.ofFloat(mFreezeGestureEscapeTitle, "alpha", 0f, 1f);
                oa.addListener(new Animator.AnimatorListener()
                {
                  @Override
                  public void onAnimationStart(Animator animation) 
                  {              
                  }
                  
                  @Override
                  public void onAnimationEnd(Animator animation) 
                  {
                    try
                    {
                      mGestureEscapeFadeOutHandler = new Handler();
                      mGestureEscapeFadeOutHandler.postDelayed(runnableGestureEscapeFadeOut, 5000);
                    } catch (Exception ex) { Log.d(TAG, "FreezeOverlay.show() Exception 3: " + ex); }
                  } 
                  
                  @Override
                  public void onAnimationCancel(Animator animation) 
                  {              
                  }
                  
                  @Override
                  public void onAnimationRepeat(Animator animation) 
                  {              
                  }
                });
                oa.setInterpolator(new DecelerateInterpolator());
                oa.setDuration(1000);
                oa.start();
              } catch (Exception ex) { Log.d(TAG, "FreezeOverlay.show() Exception 4: " + ex); }
              finally
              {
                try
                {
                  // Removes itself and nulls the handler, so hide only finds handlers whose work
                  // is still pending.
                  if (mGestureEscapeFadeInHandler != null)
                  {
                    mGestureEscapeFadeInHandler.removeCallbacks(runnableGestureEscapeFadeIn);
                  }
                } catch (Exception exRe) { }  
                finally { mGestureEscapeFadeInHandler = null; }  
              }
            }
          };
          
          runnableGestureEscapeFadeOut = new Runnable() 
          {
            @Override
            public void run() 
            {
              try
              {
                // Resetting the attempt count means ten more failures are needed before the hint
                // appears again.
                mFreezeGestureAttempts = 0;
                ObjectAnimator oa = ObjectAnimator.ofFloat(mFreezeGestureEscapeTitle, "alpha", 1f, 0f);
                oa.setInterpolator(new DecelerateInterpolator());
                oa.setDuration(1000);
                oa.start();
              } catch (Exception ex) { Log.d(TAG, "FreezeOverlay.show() Exception 5: " + ex); }
              finally
              {
                try
                {
                  if (mGestureEscapeFadeOutHandler != null)
                  {
                    mGestureEscapeFadeOutHandler.removeCallbacks(runnableGestureEscapeFadeOut);
                  }
                } catch (Exception exRe) { }  
                finally { mGestureEscapeFadeOutHandler = null; }  
              }
            }
          };
          
          // One countdown tick: removes a step, redraws the bar and re-posts itself until the
          // steps run out.
          runnableTimeout = new Runnable()
          {
            @Override
            public void run() 
            {
              try
              {
                mStarStepsRemaining = mStarStepsRemaining - 1.0f;
                // While at least zero steps remain the bar is redrawn; the first tick past zero
                // hides the overlay and stops re-posting.
                if (mStarStepsRemaining >= 0)
                {
                  try
                  {
                    if (mFreezeTimeoutBar != null)
                    {
                      mFreezeTimeoutBar.setRating(mStarStepSize * mStarStepsRemaining);
                    }                  
                  } catch (Exception ex) { Log.d(TAG, "FreezeOverlay.show() Exception 8: " + ex); }
                  
                  try
                  {
                    if (mTimeoutHandler != null)
                    {
                      // Tick delay = timeout ms / total steps; for 20 s and 250 steps that is
                      // 20000 / 250 = 80 ms, so the bar empties in about the configured time.
                      mTimeoutHandler.postDelayed(this, (long) (mTimeout * 1000 / mStarStepsTotal));
                    }
                  } catch (Exception ex) { Log.d(TAG, "FreezeOverlay.show() Exception 9: " + ex); }
                }
                else
                {
                  hide(mContext);
                }
              } catch (Exception ex) { Log.d(TAG, "FreezeOverlay.show() Exception 10: " + ex); }
            }
          };
          
          runnableTimeoutLight = new Runnable()
          {
            @Override
            public void run() 
            {
              try
              { 
                // Adds 0.1 alpha per percent of the sensor's maximum range; with original alpha
                // 0.3, range 10000 and reading 500 the result is 0.3 + 0.1 × 5 = 0.8, clamped to
                // 0.7. A reading of 0 leaves 0.3, which the clamp raises only if below 0.15.
                float newAlpha = mStatusBarOriginalAlpha + (0.10f * (mLastLightValue / (mLightSensorMaxValue / 100)));
                
                // A range of zero with a reading of zero gives 0/0 = NaN, which falls back to 0.5;
                // a positive reading over a zero range gives infinity and is clamped to 0.7.
                if (Float.isNaN(newAlpha))
                                      { newAlpha = 0.5f; }
                else if (newAlpha > 0.7f)    { newAlpha = 0.7f; }
                else if (newAlpha < 0.15f)   { newAlpha = 0.15f; }
                final float newAlpha2 = newAlpha;
                
                // Tweens from the alpha the last tween ended at, not the bar's current drawn
                // alpha.
                final ObjectAnimator oa = ObjectAnimator.ofFloat(mFreezeTimeoutBar, "alpha", mStatusBarCurrentAlpha, newAlpha2);
                oa.addListener(new Animator.AnimatorListener()
                {
                  @Override
                  public void onAnimationStart(Animator animation) 
                  {              
                  }
                  
                  @Override
                  public void onAnimationEnd(Animator animation) 
                  {
                    try
                    {
                      oa.addListener(null);
                      oa.addUpdateListener(null);
                      // Stores the target as the start of the next tween and then frees the permit
                      // so the next light reading can start one.
                      mStatusBarCurrentAlpha = newAlpha2;
                    } catch (Exception ex) { }
                    finally
                    {
                      try
                      {
                        mTweenStatusBarLock.release();
                      } catch (Exception rex) { }
                    }
                  } 
                  
                  @Override
                  public void onAnimationCancel(Animator animation) 
                  {              
                  }
                  
                  @Override
                  public void onAnimationRepeat(Animator animation) 
                  {              
                  }
                });
                oa.setInterpolator(new DecelerateInterpolator());
                oa.setDuration(1000);
                oa.start();          
              } catch (Exception ex) 
              {
                try
                {
                  // When setup throws, onAnimationEnd never runs, so the permit has to be released
                  // here or no later reading would ever tween.
                  mTweenStatusBarLock.release();
                } catch (Exception rex) { }
              }
              finally
              {
                try
                {
                  if (mTimeoutLightHandler != null)
                  {
                    mTimeoutLightHandler.removeCallbacks(runnableTimeoutLight);
                  }
                } catch (Exception exRe) { }
                finally { mTimeoutLightHandler = null; }  
              }
            }
          };
          
          // Flashes the screen white at 0.9 alpha and fades it to 0 over 1.5 seconds, optionally
          // hiding the overlay at the end.
          runnableFreezeVisual = new Runnable() 
          {
            // Polls up to ten times, 100 ms apart, for the flash view to become shown before
            // starting its animation.
            final int max_wait_timeout = 10; //*100ms
            final float begin_alpha = 0.9f;
            final float end_alpha = 0.0f;
            int count = 0;
            
            @Override
            public void run() 
            {
              try
              {
                mFreezeVisualView.setBackgroundColor(Color.WHITE);
                mFreezeVisualView.setAlpha(begin_alpha);
                mFreezeVisualView.setVisibility(View.VISIBLE);
                mFreezeVisualView.requestLayout();
                
                while (mFreezeVisualView.isShown() == false && count < max_wait_timeout)
                {
                  try { Thread.sleep(100); } catch (InterruptedException ie) { }

                  count = count + 1;
                }
                
                Animation visual = new Animation() 
                {
                  @Override
                  protected void applyTransformation(float interpolatedTime, Transformation t)
                  {
                    try
                    {
                      // At the end the view is made GONE and transparent, which re-enables tap
                      // counting, and a pending unfreeze is carried out.
                      if (interpolatedTime == 1f)
                      {
                        mFreezeVisualView.setAlpha(end_alpha);
                        mFreezeVisualView.setVisibility(View.GONE);
                        mFreezeVisualView.clearAnimation();
                        
                        if (mHideAfterVisual)
                        {
                          mHideAfterVisual = false;
                          hide(mContext);
                        }
                      }
                      else
                      {
                        // Linear blend of the shaped time, for example 0.9 + (0 − 0.9) × 0.5 =
                        // 0.45 at half the interpolated time; the 3.0 decelerate factor makes most
                        // of the fade happen early.
                        float new_alpha = begin_alpha + ((end_alpha - begin_alpha) * interpolatedTime);
                        mFreezeVisualView.setAlpha(new_alpha);
                        mFreezeVisualView.requestLayout();
                      }
                    } catch (Exception ex) { }
                  }

                  @Override
                  public boolean willChangeBounds()
                  {
                    return true;
                  }
                };
                
                visual.setInterpolator(new DecelerateInterpolator(3.0f));
                visual.setDuration(1500);
                
                // A system overlay window does not receive touch input, so during the fade-out
                // before hide the device is already usable behind the flash.
                if (mHideAfterVisual) // re-add the overlay as a system overlay window while the visual fades out
                {
                  WindowManager.LayoutParams freezeFrameLayoutParams = new WindowManager.LayoutParams();
                  freezeFrameLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                  freezeFrameLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                  freezeFrameLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
                  freezeFrameLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                  freezeFrameLayoutParams.format = PixelFormat.TRANSLUCENT;  
                  mFreezeGestureEscapeTitle.setAlpha(0);
                  
                  try
                  {
                    mWindowManager.removeView(mFreezeFrameLayout);
                    mWindowManager.addView(mFreezeFrameLayout, freezeFrameLayoutParams);
                  } catch (Exception ex) { Log.d(TAG, "FreezeOverlay.show() Exception 12: " + ex); }
                }
                
                mFreezeVisualView.startAnimation(visual);

                // Removes itself and nulls the handler so hide sees no pending flash.
                try
                {
                  if (mFreezeVisualHandler != null)
                  {
                    mFreezeVisualHandler.removeCallbacks(runnableFreezeVisual);
                  }
                } catch (Exception exRe) { }
                finally { mFreezeVisualHandler = null; }  
              } catch (Exception ex) { Log.d(TAG, "FreezeOverlay.show() Exception 13: " + ex); } 
            }
          };
          
          // The inflated layout becomes children of the frame; the lookups below depend on its
          // ids.
          mLayoutInflater.inflate(R.layout.freeze_overlay,mFreezeFrameLayout);      
          mFreezeGestureEscapeTitle = (TextView)mFreezeFrameLayout.findViewById(R.id.FreezeOverlayGestureEscapeTitle);
          mFreezeTimeoutBar = (RatingBar)mFreezeFrameLayout.findViewById(R.id.FreezeOverlayTimeoutBar); 
          mGestureOverlay = (GestureOverlayView)mFreezeFrameLayout.findViewById(R.id.FreezeOverlayRootView);
          mTypefaceItalic = Typeface.createFromAsset(mContext.getAssets(), "fonts/NotoSans-Italic.ttf");
          mFreezeGestureEscapeTitle.setTypeface(mTypefaceItalic);
          mFreezeGestureEscapeTitle.setAlpha(0);
          
          if (!mGetOnceValues)
          {
            // Keep the RatingBar's layout top margin and alpha.
            mTimeoutBarVerticalOffset = ((ViewGroup.MarginLayoutParams)mFreezeTimeoutBar.getLayoutParams()).topMargin; 
            mStatusBarOriginalAlpha  = mFreezeTimeoutBar.getAlpha(); 
            mStatusBarCurrentAlpha  = mStatusBarOriginalAlpha;
          }
          
          // Reapplies the saved margin and alpha and fills the bar, since values from a previous
          // freeze may have changed them.
          ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mFreezeTimeoutBar.getLayoutParams();
          mlp.topMargin = mTimeoutBarVerticalOffset;
          mFreezeTimeoutBar.setAlpha(mStatusBarOriginalAlpha);
          mFreezeTimeoutBar.setRating(mFreezeTimeoutBar.getMax());
          mTrackView = new TrackView(context);
          mTrackViewTouchEnable = false;
          // The spotlight view is inserted as the gesture overlay's first child so the layout's
          // own children draw above it.
          mGestureOverlay.addView(mTrackView,0);
          mFreezeVisualView = new ImageView(context);
          mFreezeVisualView.setAlpha(0.0f);
          mFreezeVisualView.setVisibility(View.GONE);
          mFreezeVisualView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
          // Index 0 puts the flash view beneath everything else in the frame.
          mFreezeFrameLayout.addView(mFreezeVisualView,0);
          
          // Configure gesture changes here
          {
            // Gesture mode prepares the screen-off receiver, draws strokes and listens for
            // gestures; otherwise strokes are hidden and the spotlight follows the finger instead.
            if (mFreezeApplication.getFreezeOnGesture() > 1)
            {
              mFreezeOverlayReceiver = new FreezeOverlayReceiver();
              mFreezeOverlayFilter = new IntentFilter();
              mFreezeOverlayFilter.addAction(Intent.ACTION_SCREEN_OFF);
              mTrackViewTouchEnable = false;
              mGestureOverlay.setGestureVisible(true);
              mGestureOverlay.removeAllOnGesturePerformedListeners();
              mGestureOverlay.addOnGesturePerformedListener(this);
            }
            else
            {
              mTrackViewTouchEnable = true;
              mGestureOverlay.setGestureVisible(false);
              mGestureOverlay.removeAllOnGesturePerformedListeners();
            }
          }
          
          // Probe the status bar visibility with a zero-height window at the top of the screen
          final WindowManager.LayoutParams testStatusBarParams = new WindowManager.LayoutParams();
          testStatusBarParams.height    = 0;
          testStatusBarParams.width     = WindowManager.LayoutParams.MATCH_PARENT;
          testStatusBarParams.gravity   = Gravity.TOP;
          testStatusBarParams.type      = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
          testStatusBarParams.format    = PixelFormat.TRANSLUCENT;
          final View testStatusBarView = new View(context);
  
          testStatusBarView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() 
          {
            @Override
            public void onLayoutChange( View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) 
            {
              try
              {
                testStatusBarView.addOnLayoutChangeListener(null);
                final int[] pos = new int[2];
                testStatusBarView.getLocationOnScreen( pos );
  
                // A y above zero means something occupies the top of the screen.
                mStatusBarVisible = pos[1] > 0;                  
                // Removing the probe detaches it, which triggers the listener that builds the real
                // overlay.
                mWindowManager.removeView(testStatusBarView);
  
                ViewGroup.LayoutParams lp = mFreezeTimeoutBar.getLayoutParams();
                // The bar is made as tall as the status bar area, for example 72 px when the probe
                // sits at y = 72, and 10 px when nothing is there.
                lp.height = pos[1] <= 0 ? 10 : pos[1];
                mFreezeTimeoutBar.setLayoutParams(lp);
              } catch (Exception ex) { mStatusBarVisible = true; }
            }
          });
  
          testStatusBarView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
          {
            @Override
            public void onViewAttachedToWindow(View view) 
            {
            }
  
            // Rotation, screen-on and swipe mode are set before the frame is added, and the permit
            // is released in the finally whether adding succeeds or not.
            @Override
            public void onViewDetachedFromWindow(View view) 
            {
              // Once the probe window is gone, put the overlay into freeze mode
              keepScreenOn(FreezeMode.Enable);
              freezeRotation(FreezeMode.Enable);
              timeoutSwipeEnable();
              
              WindowManager.LayoutParams freezeFrameLayoutParams = new WindowManager.LayoutParams();
              freezeFrameLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
              freezeFrameLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
              // A full-screen window of this type is layered above ordinary app windows and takes
              // the touches and keys the dispatch overrides consume.
              freezeFrameLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
              freezeFrameLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
              freezeFrameLayoutParams.format = PixelFormat.TRANSLUCENT;
              
              try
              {
                // Guards against adding the frame twice if the probe detaches more than once.
                if(!mFreezeFrameLayout.isShown())
                {
                  mWindowManager.addView(mFreezeFrameLayout,freezeFrameLayoutParams);   

                  if (!mStatusBarVisible)
                  {
                    // Without a visible status bar the frame asks for full-screen mode so the bar
                    // does not reappear while frozen.
                    mFreezeFrameLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                  }
                  
                  // The countdown and flash start only after the frame is attached, so their views
                  // exist on screen.
                  timeoutEnable();
                  freezeEnabledVisual();
                
                  mFreezeApplication.manageSensors();
                    
                  if (mFreezeApplication.getFreezeOnGesture() > 1)
                  {
                    // set up gesture listener
                    mGestureLibrary = GestureLibraries.fromPrivateFile(context, "freezelite_gestures");
                    // A failed load leaves mGestureLibraryLoaded false, and every gesture is then
                    // cleared without being recognized.
                    mGestureLibraryLoaded = mGestureLibrary.load();
                      
                    // set up broadcast receiver for screen off
                    context.registerReceiver(mFreezeOverlayReceiver, mFreezeOverlayFilter);
                  }
                }
              } catch (Exception ex) { Log.d(TAG, "FreezeOverlay.show() Exception 15: " + ex); }
              finally { mShowHideLock.release(); }
            }
          });
          
          // Adding the probe starts the chain of layout, removal and detach that finishes show.
          if (!testStatusBarView.isShown())
          {
            mWindowManager.addView(testStatusBarView, testStatusBarParams); 
          }           
        } catch (Exception ex) 
        { 
          // Setup failed before the chain started, so the permit would otherwise stay taken and
          // block every later show and hide.
          mShowHideLock.release();
          Log.d(TAG, "FreezeOverlay.show() Exception 16: " + ex);
        }
      }
    }
  }

  /**
   * Runs only when the frame is shown and no other show or hide holds the permit; the cleanup that
   * releases it runs when the frame detaches.
   */
  public void hide(Context context) 
  {   
    if ( (isVisible()) && (mShowHideLock.tryAcquire()) )
    {
      try
      {
        mFreezeFrameLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() 
        {
          @Override
          public void onViewAttachedToWindow(View view) 
          {
          }
                  
          @Override
          public void onViewDetachedFromWindow(View view) 
          {
            try
            {
              // Drops every view reference so the next show inflates a fresh tree.
              mFreezeFrameLayout.addOnAttachStateChangeListener(null);
              mFreezeFrameLayout.removeView(mFreezeVisualView);

              mFreezeFrameLayout        = null;
              mFreezeVisualView         = null;
              mGestureOverlay.removeView(mTrackView);
              mTrackView.terminate();
              mTrackView                = null;
              mFreezeTimeoutBar.setOnRatingBarChangeListener(null);
              // Clears the package name the application stored for this freeze.
              mFreezeApplication.mFreezeTopPackageNameOnFreeze  = null;    
              mGestureOverlay           = null; 
              mFreezeTimeoutBar         = null;
              mFreezeGestureEscapeTitle = null;
              mFreezeApplication        = null;
              mWindowManager            = null;
              System.gc();
            } catch (Exception ex) { Log.d(TAG, "FreezeOverlay.hide() Exception: " + ex); }
            finally {  mShowHideLock.release(); }
          }
        });
                      
        // Cleanup
        if (mFreezeApplication.getFreezeOnGesture() > 1)
        {
          try
          {
            context.unregisterReceiver(mFreezeOverlayReceiver);
            mFreezeOverlayFilter = null;
            mFreezeOverlayReceiver = null;
            mGestureLibrary = null;
          }
          catch (Exception ex) { }
        }

        try
        {
          // Hides the spotlight and hint and restores rotation and screen-on before the window
          // goes away.
          mTrackView.hide();
          mFreezeGestureEscapeTitle.setAlpha(0);
          mGestureOverlay.removeAllOnGesturePerformedListeners();
          freezeRotation(FreezeMode.Disable);
          keepScreenOn(FreezeMode.Disable);
        } catch (Exception ex) { }
        
        // Each pending handler is cancelled and its runnable dropped; show creates new runnables
        // next time.
        try
        {
          if (mGestureEscapeFadeInHandler != null)
          { 
            mGestureEscapeFadeInHandler.removeCallbacksAndMessages(null);
            mGestureEscapeFadeInHandler = null;
            runnableGestureEscapeFadeIn = null;
          }
        } catch (Exception ex) { }
        
        try
        {
          if (mGestureEscapeFadeOutHandler != null)
          { 
            mGestureEscapeFadeOutHandler.removeCallbacksAndMessages(null);
            mGestureEscapeFadeOutHandler = null;
            runnableGestureEscapeFadeOut = null;
          }
        } catch (Exception ex) { }
        
        try
        {
          if (mRecentsHomeHandler != null)
          {
            mRecentsHomeHandler.removeCallbacksAndMessages(null);
            mRecentsHomeHandler = null;
          }
        } catch (Exception ex) { }
        
        try
        {
          if (mTimeoutHandler != null)
          {
            mTimeoutHandler.removeCallbacksAndMessages(null);
            mTimeoutHandler = null;
            runnableTimeout = null;
          }
        } catch (Exception ex) { }          
        
        try
        {
          if (mTimeoutLightHandler != null)
          {
            mTimeoutLightHandler.removeCallbacksAndMessages(null);
            mTimeoutLightHandler = null;
            runnableTimeoutLight = null;
            // The handler is still set only when a reading's tween had not started, so that
            // reading's permit is returned here.
            mTweenStatusBarLock.release();
          }
        } catch (Exception ex) { }
        
        try
        {
          // Stops light readings so no tween is started against a removed bar.
          if (mLightSensor != null)
          {
            mSensorManager.unregisterListener(this, mLightSensor);
          }
          mSensorManager = null;
        } catch (Exception ex) { }  
        
        try
        {
          if (mFreezeVisualHandler != null)
          {
            mFreezeVisualHandler.removeCallbacksAndMessages(null);
            mFreezeVisualHandler = null;
            runnableFreezeVisual = null;
          }
        } catch (Exception ex) { }
        
        // Starts the detach that runs the listener above and releases the permit.
        mWindowManager.removeView(mFreezeFrameLayout);
        mFreezeApplication.manageSensors();  
      } catch (Exception ex) { mShowHideLock.release();
                               Log.d(TAG, "FreezeOverlay.hide() Exception: " + ex); }
    }
  }

  /**
   * Returns false when no frame exists, when it is not shown, or when checking throws.
   */
  public boolean isVisible() 
  {   
    boolean retValue = false; 
    try { if (mFreezeFrameLayout != null) { retValue = mFreezeFrameLayout.isShown(); } } catch (Exception ex) { }
    return retValue;
  }
      
  /**
   * Counts touch-downs no more than mTouchFrequency apart; with level 3 and taps at 0, 300 and 650
   * ms the counts are 1, 2, 3 and unfreezing starts, while a 600 ms gap resets the count to 1.
   * Only ACTION_DOWN is handled.
   */
  private void freezeOnTouchProcessing(MotionEvent event)
  {
    switch (event.getAction())
    {
      case MotionEvent.ACTION_DOWN:
        mCurrentTouchTime = System.currentTimeMillis(); 
        if (mTouchCount == 0)
        {
          mTouchCount = mTouchCount+1;
        }
        else
        {
          if ( (mCurrentTouchTime - mLastTouchTime) <= mTouchFrequency )
          {
            mTouchCount = mTouchCount+1;
            if (mTouchCount >= mFreezeApplication.getFreezeOnTouchLevel())
            {
              // Marks that hide follows and stops the spotlight; freezeEnabledVisual either
              // flashes first or hides at once, depending on the timeout setting.
              mHideAfterVisual = true;
              mTrackViewTouchEnable = false;
              freezeEnabledVisual();
            }             
          }
          else
          {
            mTouchCount = 1;
          }        
        }
        mLastTouchTime = mCurrentTouchTime;
        break;
    }           
  }
  
  /**
   * Enable applies the keep-screen-on setting to the overlay window; Disable always turns it off.
   */
  private void keepScreenOn(FreezeMode state)
  {
    switch (state)
    {
      case Enable: 
        if (mFreezeApplication.getKeepScreenOn() > 1)
        {
          mFreezeFrameLayout.setKeepScreenOn(true);
        }
        else
        {
          mFreezeFrameLayout.setKeepScreenOn(false); 
        }
        break;
      case Disable: 
        mFreezeFrameLayout.setKeepScreenOn(false); 
        break;
    }
  }
  
  /**
   * Enable saves both rotation settings, pins USER_ROTATION to the current display rotation and
   * turns auto-rotation off; Disable writes back only what was saved and marks it -1 so a second
   * Disable does nothing.
   */
  private void freezeRotation(FreezeMode state)
  {
    switch (state)
    {
      case Enable: 
        if (mFreezeApplication.getFreezeRotation() > 1)
        {
          // Rotation lock on
          try { mOriginalOrientationValue = Settings.System.getInt(mFreezeApplication.getContentResolver(), Settings.System.USER_ROTATION); 
                // If reading or writing throws, the saved value becomes -1 and is never restored.
                Settings.System.putInt(mFreezeApplication.getContentResolver(), Settings.System.USER_ROTATION, mWindowManager.getDefaultDisplay().getRotation()); } 
            catch (Exception ex) { mOriginalOrientationValue = -1; }
          
          try { mOriginalRotationValue = Settings.System.getInt(mFreezeApplication.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
                Settings.System.putInt(mFreezeApplication.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0); } 
            catch (Exception ex) { mOriginalRotationValue = -1; }
        }
        break;
      case Disable: 
        if (mOriginalOrientationValue != -1)
        {
          try 
          { 
            Settings.System.putInt(mFreezeApplication.getContentResolver(), Settings.System.USER_ROTATION, mOriginalOrientationValue); 
            mOriginalOrientationValue = -1; 
          } 
          catch (Exception ex) { }  
        }
        
        if (mOriginalRotationValue != -1)
        {
          try 
          { 
            Settings.System.putInt(mFreezeApplication.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, mOriginalRotationValue); 
            mOriginalRotationValue = -1; 
          } 
          catch (Exception ex) { }  
        }
        break;
    }    
  }
  
  /**
   * In indicator mode the bar ignores touches; only a setting above 1 lets the user drag it.
   */
  private void timeoutSwipeEnable()
  {
    if (mFreezeApplication.getTimeoutSwipeEnable() <= 1)
    {
      mFreezeTimeoutBar.setIsIndicator(true);
    }
    else
    {
      mFreezeTimeoutBar.setIsIndicator(false);
    } 
  }
  
  /**
   * Without a light sensor the manager is dropped and the bar keeps its layout alpha.
   * Unregistering first keeps a repeated call from adding the listener twice.
   */
  private void timeoutLightSensorEnable()
  {   
    mSensorManager = (SensorManager)this.mContext.getSystemService(Context.SENSOR_SERVICE);
    mLightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

    if (mLightSensor == null)
    {
      mSensorManager = null;
    }
    else
    {
      mLightSensorMaxValue = mLightSensor.getMaximumRange();
      mSensorManager.unregisterListener(this, mLightSensor);
      mSensorManager.registerListener(this, mLightSensor, SensorManager.SENSOR_DELAY_UI);
    }
  }
  
  /**
   * Shows the bar with this class as its listener when the timeout setting is above 1; the
   * countdown itself runs only below FREEZE_TIMEOUT_INFINITY, so at that value the bar is shown
   * but never emptied by time.
   */
  private void timeoutEnable()
  {
    if (mFreezeApplication.getTimeoutEnable() > 1)
    {
      mFreezeTimeoutBar.setOnRatingBarChangeListener(this);
      mFreezeTimeoutBar.setVisibility(View.VISIBLE);
      timeoutLightSensorEnable();
    } 
    else
    {
      mFreezeTimeoutBar.setOnRatingBarChangeListener(null);
      mFreezeTimeoutBar.setVisibility(View.INVISIBLE);
    }
    
    if (mFreezeApplication.getTimeoutEnable() > 1 && mFreezeApplication.getTimeoutEnable() < mFreezeApplication.FREEZE_TIMEOUT_INFINITY)
    {
      try
      {
        // convert display level to int       
        mTimeoutHandler = new Handler();
        // The level is read as seconds; a value that is not a number throws, is logged, and leaves
        // no countdown running.
        mTimeout = Integer.parseInt(mFreezeApplication.getTimeoutEnableLevel());
        mStarCount = mFreezeTimeoutBar.getNumStars();
        
        // Longer timeouts get finer steps: 45 s uses 0.01, so 5 stars give 500 steps of 90 ms; 15
        // s uses 0.02, giving 250 steps of 60 ms; 5 s uses 0.03, giving about 166.7 steps of 30
        // ms.
        if (mTimeout >= 30)
        {
          mStarStepSize = 0.01f;
        }
        else if (mTimeout >= 10)
        {
          mStarStepSize = 0.02f;
        }
        else  // mTimeout < 10
        {
          mStarStepSize = 0.03f;
        }
        
        mFreezeTimeoutBar.setStepSize(mStarStepSize);
        mStarStepsTotal = mStarCount * (1.0f/mStarStepSize);
        mStarStepsRemaining = mStarStepsTotal;
        // The first tick runs at once and removes one step right away.
        mTimeoutHandler.postDelayed(runnableTimeout, 0);
      } catch (Exception ex) { Log.d(TAG, "FreezeOverlay.timeoutEnable() Exception: " + ex); }
    }
  }
  
  /**
   * The flash runs only when the timeout setting is 1 or less; otherwise a pending unfreeze hides
   * immediately and no flash is shown.
   */
  private void freezeEnabledVisual()
  {
    if (mFreezeApplication.getTimeoutEnable() <= 1)
    {
      mFreezeVisualHandler = new Handler();
      mFreezeVisualHandler.postDelayed(runnableFreezeVisual, 100);
    }
    else if (mHideAfterVisual)
    {
      mHideAfterVisual = false;
      hide(mContext);
    }
  }
   
  /**
   * A rating of zero or less hides the overlay; a user drag rewrites the remaining steps so the
   * countdown continues from the dragged point, for example rating 3.0 at step 0.02 gives 150
   * steps.
   */
  @Override
  public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
  {
    try
    {
      if (rating <= 0.0f)
      {
        hide(mContext);
      }
      
      if (mFreezeApplication.getTimeoutSwipeEnable() > 1 && fromUser)
      {
        mStarStepsRemaining = ((1/mStarStepSize)*rating);
      }
    } catch (Exception ex) { }
  }
  
  /**
   * Accepts an unfreeze only when the top prediction scores above 3.0, its stroke count equals the
   * configured one and its name is "unfreeze"; a confident match with another name does nothing
   * and does not count as a failure.
   */
  @Override
  public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) 
  {
    try
    {
      if (!mGestureLibraryLoaded) 
      {
        // Without a loaded library the stroke is simply wiped from the overlay.
        overlay.cancelClearAnimation();
        overlay.clear(true);
      } 
      else
      {
        ArrayList<Prediction> predictions = mGestureLibrary.recognize(gesture);
        
        if (predictions.size() > 0 && predictions.get(0).score > 3.0 && mFreezeApplication.getFreezeGestureStrokeCount() == gesture.getStrokesCount()) //stroke count must match the configured one
        {
          String result = predictions.get(0).name;
          if ("unfreeze".equalsIgnoreCase(result))
          {
            mHideAfterVisual = true;
            freezeEnabledVisual();
          }
        }
        else
        { 
          if (mFreezeApplication.getFreezeOnTouch() <= 1) //don't show the escape hint if in freeze-on-touch mode
          {
            if (mFreezeApplication.getTimeoutEnable() > 1 && (mFreezeApplication.getTimeoutEnable() < mFreezeApplication.FREEZE_TIMEOUT_INFINITY || mFreezeApplication.getTimeoutSwipeEnable() > 1)) //don't show if a timeout is running or swipe-able
            {
              //do nothing
            }
            else
            {
              // Counts failures only outside freeze-on-touch mode and when no countdown or swipe
              // offers another way out; from the tenth failure on, each failure posts the hint
              // fade-in again.
              mFreezeGestureAttempts++;
              if (mFreezeGestureAttempts >= 10)
              {
                mGestureEscapeFadeInHandler = new Handler();
                mGestureEscapeFadeInHandler.postDelayed(runnableGestureEscapeFadeIn, 0);
              }            
            }
          }
        }
      }
    } catch (Exception ex) { }
  }
  
  @Override
  public void onSensorChanged(SensorEvent event)
  {
    // Readings that arrive while a tween holds the permit are dropped, so only the first reading
    // of each tween is used.
    if (mTweenStatusBarLock.tryAcquire())
    {
      try
      {
        mTimeoutLightHandler = new Handler();
        mLastLightValue = event.values[0];
        mTimeoutLightHandler.postDelayed(runnableTimeoutLight, 0);
      }
      catch (Exception ex) { mTimeoutLightHandler = null; mTweenStatusBarLock.release(); }
    }
  }
  
  /**
   * Accuracy changes are ignored.
   */
  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy)
  {
  }
  
  /**
   * Plain frame container; show uses an anonymous subclass of it to intercept touch and key
   * dispatch.
   */
  private class FreezeFrameLayout extends FrameLayout 
  {
    public FreezeFrameLayout(Context context)
    {
      super(context);
    }
  }
  
  /**
   * Screen-off hides the overlay only once ten failed gestures have been counted, and without the
   * flash.
   */
  private class FreezeOverlayReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      try
      {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equalsIgnoreCase(action) && mFreezeGestureAttempts >= 10)
        {
          mHideAfterVisual = false;
          hide(mContext);
        }
      } catch (Exception ex) { }
    }
  }  
  
  /**
   * Draws a tiled grid of small white dots that is visible only inside a soft circle around the
   * finger and transparent everywhere else.
   */
  private class TrackView extends View  
  {
    Bitmap mBitmapDot;
    Canvas mCanvasDot;
    Paint mPaintDot;
    BitmapDrawable mBitmapDrawableBase;
    
    Bitmap mBitmapUsed;
    Bitmap mBitmapDefault;
    Canvas mCanvasDefault;
    Canvas mCanvasUsed;
    Paint mPaintHole;
    Paint mPaintMask;
    
    //dp relative pixel conversion
    float mDisplayDensity;

    int mTrackViewX;
    int mTrackViewY;

    /**
     * Reads the display through the outer mWindowManager, so it must be created after show has set
     * that field.
     */
    public TrackView(Context c) 
    {
      super(c);
      Display mDisplay = mWindowManager.getDefaultDisplay();
      Point   mPoint   = new Point();
      mDisplay.getSize(mPoint);
      
      // square bitmaps sized to the longer display side
      int mDisplayWidth = mPoint.x;
      int mDisplayHeight = mPoint.y;
      if (mDisplayWidth > mDisplayHeight)
      {
        mDisplayHeight = mDisplayWidth;
      }
      else
      {
        mDisplayWidth = mDisplayHeight;
      }
      mDisplayDensity = c.getResources().getDisplayMetrics().density;
      
      // Parks the hole's centre outside the top-left corner until a touch moves it.
      mTrackViewX = -100;
      mTrackViewY = -100;
      
      // A 13 dp dot tile with a circle of one fifth its height, for example 26 px and radius 5.2
      // px at density 2.
      mBitmapDot = Bitmap.createBitmap((int)pxFromDp(13), (int)pxFromDp(13), Bitmap.Config.ARGB_8888);
      mCanvasDot = new Canvas(mBitmapDot);
      
      mPaintDot = new Paint(Paint.ANTI_ALIAS_FLAG);  
      mPaintDot.setColor(Color.WHITE);
      mPaintDot.setShadowLayer(3, 1, 1, Color.BLACK);
      mCanvasDot.drawCircle(mBitmapDot.getHeight()/2, mBitmapDot.getHeight()/2, (mBitmapDot.getHeight()/5.0f), mPaintDot);
      
      mBitmapDrawableBase = new BitmapDrawable(getResources(), mBitmapDot);
      // Bounds span the whole square and REPEAT tiles the dot in both directions.
      mBitmapDrawableBase.setBounds( 0, 0, mDisplayWidth, mDisplayHeight);
      mBitmapDrawableBase.setTileModeXY( Shader.TileMode.REPEAT, Shader.TileMode.REPEAT );
  
      mBitmapDefault = Bitmap.createBitmap(mDisplayWidth, mDisplayHeight, Bitmap.Config.ARGB_8888);
      mCanvasDefault = new Canvas(mBitmapDefault);
      
      // Opaque black mask that onDraw copies into the working bitmap each frame.
      mCanvasDefault.drawColor(Color.BLACK);
      
      mBitmapUsed = Bitmap.createBitmap(mDisplayWidth, mDisplayHeight, Bitmap.Config.ARGB_8888);
      mCanvasUsed = new Canvas(mBitmapUsed);
      
      mPaintHole = new Paint(Paint.ANTI_ALIAS_FLAG);
      // DST_IN with a transparent colour zeroes the destination's alpha under the blurred circle,
      // cutting a soft hole in the mask.
      mPaintHole.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN)); 
      mPaintHole.setColor(Color.TRANSPARENT);
      mPaintHole.setMaskFilter(new BlurMaskFilter(pxFromDp(40), BlurMaskFilter.Blur.NORMAL));
      
      mPaintMask = new Paint();
      // DST_OUT erases the dots wherever the mask is opaque, leaving them only inside the hole.
      mPaintMask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
      // Starts invisible until the first touch-down.
      hide();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
      try
      {
        // Always returns true so the view keeps getting the moves and release of a touch it did
        // not act on.
        if (mTrackViewTouchEnable)
        {
          switch (ev.getAction())
          {
            case MotionEvent.ACTION_DOWN:  
              mTrackViewX = (int) ev.getX();
              mTrackViewY = (int) ev.getY(); 
              show();
              invalidate();
              
              break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
              performClick();
              hide();
              break;
            case MotionEvent.ACTION_MOVE:
              mTrackViewX = (int) ev.getX();
              mTrackViewY = (int) ev.getY();  
              invalidate();
              break;
          }
        }
      } catch (Exception ex) { }
      return true;
    }
    
    @Override
    public boolean performClick() 
    {
      return super.performClick();
    }
 
    /**
     * Rebuilds the mask every frame: copy the black mask, cut the hole at the finger, draw the
     * dots, then erase the dots outside the hole.
     */
    @Override
    public void onDraw(Canvas canvas)
    {
      try
      {
        super.onDraw(canvas);
  
        mCanvasUsed.drawBitmap(mBitmapDefault, 0, 0, null);
        mCanvasUsed.drawCircle(mTrackViewX, mTrackViewY, pxFromDp(40), mPaintHole);
        mBitmapDrawableBase.draw(canvas);
        canvas.drawBitmap(mBitmapUsed, 0, 0, mPaintMask);
      } catch (Exception ex) { }
    }

    public void show()
    {
      setAlpha(1.0f);
    }

    /**
     * Moving the hole back off-screen with the alpha at zero keeps a later show from flashing the
     * old position.
     */
    public void hide()
    {
      setAlpha(0.0f);
      mTrackViewX = -100;
      mTrackViewY = -100;
      invalidate();
    }
    
    /**
     * Recycles the bitmaps, after which the view must not draw again; hide removes it from its
     * parent before calling this.
     */
    public void terminate()
    {
      mBitmapDot.recycle();
      mBitmapUsed.recycle();
      mBitmapDefault.recycle();
      
      mBitmapDrawableBase.setCallback(null);
      
      mCanvasDot = null;
      mBitmapDot = null;
      mPaintDot = null;
      
      mCanvasDefault = null;
      mCanvasUsed = null;
      mBitmapUsed = null;
      mBitmapDefault = null;
      
      mBitmapDrawableBase = null;
      mPaintHole = null;
      mPaintMask = null;
    }
    
    /**
     * Converts dp to pixels, for example 40 dp at density 2.75 gives 110 px.
     */
    private float pxFromDp(float dp) 
    {
      return dp * mDisplayDensity;
    }
  }
}
