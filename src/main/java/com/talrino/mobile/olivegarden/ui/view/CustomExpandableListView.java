package com.talrino.mobile.olivegarden.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;

import java.util.HashMap;
import java.util.Map;

/**
 * ExpandableListView that passes item clicks the list reports as handled to an optional tracking
 * listener.
 */
public class CustomExpandableListView extends ExpandableListView {

    /**
     *  TAG to identify log
     */
    private static final String TAG = "CustomExpandableListView";

    //To be called if this expandable list view want to track clicks.
    private OnItemClickTrackedListener mOnItemClickTrackedListener = null;

    //To be tracked if this expandable list view want to track clicks.
    private boolean mShouldTrackItemClick = true;


    /**
     * Generic interface listener.
     */
    public interface OnItemClickTrackedListener {

        /**
         *  To be calledback when interface item is clicked
         *
         * @param aView view
         * @param aPosition position
         * @param aId id
         * @return map
         */
        Map<String, String> onItemClickTracked(final View aView, final int aPosition, final long aId);
    }


    /**
     * Constructor
     *
     * @param aContext Context
     * @param aAttributeSet aAttributeSet
     */
    public CustomExpandableListView(Context aContext, AttributeSet aAttributeSet) {
        super(aContext, aAttributeSet);
        init(aContext, aAttributeSet);
    }

    /**
     * Constructor
     *
     * @param aContext Context
     * @param aAttributeSet aAttributeSet
     * @param aDefStyle aDefStyle
     */
    public CustomExpandableListView(Context aContext, AttributeSet aAttributeSet, int aDefStyle) {
        super(aContext, aAttributeSet, aDefStyle);
        init(aContext, aAttributeSet);
    }

    /**
     * Constructor
     *
     * @param aContext Context
     */
    public CustomExpandableListView(Context aContext) {
        // Passes null attributes, so no content description is set yet and init always logs the
        // error for views built in code.
        this(aContext, null);
    }

    /**
     * Sets the listener to callback on item click.
     *
     * @param aItemClickTrackedListener aItemClickTrackedListener
     */
    public void setOnItemClickTrackedListener(
            final OnItemClickTrackedListener aItemClickTrackedListener) {
        // May be null. Clicks are then still tracked, with no listener data.
        mOnItemClickTrackedListener = aItemClickTrackedListener;
    }

    /**
     * Indicates whether the expandabel list view should track item clicks.
     *
     * @param aShouldTrack aShouldTrack
     */
    public void setShouldTrackItemClick(final boolean aShouldTrack) {
        mShouldTrackItemClick = aShouldTrack;
    }

    @Override
    public boolean performItemClick(View itemView, int position, long id) {

        boolean isItemClickHandled = super.performItemClick(itemView, position, id);
        // Only clicks that super reports as handled are tracked. Tracking is on by default. The
        // super result is returned unchanged, so tracking never alters click handling.
        if (mShouldTrackItemClick && isItemClickHandled) {
            //track click.
            trackClick(itemView, position, id);
        }
        return isItemClickHandled;
    }

    //Initializes the view properties.
    private void init(final Context aContext, final AttributeSet aAttributeSet) {
        // Runs after the super constructor has applied the XML attributes, so a description set in
        // the layout is already visible here. Logging is the only effect.
        if (getContentDescription() == null || getContentDescription().length() == 0) {
            LOG.e(TAG, "ExpandableListView has no content description. " +
                    "So, it will not be usable in accessibility mode.");
        }
    }

    //Tracks clicks.
    private void trackClick(final View itemView, final int position, final long id) {
        // Initial capacity 5. A null or empty map from the listener adds nothing.
        Map<String, String> map = new HashMap<>(5);
        if (mOnItemClickTrackedListener != null) {
            final Map<String, String> clickMap = mOnItemClickTrackedListener.
                    onItemClickTracked(itemView, position, id);
            if (clickMap != null && !clickMap.isEmpty()) {
                map.putAll(clickMap);
            }
        }

    }
}
