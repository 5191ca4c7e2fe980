// Stand-in for daimajia AndroidSwipeLayout (not served): a FrameLayout whose surface (last child) slides left to show the bottom view (first child).
package com.daimajia.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The bottom view sits at the right edge. A horizontal drag moves the surface between closed (0)
 * and open (minus the bottom view's width); on release it settles open or closed by the fling
 * direction, or else by whether it passed half way. LayDown leaves the bottom view in place under
 * the surface; PullOut moves it in from the right together with the surface.
 */
public class SwipeLayout extends FrameLayout {

    public enum ShowMode {
        LayDown,
        PullOut
    }

    /**
     * Told when the layout has settled open or closed.
     */
    public interface SwipeListener {
        /**
         * The library's SwipeListener also declares onStartOpen, onStartClose, onUpdate and
         * onHandRelease; this stub keeps only these two.
         */
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final int touchSlop;
    private final int minFlingVelocity;
    private ShowMode showMode = ShowMode.PullOut;
    private boolean rightSwipeEnabled = true;
    private boolean opened;
    private float offset;
    private float downX;
    private float downY;
    private float dragStart;
    private boolean dragging;
    private VelocityTracker velocityTracker;
    private ValueAnimator animator;
    private SwipeListener swipeListener;

    /**
     * XML attributes such as the library's drag_edge and show_mode are ignored here. The stub
     * supports only the right drag edge, with the first child as the bottom view, whereas the
     * library also offers left, top and bottom edges.
     */
    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        setOffset(offset);
    }

    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    /**
     * While disabled, the surface cannot be dragged; open and close still work.
     */
    public void setRightSwipeEnabled(boolean enabled) {
        rightSwipeEnabled = enabled;
    }

    /**
     * Holds a single listener and replaces any earlier one, unlike the library, which keeps a list
     * filled by addSwipeListener.
     */
    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    public void open(boolean smooth) {
        settle(true, smooth);
    }

    public void close(boolean smooth) {
        settle(false, smooth);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!dragging && (animator == null || !animator.isRunning())) {
            setOffset(opened ? -revealDistance() : 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return canSwipe() && track(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canSwipe()) {
            return super.onTouchEvent(event);
        }
        track(event);
        return true;
    }

    private boolean canSwipe() {
        return rightSwipeEnabled && getChildCount() > 1;
    }

    /**
     * Follows a gesture; returns true once it has become a horizontal drag.
     */
    private boolean track(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    dragStart = offset - dx;
                    if (animator != null) {
                        animator.cancel();
                    }
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    setOffset(Math.max(-revealDistance(), Math.min(0, dragStart + dx)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    dragging = false;
                    settle(Math.abs(velocity) > minFlingVelocity ? velocity < 0 : offset < -revealDistance() / 2f, true);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                return false;
            default:
                break;
        }
        return dragging;
    }

    private void settle(boolean open, boolean smooth) {
        opened = open;
        if (animator != null) {
            animator.cancel();
        }
        float target = open ? -revealDistance() : 0;
        if (!smooth || target == offset) {
            setOffset(target);
            notifyState();
            return;
        }
        animator = ValueAnimator.ofFloat(offset, target).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    notifyState();
                }
            }
        });
        animator.start();
    }

    private void notifyState() {
        if (swipeListener != null) {
            if (opened) {
                swipeListener.onOpen(this);
            } else {
                swipeListener.onClose(this);
            }
        }
    }

    private int revealDistance() {
        return getChildCount() < 2 ? 0 : getChildAt(0).getWidth();
    }

    private void setOffset(float value) {
        offset = value;
        if (getChildCount() < 2) {
            return;
        }
        getSurfaceView().setTranslationX(offset);
        getChildAt(0).setTranslationX(showMode == ShowMode.PullOut ? offset + revealDistance() : 0);
    }
}
