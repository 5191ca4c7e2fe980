package com.talrino.mobile.olivegarden.utils.zoomy;

import android.view.View;

/**
 * Told about a single tap on a view registered with Zoomy.
 */
public interface TapListener {
    void onTap(View v);
}
