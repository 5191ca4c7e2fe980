package com.talrino.mobile.olivegarden.utils.zoomy;

import android.view.View;

/**
 * Told when a pinch on a view registered with Zoomy starts and when the view is back at its
 * normal size.
 */
public interface ZoomListener {
    void onViewStartedZooming(View view);

    void onViewEndedZooming(View view);
}
