/*
 * Started with the SHOW_ACCESSIBILITY_GUIDE action, this service adds a full-screen, dimmed system
 * window holding the accessibility guide layout, with its texts set in an italic font from the
 * app's assets. Back closes the window and stops the service. Tapping the second text view opens
 * the system accessibility settings in a new task, then closes the window and stops the service.
 * Other start actions get only the default start handling.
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

public class FreezeServiceViewLauncher extends Service {
	@SuppressWarnings("unused")
    private static final String TAG = "FreezeServiceViewLauncher";
	
	public static final String INTENT_SHOW_ACCESSIBILITY_GUIDE = "com.galnora.freeze.SHOW_ACCESSIBILITY_GUIDE";
	
	/**
	 * Counts Back presses on the guide window; only the press that brings it to 1 closes the
	 * window.
	 */
	int mAccessibilityGuideCount = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override 
	public void onCreate() {
		super.onCreate();
	}
		
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	
		// A null intent or any other action skips the guide, and the result of the default
		// handling is returned either way.
		if(intent != null && INTENT_SHOW_ACCESSIBILITY_GUIDE.equalsIgnoreCase(intent.getAction())) {
	    	showAccessibilityGuide();
		}
		return super.onStartCommand(intent, flags, startId);		
	}	
		
	public void showAccessibilityGuide() {
		final WindowManager mWindowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
	    final Typeface mTypeface = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Italic.ttf");
	    final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
	    windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
	    windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
	    // A system alert window draws over other apps and needs the draw-over-other-apps
	    // permission; FLAG_DIM_BEHIND with dimAmount 0.8 darkens everything behind the guide.
	    windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
	    windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	    windowParams.format = PixelFormat.TRANSLUCENT;
	    windowParams.dimAmount = 0.8f;
	    
	    final View accessibilityGuideView = LayoutInflater.from(FreezeServiceViewLauncher.this).inflate(R.layout.freeze_settings_turn_on, null);
	    TextView accessibilityIntro = (TextView) accessibilityGuideView.findViewById(R.id.FreezeSettingsTurnOnIntro);
	    TextView accessibilityGotIt = (TextView) accessibilityGuideView.findViewById(R.id.FreezeSettingsTurnOnButtonGotIt);
	    accessibilityIntro.setTypeface(mTypeface);
	    accessibilityGotIt.setTypeface(mTypeface);
	    // Reset for each new window so that its first Back press counts as 1.
	    mAccessibilityGuideCount = 0;
		if (!accessibilityGuideView.isShown()) {
		
	         mWindowManager.addView(accessibilityGuideView, windowParams);	
		
	         // The view must hold focus in touch mode for its key listener to receive Back.
	         accessibilityGuideView.setFocusableInTouchMode(true);
	         accessibilityGuideView.requestFocus();
	         accessibilityGuideView.setOnKeyListener(new View.OnKeyListener() {
    			 @Override
    		     public boolean onKey(View v, int keyCode, KeyEvent event)
		         {	
		             // The first Back removes the window, resets the count for any other guide
		             // window and stops the service. If removeView throws, Back is still consumed
		             // and the service keeps running. Later Back presses and all other keys return
		             // false and pass through.
		             if (keyCode == KeyEvent.KEYCODE_BACK) {
			        	   mAccessibilityGuideCount++;
		        		   if (mAccessibilityGuideCount == 1) {
				        		try {
									mWindowManager.removeView(accessibilityGuideView);
									mAccessibilityGuideCount = 0;
									stopSelf();
									return true;
								            	    	
								} catch (Exception e) {
									return true;
						     	}
		        		  }
		             }
		             
		             return false;
		         }
			 });	
    			
	         accessibilityGotIt.setOnClickListener(new View.OnClickListener() {
    			 @Override
    		     public void onClick(View onClickView)
		         {	        	
			         try {
	    		    	 Intent intentAccessibilitySetting = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
	    		    	 // The settings screen is started from a service context, which requires
	    		    	 // FLAG_ACTIVITY_NEW_TASK.
	    		    	 intentAccessibilitySetting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						 getApplicationContext().startActivity(intentAccessibilitySetting);
			    		 
				    	 // If starting settings or removing the view throws, the exception is
				    	 // swallowed, and the window and the service stay up.
				    	 mWindowManager.removeView(accessibilityGuideView);		
			    		 stopSelf();
		        	 } catch (Exception e) {
		        	}
		         }
			 });	
    	}
	  }
}
