/*
 * Builds a tooltip bubble and shows it next to a view. The constructor nests an arrow square and a
 * content frame in a full-screen root frame inside a translucent dialog, and the setters adjust
 * them before show. show cannot place the bubble at once: it sets the content's size and margins,
 * then waits for the first layout. Once sizes and screen positions are known, it puts the content
 * above or below the attached view and puts the arrow on its edge. Tapping the root outside the
 * content dismisses the dialog unless that was turned off.
 */
package com.talrino.mobile.olivegarden.utils.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * A small tooltip bubble pointing at a view, with an arrow towards it. The setters chain:
 * new EasyDialog(context).setLayoutResourceId(...).setLocationByAttachedView(view)...show().
 * The bubble is shown in a transparent full-screen dialog whose background is the outside color.
 */
public class EasyDialog {

    /**
     * The bubble above the attached view.
     */
    public static final int GRAVITY_TOP = 0;
    /**
     * The bubble below the attached view.
     */
    public static final int GRAVITY_BOTTOM = 1;

    /**
     * Both sizes are in dp and are multiplied by the screen density before use.
     */
    private static final int ARROW_SIZE_DP = 12;
    private static final int CORNER_RADIUS_DP = 4;

    private final Dialog dialog;
    private final FrameLayout rootLayout;
    private final FrameLayout contentLayout;
    private final View arrowView;
    private final float density;
    private View attachedView;
    private int gravity = GRAVITY_BOTTOM;
    private boolean touchOutsideDismiss = true;
    private boolean matchParent = true;
    /**
     * In pixels; they work as layout margins when the bubble is full width, and as clamping bounds
     * in placeNextToAttachedView when it is not.
     */
    private int marginLeft;
    private int marginRight;

    public EasyDialog(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        rootLayout = new FrameLayout(context);
        arrowView = new View(context);
        // A square turned 45 degrees becomes a diamond; only the half that sticks out past the
        // bubble's edge shows as the arrow.
        arrowView.setRotation(45f);
        int arrowSize = getArrowSize();
        // The arrow is added first, so the content frame is drawn on top of it and hides the
        // diamond's inner half.
        rootLayout.addView(arrowView, new FrameLayout.LayoutParams(arrowSize, arrowSize));
        contentLayout = new FrameLayout(context);
        // Taps inside the bubble must not reach the outside area that dismisses it.
        contentLayout.setClickable(true);
        rootLayout.addView(contentLayout);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touchOutsideDismiss) {
                    dismiss();
                }
            }
        });
        // Needs contentLayout and arrowView to exist already, so it must follow their creation;
        // the default bubble colour is white.
        setBackgroundColor(Color.WHITE);
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(rootLayout);
    }

    public EasyDialog setLayoutResourceId(int layoutResourceId) {
        // Clears the content first, so calling this again replaces the layout instead of stacking
        // a second one.
        contentLayout.removeAllViews();
        LayoutInflater.from(rootLayout.getContext()).inflate(layoutResourceId, contentLayout, true);
        return this;
    }

    public EasyDialog setBackgroundColor(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(CORNER_RADIUS_DP * density);
        contentLayout.setBackground(background);
        // The arrow takes the same colour so that the arrow and the bubble read as one shape.
        arrowView.setBackgroundColor(color);
        return this;
    }

    public EasyDialog setLocationByAttachedView(View view) {
        attachedView = view;
        return this;
    }

    /**
     * @param gravity GRAVITY_TOP or GRAVITY_BOTTOM
     */
    public EasyDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public EasyDialog setTouchOutsideDismiss(boolean touchOutsideDismiss) {
        this.touchOutsideDismiss = touchOutsideDismiss;
        return this;
    }

    /**
     * true: the bubble spans the screen less the margins; false: it wraps its content.
     */
    public EasyDialog setMatchParent(boolean matchParent) {
        this.matchParent = matchParent;
        return this;
    }

    /**
     * Distances in pixels that the bubble keeps from the left and right screen edges.
     */
    public EasyDialog setMarginLeftAndRight(int left, int right) {
        marginLeft = left;
        marginRight = right;
        return this;
    }

    public EasyDialog setOutsideColor(int color) {
        rootLayout.setBackgroundColor(color);
        return this;
    }

    public void show() {
        // The params are set before dialog.show so that the first layout already uses the final
        // width and margins.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = marginLeft;
        params.rightMargin = marginRight;
        contentLayout.setLayoutParams(params);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed right away, so placement runs only once, on the first layout; later
                // relayouts do not move the bubble.
                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                placeNextToAttachedView();
            }
        });
        dialog.show();
    }

    public void dismiss() {
        // Guards against dismissing twice, for example after both an outside tap and a call from
        // the caller.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private int getArrowSize() {
        return Math.round(ARROW_SIZE_DP * density);
    }

    private void placeNextToAttachedView() {
        if (attachedView == null) {
            return;
        }
        int[] anchor = new int[2];
        int[] root = new int[2];
        attachedView.getLocationOnScreen(anchor);
        rootLayout.getLocationOnScreen(root);
        // Positions are turned into the root frame's coordinates; for example, an anchor at screen
        // x 100 with width 40 and the root at x 0 gives a centre of 120.
        float anchorCenterX = anchor[0] - root[0] + attachedView.getWidth() / 2f;
        float anchorTop = anchor[1] - root[1];
        float anchorBottom = anchorTop + attachedView.getHeight();
        int arrowSize = getArrowSize();
        float contentTop;
        if (gravity == GRAVITY_TOP) {
            // At density 2 the arrow is 24 px, so with GRAVITY_BOTTOM and an anchor bottom of 300
            // the content top is 312; with GRAVITY_TOP the content's bottom sits 12 px above the
            // anchor's top.
            contentTop = anchorTop - arrowSize / 2f - contentLayout.getHeight();
        } else {
            contentTop = anchorBottom + arrowSize / 2f;
        }
        contentLayout.setY(contentTop);
        // The arrow's centre sits on the bubble's edge, so half of the rotated square shows.
        arrowView.setX(anchorCenterX - arrowSize / 2f);
        // The arrow's vertical centre lands on the content's bottom edge for GRAVITY_TOP and on
        // its top edge otherwise.
        arrowView.setY((gravity == GRAVITY_TOP ? contentTop + contentLayout.getHeight() : contentTop) - arrowSize / 2f);
        if (!matchParent) {
            float maxLeft = rootLayout.getWidth() - marginRight - contentLayout.getWidth();
            // The bubble is centred on the anchor, then kept within the margins; max is applied
            // last, so the left margin wins when the bubble is too wide. For example, with content
            // 400 wide, anchor centre 100 and margins 0, 100 - 200 = -100 clamps to 0.
            float left = Math.max(marginLeft, Math.min(anchorCenterX - contentLayout.getWidth() / 2f, maxLeft));
            contentLayout.setX(left);
        }
    }
}
