package com.galnora.freezelite;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

/** Test helpers for the windows that the app adds through WindowManager. */
final class FreezeWindows {
    private FreezeWindows() {
    }

    /** The newest window that holds the view, or null. */
    static View window(int id) {
        View found = null;
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v.findViewById(id) != null) found = v;
        }
        return found;
    }

    /** Draws one straight stroke on the view with touch events. */
    static void draw(View v, float x0, float y0, float x1, float y1) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10f, y0 + (y1 - y0) * i / 10f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 110, MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
