package com.talrino.mobile.olivegarden.utils.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Shrinks the activity's content to the part of the window the soft keyboard leaves visible, so
 * fields at the bottom of a form stay reachable, and tells the listener whether the keyboard is
 * open. The screen calls onResume, onPause and onDestroy from its own lifecycle.
 */
public class SoftInputAssist {

    /**
     * The keyboard counts as open when it covers more than this share of the content height.
     */
    private static final float KEYBOARD_MIN_SHARE = 0.15f;

    private View rootView;
    private ViewGroup contentContainer;
    private ViewTreeObserver viewTreeObserver;
    private keyboardListener listener;
    private final Rect contentAreaOfWindowBounds = new Rect();
    private FrameLayout.LayoutParams rootViewLayout;
    private int originalHeight;
    private final ViewTreeObserver.OnGlobalLayoutListener listenerGlobalLayout = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            possiblyResizeChildOfContent(false);
        }
    };

    public interface keyboardListener {
        void isKeyBoardOpen(boolean isOpen);
    }

    public SoftInputAssist(Activity activity, keyboardListener listener) {
        this.listener = listener;
        contentContainer = activity.findViewById(android.R.id.content);
        if (contentContainer != null && contentContainer.getChildCount() > 0) {
            rootView = contentContainer.getChildAt(0);
            if (rootView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                rootViewLayout = (FrameLayout.LayoutParams) rootView.getLayoutParams();
                originalHeight = rootViewLayout.height;
            }
        }
    }

    public void onPause() {
        if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
            viewTreeObserver.removeOnGlobalLayoutListener(listenerGlobalLayout);
        }
        viewTreeObserver = null;
    }

    public void onResume() {
        if (rootView == null) {
            return;
        }
        if (viewTreeObserver == null || !viewTreeObserver.isAlive()) {
            viewTreeObserver = rootView.getViewTreeObserver();
        }
        viewTreeObserver.addOnGlobalLayoutListener(listenerGlobalLayout);
    }

    public void onDestroy() {
        onPause();
        rootView = null;
        contentContainer = null;
        listener = null;
    }

    /**
     * @param reset true gives the content back its original height, as before the keyboard opened
     */
    public void possiblyResizeChildOfContent(boolean reset) {
        if (rootView == null || contentContainer == null || rootViewLayout == null) {
            return;
        }
        contentContainer.getWindowVisibleDisplayFrame(contentAreaOfWindowBounds);
        int fullHeight = contentContainer.getRootView().getHeight();
        boolean isOpen = !reset && fullHeight - contentAreaOfWindowBounds.height() > fullHeight * KEYBOARD_MIN_SHARE;
        // While the keyboard is open the content takes the visible height; otherwise its own.
        int height = isOpen ? contentAreaOfWindowBounds.height() : originalHeight;
        if (height != rootViewLayout.height) {
            rootViewLayout.height = height;
            rootView.requestLayout();
        }
        if (listener != null) {
            listener.isKeyBoardOpen(isOpen);
        }
    }
}
