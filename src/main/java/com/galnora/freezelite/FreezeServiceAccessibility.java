/*
 * Accessibility service that consumes the Home, Menu, Back and App Switch keys while the
 * application's freeze overlay exists, is visible and the buttons setting is above 1. Every other
 * key, and every key outside that state, goes to the default handling.
 */
package com.galnora.freezelite;

import android.accessibilityservice.AccessibilityService;
import android.util.Log;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

public class FreezeServiceAccessibility extends AccessibilityService {
    
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }
 
    @Override
    public void onInterrupt() {
    }
 
    @Override
    public void onCreate() {
    	super.onCreate();
    }
 
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
    protected void onServiceConnected() {
    	super.onServiceConnected();
    }

	@Override
    protected boolean onKeyEvent(KeyEvent event) {
        // Starts true so the four blocked keys, which skip the super call, are reported as handled
        // and do not reach the system.
        boolean state = true;
        
        FreezeApplication freezeApplication = (FreezeApplication)getApplication();
        
        if (freezeApplication.mFreezeOverlay != null && freezeApplication.mFreezeOverlay.isVisible() && freezeApplication.getFreezeButtons() > 1) {
           switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HOME:
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_APP_SWITCH: 
                	 Log.d("FAS", "Back, Home, App Switch, Menu buttons blocked");                	
                    break;
  
                default:
                    state = super.onKeyEvent(event);
                    break;
            }
        } else {
            state = super.onKeyEvent(event);
        }

        return state;
    }
}
