package com.talrino.mobile.olivegarden.utils.zoomy;

import android.view.MotionEvent;
import android.view.View;

/**
 * Told about a fling on a view registered with Zoomy, with the events and velocities of
 * GestureDetector.OnGestureListener.onFling.
 */
public interface FlingListener {
    void onFling(View v, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
