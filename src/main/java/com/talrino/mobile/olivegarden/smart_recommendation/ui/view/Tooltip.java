/*
 * Shows a custom view as a tooltip in a full-screen popup anchored to a target view, with an
 * optional timed auto-close. show puts the custom view in a FrameLayout inside the popup and waits
 * for the next pre-draw pass. It then measures the target's bounds relative to the root view and
 * passes them to the subclass's onShowAt, which positions the view through translationAt. close
 * handles manual or external dismissal and autoClose handles the timer; both remove the view,
 * dismiss the popup and tell the close listener which way it ended.
 */
package com.talrino.mobile.olivegarden.smart_recommendation.ui.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.talrino.mobile.olivegarden.smart_recommendation.utils.ScreenUtils;

import java.util.Objects;

public abstract class Tooltip {

    /**
     * Created with no looper argument, so the auto-close timer posts to the looper of the thread
     * that built the tooltip.
     */
    private final Handler handler = new Handler();
    private final ViewGroup layout;
    private final PopupWindow popup;

    private OnShowListener onShowListener;
    private OnCloseListener onCloseListener;

    private final Runnable closeRunnable = new Runnable() {
        @Override
        public void run() {
            autoClose();
        }
    };

    private final View.OnClickListener onCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            close();
        }
    };

    private final ViewGroup rootView;
    private final View targetView;
    private final View customView;

    private boolean outTouchable;
    private Rect targetViewBounds;

    public Tooltip(View targetView, View customView) {
        this.targetView = targetView;
        Context context = targetView.getContext();
        this.rootView = ScreenUtils.getRoot(context);
        this.customView = customView;
        layout = new FrameLayout(context);
        // MATCH_PARENT in both directions makes the layout cover the screen so outside taps can
        // reach it; the true flag makes the popup focusable.
        popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // closeNow removes the custom view before dismissing, so this check passes only
                // for dismissals that did not come through this class, such as the back key, and a
                // close is not reported twice.
                if (customView.getParent() == layout) {
                    close();
                }
            }
        });
    }

    // Target view bounds relative to the root view
    private void calculate() {
        targetViewBounds = new Rect();
        targetView.getGlobalVisibleRect(targetViewBounds);
        Rect rootBounds = new Rect();
        Point globalOffset = new Point();
        rootView.getGlobalVisibleRect(rootBounds, globalOffset);

        int[] location = new int[2];
        targetView.getLocationOnScreen(location);
        // The left edge is replaced with the on-screen x, and the other edges come from the
        // visible rectangle. Subtracting the root's offset converts them to root coordinates: a
        // visible top of 300 under a root offset of 80 becomes 220.
        targetViewBounds.left = location[0];
        targetViewBounds.top -= globalOffset.y;
        targetViewBounds.bottom -= globalOffset.y;
        targetViewBounds.left -= globalOffset.x;
        targetViewBounds.right -= globalOffset.x;
    }

    protected abstract void onShowAt(Rect targetViewBounds);

    public final void show(long duration) {
        // Clearing any pending close first makes a repeated show restart the timer; a duration of
        // zero or less leaves the tooltip open until it is closed.
        handler.removeCallbacks(closeRunnable);
        showNow();
        if (duration > 0) {
            handler.postDelayed(closeRunnable, duration);
        }
    }

    private void showNow() {
        // outTouchable is read at show time, so changing it takes effect from the next show.
        layout.setOnClickListener(outTouchable ? onCloseClickListener : null);
        if (customView.getParent() != layout) {
            layout.addView(customView);
        }

        customView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Unregistering right away keeps the bounds from being recalculated on every later
                // frame; returning false skips this draw, so the view is not drawn before onShowAt
                // has positioned it.
                customView.getViewTreeObserver().removeOnPreDrawListener(this);
                calculate();
                onShowAt(Objects.requireNonNull(targetViewBounds));
                dispatchOnShow();
                return false;
            }
        });
        // Requests a draw so that the pre-draw listener runs.
        customView.postInvalidate();
        popup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    public void close() {
        closeNow();
        dispatchOnClose(false);
    }

    private void closeNow() {
        handler.removeCallbacks(closeRunnable);
        layout.removeView(customView);
        popup.dismiss();
    }

    private void autoClose() {
        closeNow();
        dispatchOnClose(true);
    }

    protected final void translationAt(int tx, int ty) {
        customView.setTranslationX(tx);
        customView.setTranslationY(ty);
    }

    public final View getCustomView() {
        return customView;
    }

    public final ViewGroup getLayout() {
        return layout;
    }

    protected void dispatchOnShow() {
        if (onShowListener != null) {
            onShowListener.onShow();
        }
    }

    protected void dispatchOnClose(boolean auto) {
        if (onCloseListener != null) {
            onCloseListener.onClose(auto);
        }
    }

    public OnShowListener getOnShowListener() {
        return onShowListener;
    }

    public void setOnShowListener(OnShowListener onShowListener) {
        this.onShowListener = onShowListener;
    }

    public OnCloseListener getOnCloseListener() {
        return onCloseListener;
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    public boolean isOutTouchable() {
        return outTouchable;
    }

    public void setOutTouchable(boolean outTouchable) {
        this.outTouchable = outTouchable;
    }

    public interface OnShowListener {
        void onShow();
    }

    public interface OnCloseListener {
        void onClose(boolean auto);
    }
}
