// Stand-in for aigestudio WheelPicker (not served): a vertical wheel of text items; dragging or flinging it picks one.
package com.aigestudio.wheelpicker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows five rows with the selected item in the middle between two lines. A drag moves the
 * wheel; on release (with the fling's momentum) it glides to the nearest item, which becomes
 * selected and is reported to both listeners. setSelectedItemPosition moves the wheel without
 * reporting. Scroll states: 0 idle, 1 dragging, 2 settling.
 */
public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    public interface OnWheelChangeListener {
        void onWheelScrolled(int offset);

        void onWheelSelected(int position);

        void onWheelScrollStateChanged(int state);
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAGGING = 1;
    private static final int STATE_SETTLING = 2;
    private static final int VISIBLE_ITEMS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight;
    private final int touchSlop;
    private final int minFlingVelocity;
    private List data = new ArrayList();
    private int selected;
    /** Distance the wheel has turned, in pixels: item i is centred at offset i * itemHeight. */
    private float wheelOffset;
    private int state = STATE_IDLE;
    private float downY;
    private float lastY;
    private boolean dragging;
    private boolean interrupted;
    private VelocityTracker velocityTracker;
    private ValueAnimator animator;
    private OnItemSelectedListener onItemSelectedListener;
    private OnWheelChangeListener onWheelChangeListener;

    /**
     * The stub ignores the library's wheel_ XML attributes, such as its data, text size, colours
     * and visible item count. Here rows are fixed at 40dp, text at 18sp, and five rows always
     * show.
     */
    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = Math.round(40 * density);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(density);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setData(List data) {
        this.data = data == null ? new ArrayList() : data;
        setSelectedItemPosition(selected);
        requestLayout();
    }

    public List getData() {
        return data;
    }

    /**
     * Out-of-range positions are clamped to the data. Listeners are not called.
     */
    public void setSelectedItemPosition(int position) {
        stopAnimation();
        selected = clamp(position);
        wheelOffset = selected * itemHeight;
        setState(STATE_IDLE);
        invalidate();
    }

    public int getCurrentItemPosition() {
        return selected;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        onWheelChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = 0;
        for (Object item : data) {
            width = Math.max(width, paint.measureText(String.valueOf(item)));
        }
        int desiredWidth = (int) Math.ceil(width) + itemHeight + getPaddingLeft() + getPaddingRight();
        int desiredHeight = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float half = Math.max(centerY, 1);
        float baseline = -(paint.descent() + paint.ascent()) / 2;
        int current = clamp(Math.round(wheelOffset / itemHeight));
        for (int i = 0; i < data.size(); i++) {
            float y = centerY + i * itemHeight - wheelOffset;
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            paint.setColor(i == current ? Color.BLACK : Color.GRAY);
            paint.setAlpha((int) (255 * Math.max(0.15f, 1 - Math.abs(y - centerY) / half)));
            canvas.drawText(String.valueOf(data.get(i)), centerX, y + baseline, paint);
        }
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                interrupted = stopAnimation();
                dragging = false;
                downY = event.getY();
                lastY = downY;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    setState(STATE_DRAGGING);
                }
                if (dragging) {
                    moveTo(wheelOffset + lastY - event.getY());
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (dragging || interrupted) {
                    // A fling carries the wheel on by about a third of a second of its speed.
                    settle(dragging && Math.abs(velocity) > minFlingVelocity ? wheelOffset - velocity / 3 : wheelOffset);
                }
                dragging = false;
                break;
            default:
                break;
        }
        return true;
    }

    private void settle(float target) {
        final int position = clamp(Math.round(target / itemHeight));
        float end = position * itemHeight;
        setState(STATE_SETTLING);
        animator = ValueAnimator.ofFloat(wheelOffset, end);
        animator.setDuration((long) Math.min(600, 150 + Math.abs(end - wheelOffset) * 40 / itemHeight));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Float) animation.getAnimatedValue());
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
                    select(position);
                }
            }
        });
        animator.start();
    }

    private void select(int position) {
        selected = position;
        setState(STATE_IDLE);
        if (onWheelChangeListener != null) {
            onWheelChangeListener.onWheelSelected(position);
        }
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(this, data.get(position), position);
        }
    }

    /**
     * Cancels a running glide; returns whether there was one.
     */
    private boolean stopAnimation() {
        boolean running = animator != null && animator.isRunning();
        if (running) {
            animator.cancel();
        }
        animator = null;
        return running;
    }

    private void moveTo(float offset) {
        // The offset is clamped between the first and last item, so the wheel never wraps around.
        // The stub has no cyclic mode, which the library offers through setCyclic.
        wheelOffset = Math.max(0, Math.min((data.size() - 1) * itemHeight, offset));
        if (onWheelChangeListener != null) {
            onWheelChangeListener.onWheelScrolled((int) wheelOffset);
        }
        invalidate();
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            if (onWheelChangeListener != null) {
                onWheelChangeListener.onWheelScrollStateChanged(newState);
            }
        }
    }

    private int clamp(int position) {
        return Math.max(0, Math.min(data.size() - 1, position));
    }
}
