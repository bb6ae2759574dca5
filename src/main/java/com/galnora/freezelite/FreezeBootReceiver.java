/*
 * Starts FreezeService once the device finishes booting, but only if the enable-on-reboot setting
 * is above 1 and, from API 23 on, the app may draw over other apps.
 */
package com.galnora.freezelite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

public class FreezeBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // equalsIgnoreCase returns false for a null action, so such broadcasts are ignored.
        if(Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(intent.getAction())) {
            FreezeApplication freezeApplicationContext = (FreezeApplication)context.getApplicationContext();

            // With the default of 1, the service is not started after reboot until this setting is
            // saved above 1.
            boolean bEnableOnReboot = freezeApplicationContext.getEnableOnReboot() > 1;
            if(bEnableOnReboot) {
                // Pre-requisite: Draw Over other apps is permitted on 6.0 (API 23) devices and above.
                boolean bDrawOverlaysPermitted = true;
                if( Build.VERSION.SDK_INT >= 23 ) {
                    bDrawOverlaysPermitted = Settings.canDrawOverlays(freezeApplicationContext);
                }
                if( bDrawOverlaysPermitted ) {
                    freezeApplicationContext.startService(new Intent(freezeApplicationContext, FreezeService.class));
                }
            }
        }
    }
}
