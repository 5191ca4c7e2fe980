/*
 * Each registered view gets one touch listener that feeds every event to a ScaleGestureDetector,
 * whose callbacks set the zooming flag and the view's scale and pivot. Only while that flag is off
 * does the listener also feed a GestureDetector, which reports taps and flings. The Builder only
 * collects the target and listeners. register installs a new listener as the view's touch
 * listener, replacing any earlier one, and unregister clears it. The running scale and the flag
 * live in that listener, so each registration starts at scale 1 and not zooming.
 */
package com.talrino.mobile.olivegarden.utils.zoomy;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Pinch-to-zoom on a view: while two fingers pinch, the view is scaled around the pinch centre;
 * when they lift it animates back to its normal size. Single taps and flings are reported to the
 * listeners. Register with new Zoomy.Builder(activity).target(view)...register(), and remove with
 * Zoomy.unregister(view).
 */
public class Zoomy {

    /**
     * During a pinch the scale stays between these two bounds, and MIN_SCALE is also the size the
     * view animates back to.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;
    /**
     * Length of the animation back to MIN_SCALE after the last finger lifts.
     */
    private static final long RESET_DURATION_MILLIS = 200;

    private Zoomy() {
    }

    /**
     * Stops zooming, tap and fling handling on the view.
     */
    public static void unregister(View view) {
        // A null view is ignored. Clearing the touch listener drops the listener object together
        // with its detectors and zoom state.
        if (view != null) {
            view.setOnTouchListener(null);
        }
    }

    public static class Builder {

        private final Context context;
        private View target;
        private TapListener tapListener;
        private FlingListener flingListener;
        private ZoomListener zoomListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder target(View target) {
            this.target = target;
            return this;
        }

        public Builder tapListener(TapListener tapListener) {
            this.tapListener = tapListener;
            return this;
        }

        public Builder flingListener(FlingListener flingListener) {
            this.flingListener = flingListener;
            return this;
        }

        public Builder zoomListener(ZoomListener zoomListener) {
            this.zoomListener = zoomListener;
            return this;
        }

        public void register() {
            // Only the target is required; any listener may stay null, and each callback checks
            // its listener before use.
            if (target == null) {
                throw new IllegalStateException("Zoomy needs a target view");
            }
            // Every call builds a fresh listener, so registering one view twice leaves only the
            // second listener and its state in place.
            target.setOnTouchListener(new ZoomTouchListener(context, target, tapListener, flingListener, zoomListener));
        }
    }

    /**
     * One object serves both as the scale callback and as the view's touch listener, so onTouch,
     * onScaleBegin, onScale and endZoom share scale and zooming.
     */
    private static class ZoomTouchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
            implements View.OnTouchListener {

        private final View target;
        private final ZoomListener zoomListener;
        private final ScaleGestureDetector scaleDetector;
        private final GestureDetector gestureDetector;
        /**
         * Running factor, multiplied by each pinch step. It is kept here rather than read from the
         * view, so the clamp in onScale always starts from the last value set.
         */
        private float scale = MIN_SCALE;
        /**
         * Stays true from the first onScaleBegin until the ACTION_UP or ACTION_CANCEL that ends
         * the gesture. While it is true, taps and flings are neither detected nor reported.
         */
        private boolean zooming = false;

        ZoomTouchListener(Context context, final View target, final TapListener tapListener,
                          final FlingListener flingListener, ZoomListener zoomListener) {
            this.target = target;
            this.zoomListener = zoomListener;
            scaleDetector = new ScaleGestureDetector(context, this);
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // The GestureDetector only calls onSingleTapConfirmed after its double-tap
                    // timeout passes, so the tap reaches the listener slightly late.
                    if (!zooming && tapListener != null) {
                        tapListener.onTap(target);
                    }
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    if (!zooming && flingListener != null) {
                        flingListener.onFling(target, e1, e2, velocityX, velocityY);
                    }
                    return true;
                }
            });
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The scale detector sees every event, so a second finger can start a pinch at any
            // point, even in the middle of a tap.
            scaleDetector.onTouchEvent(event);
            // Once zooming starts, the gesture detector gets no more events, so releasing a pinch
            // does not produce a fling.
            if (!zooming) {
                gestureDetector.onTouchEvent(event);
            }
            int action = event.getActionMasked();
            // ACTION_UP means the last finger lifted. Lifting one of two fingers is
            // ACTION_POINTER_UP, which keeps zooming going.
            if (zooming && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                endZoom();
            }
            // Returning true claims every event of the gesture for this listener.
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // onScaleBegin can fire again if the pinch restarts within one gesture. The flag makes
            // sure the parent request and the start callback happen only once.
            if (!zooming) {
                zooming = true;
                // Parents such as a scroll view must not take the gesture away while zooming.
                if (target.getParent() != null) {
                    target.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (zoomListener != null) {
                    zoomListener.onViewStartedZooming(target);
                }
            }
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Example: scale 3 with a step factor of 1.5 gives 4.5, which is clamped to 4. Scale 1
            // with a factor of 0.8 gives 0.8, which is clamped back to 1, so the view never
            // shrinks below its normal size.
            scale = Math.max(MIN_SCALE, Math.min(scale * detector.getScaleFactor(), MAX_SCALE));
            // The pivot moves to the current pinch centre at each step, taken from the coordinates
            // of the events the view receives.
            target.setPivotX(detector.getFocusX());
            target.setPivotY(detector.getFocusY());
            target.setScaleX(scale);
            target.setScaleY(scale);
            return true;
        }

        private void endZoom() {
            // State is reset at once rather than when the animation ends, so a pinch that starts
            // during the animation multiplies from 1 again.
            zooming = false;
            scale = MIN_SCALE;
            if (target.getParent() != null) {
                // Gives touch interception back to the parent, undoing the request made in
                // onScaleBegin.
                target.getParent().requestDisallowInterceptTouchEvent(false);
            }
            // onViewEndedZooming runs from the animation's end action, so it comes only after the
            // view is back at MIN_SCALE.
            target.animate().scaleX(MIN_SCALE).scaleY(MIN_SCALE).setDuration(RESET_DURATION_MILLIS)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            if (zoomListener != null) {
                                zoomListener.onViewEndedZooming(target);
                            }
                        }
                    });
        }
    }
}
