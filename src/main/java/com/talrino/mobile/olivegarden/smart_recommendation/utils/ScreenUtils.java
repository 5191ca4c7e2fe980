/*
 * Small view helpers: screen coordinates of a view, dp and sp conversion to pixels, and the view
 * two levels above an activity's content frame.
 */
package com.talrino.mobile.olivegarden.smart_recommendation.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ScreenUtils {
    private ScreenUtils() {}

    /**
     * The position is in absolute screen pixels, not relative to the parent.
     */
    public static int getX(final View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        return location[0];
    }

    public static int getY(final View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        return location[1];
    }

    /**
     * Uses the system display metrics, so no Context is needed.
     */
    public static float dp(final float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                Resources.getSystem().getDisplayMetrics());
    }

    /**
     * The int form truncates: at density 2.625, 5dp is 13.125px and returns 13.
     */
    public static int dp(final int value) {
        return (int) dp((float) value);
    }

    public static float sp(final float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
                Resources.getSystem().getDisplayMetrics());
    }

    public static int sp(final int value) {
        return (int) sp((float) value);
    }

    /**
     * The context must be an Activity, otherwise the cast throws ClassCastException; the result is
     * the grandparent of the content frame.
     */
    @Nullable
    public static ViewGroup getRoot(@NonNull final Context context) {
        final View v = ((Activity)context).findViewById(android.R.id.content);
        return (ViewGroup)v.getParent().getParent();
    }
}
