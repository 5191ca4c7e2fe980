/*
 * Shows a speech-bubble tooltip beside an anchor view. The constructor styles a bold text view. A
 * Builder collects colours, fonts, a listener and a close delay, and copies them onto the tooltip
 * in show(). onShowAt then places the text view on the side and in the vertical direction that
 * face away from the nearer layout edges, and gives it a new BubbleDrawable whose arrow points
 * back at the anchor. The drawable rebuilds its outline path whenever its bounds change. Show and
 * close events are forwarded to an optional listener.
 */
package com.talrino.mobile.olivegarden.smart_recommendation.ui.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnYouMightLikeTooltipListener;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.ScreenUtils;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;

public final class YouMightLikeTooltip extends Tooltip {

    private final CustomTextView customView;

    /**
     * outline, fillColor and strokeColor are read only when onShowAt builds a fresh drawable, so
     * changing them affects the next showing, not a bubble already on screen.
     */
    private boolean outline;
    private int fillColor;
    private int strokeColor;
    private OnYouMightLikeTooltipListener onYouMightLikeTooltipListener;

    private YouMightLikeTooltip(View anchorView) {
        super(anchorView, new CustomTextView(anchorView.getContext()));
        // The cast holds because the constructor hands the base class a CustomTextView.
        customView = (CustomTextView) getCustomView();

        customView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        customView.setTypeface(Typeface.DEFAULT_BOLD);
        customView.setCustomFont(anchorView.getContext(),"lato_bold");
        customView.setMinHeight(ScreenUtils.dp(50));
        customView.setMinimumWidth(ScreenUtils.dp(50));
        customView.setMaxWidth(ScreenUtils.dp(158));
        // The default padding keeps 24dp on the left: 12dp for an arrow drawn on that side plus
        // the 12dp used on the right. onShowAt swaps these per side.
        customView.setPadding(ScreenUtils.dp(24), ScreenUtils.dp(8), ScreenUtils.dp(12), ScreenUtils.dp(8));
        customView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOutTouchable(true);
    }

    @Override
    protected void onShowAt(Rect anchorBound) {
        // rightGravity is true when the anchor's left edge lies in the left half of the layout, so
        // the bubble goes to its right; e.g. width 1080 and left 300 gives 540 > 300.
        // bottomGravity likewise makes the bubble extend downward when the anchor's top is in the
        // upper half.
        boolean rightGravity = (getLayout().getWidth() / 2) > anchorBound.left;
        boolean bottomGravity = (getLayout().getHeight() / 2) > anchorBound.top;
        float centerAnchorHeight = ScreenUtils.dp(24);
        float centerHeight = anchorBound.exactCenterY();
        // A single line is centred, while wrapped text is start-aligned.
        customView.setGravity(customView.getLineCount() == 1 ? Gravity.CENTER : Gravity.START);
        // When extending downward, the view's top sits 24dp above the anchor's centre; otherwise
        // its bottom sits 24dp below it. Either way the arrow, drawn about 24dp from that edge,
        // lands near the anchor's vertical centre.
        customView.setTranslationY(centerHeight - (bottomGravity ? centerAnchorHeight : (customView.getHeight() - centerAnchorHeight)));
        // Leaves a 5dp gap from the anchor, using the view's current width when placing the bubble
        // to the left.
        customView.setTranslationX(rightGravity ? anchorBound.right + (ScreenUtils.dp(5)) : anchorBound.left - customView.getWidth() - (ScreenUtils.dp(5)));
        // The wider 24dp padding always goes on the side that carries the arrow.
        customView.setPadding(ScreenUtils.dp(rightGravity ? 24 : 12), ScreenUtils.dp(8), ScreenUtils.dp(rightGravity ? 12 : 24), ScreenUtils.dp(8));
        // fill is !outline, so an outline bubble also gets a stroke. The arrow corner is TOP when
        // the bubble extends downward and START when it sits to the anchor's right, so the arrow
        // faces the anchor.
        customView.setBackground(
                new BubbleDrawable(
                        strokeColor,
                        fillColor, !outline,
                        (bottomGravity ? Gravity.TOP : Gravity.BOTTOM) |
                                (rightGravity ? Gravity.START : Gravity.END)));
    }

    public boolean isOutline() {
        return outline;
    }

    public void setOutline(boolean outline) {
        this.outline = outline;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setText(CharSequence text) {
        customView.setText(text);
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    @SuppressWarnings("unused")
    public void setTextColor(int color) {
        customView.setTextColor(color);
    }

    @SuppressWarnings("unused")
    public void setTextTypeface(Typeface typeface) {
        customView.setTypeface(typeface);
    }

    @SuppressWarnings("unused")
    public void setCustomFont(String font) {
        customView.setCustomFont(customView.getContext(), font);
    }

    @Override
    protected void dispatchOnShow() {
        // Without a listener, show and close events are dropped.
        if (onYouMightLikeTooltipListener != null) {
            onYouMightLikeTooltipListener.onShowYouMightLikeTooltip();
        }
    }

    @Override
    protected void dispatchOnClose(boolean auto) {
        if (onYouMightLikeTooltipListener != null) {
            // auto is passed through exactly as the base class gives it.
            onYouMightLikeTooltipListener.onCloseYouMightLikeTooltip(auto);
        }
    }

    @SuppressWarnings("unused")
    public OnYouMightLikeTooltipListener getOnYouMightLikeTooltipListener() {
        return onYouMightLikeTooltipListener;
    }

    public void setOnYouMightLikeTooltipListener(OnYouMightLikeTooltipListener onYouMightLikeTooltipListener) {
        this.onYouMightLikeTooltipListener = onYouMightLikeTooltipListener;
    }

    public static Builder on(View anchorView) {
        return new Builder(anchorView);
    }


    @SuppressWarnings("unused")
    public final static class Builder {

        /**
         * One tooltip is created per Builder. Only text is written to it at once; every other
         * setting waits in these fields until show().
         */
        private final YouMightLikeTooltip tooltip;
        private boolean outline;
        private int fillColor;
        private int strokeColor;
        private int textColor;
        private long closeDelayMillis;
        private Typeface textTypeface;
        private String textCustomFont;
        private OnYouMightLikeTooltipListener onYouMightLikeTooltipListener;

        private Builder(View anchorView) {
            tooltip = new YouMightLikeTooltip(anchorView);
            // Seeds textColor with the view's current colour, so show() keeps that colour when
            // textColor() is never called.
            textColor = tooltip.customView.getCurrentTextColor();
        }

        public Builder text(CharSequence text) {
            tooltip.setText(text);
            return this;
        }

        public Builder fillColor(int fillColor) {
            this.fillColor = fillColor;
            return this;
        }

        public Builder strokeColor(int strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }

        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder outline(boolean outline) {
            this.outline = outline;
            return this;
        }

        public Builder textTypeface(Typeface typeface) {
            this.textTypeface = typeface;
            return this;
        }

        public Builder textCustomFont(String path) {
            this.textCustomFont = path;
            return this;
        }

        public Builder listener(OnYouMightLikeTooltipListener listener) {
            this.onYouMightLikeTooltipListener = listener;
            return this;
        }

        public Builder closeDelay(long delayInMillis) {
            this.closeDelayMillis = delayInMillis;
            return this;
        }

        /**
         * Copies every collected value onto the tooltip, then starts it. Fill and stroke colours
         * left unset are 0, which is fully transparent.
         */
        public void show() {
            tooltip.setFillColor(fillColor);
            tooltip.setStrokeColor(strokeColor);
            tooltip.setTextColor(textColor);
            tooltip.setOutline(outline);
            tooltip.setOnYouMightLikeTooltipListener(onYouMightLikeTooltipListener);
            // Typeface and custom font are applied only when given, and the font call comes after
            // the typeface.
            if (textTypeface != null) {
                tooltip.setTextTypeface(textTypeface);
            }
            if (textCustomFont != null) {
                tooltip.setCustomFont(textCustomFont);
            }
            tooltip.show(closeDelayMillis);
        }
    }


    /**
     * Draws a rounded rectangle with a triangular arrow on its left or right side, near its top or
     * bottom edge, filled and optionally stroked.
     */
    private final static class BubbleDrawable extends Drawable {

        private static final int DEFAULT_ARROW_POSITION_DP = 12;
        private static final int DEFAULT_ARROW_HEIGHT_DP = 12;
        private static final int DEFAULT_ARROW_WIDTH_DP = 24;
        private static final int DEFAULT_CORNER_RADIUS_DP = 11;
        private static final int DEFAULT_STROKE_DP = 2;

        private final float arrowPosition;
        private final float arrowWidth;
        private final float arrowHeight;
        /**
         * Not final because calculate clamps and stores it. Once small bounds shrink the radius,
         * it stays reduced for any later, larger bounds.
         */
        private float cornerRadius;
        private final float strokeWidth;
        private final Paint stokePaint;
        private final Paint fillPaint;
        private final int arrowGravity;
        private final Path bubblePath;
        /**
         * When true only the fill is drawn; when false the stroke is also drawn over it.
         */
        private final boolean fill;

        public BubbleDrawable(
                float arrowPosition, float strokeWidth,
                float arrowWidth, float arrowHeight, float cornerRadius,
                int strokeColor, int fillColor,
                boolean fill, int arrowGravity) {

            this.arrowPosition = arrowPosition;
            this.arrowWidth = arrowWidth;
            this.arrowHeight = arrowHeight;
            this.cornerRadius = cornerRadius;
            this.fill = fill;
            this.arrowGravity = arrowGravity;

            this.strokeWidth = strokeWidth;
            this.stokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.stokePaint.setStyle(Paint.Style.STROKE);
            this.stokePaint.setColor(strokeColor);
            this.stokePaint.setStrokeWidth(strokeWidth);
            this.stokePaint.setStrokeCap(Paint.Cap.ROUND);

            this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.fillPaint.setStyle(Paint.Style.FILL);
            this.fillPaint.setColor(fillColor);

            this.bubblePath = new Path();
        }

        public BubbleDrawable(int strokeColor, int fillColor, boolean fill, int arrowGravity) {
            this(
                    ScreenUtils.dp(DEFAULT_ARROW_POSITION_DP),
                    ScreenUtils.dp(DEFAULT_STROKE_DP),
                    ScreenUtils.dp(DEFAULT_ARROW_WIDTH_DP),
                    ScreenUtils.dp(DEFAULT_ARROW_HEIGHT_DP),
                    ScreenUtils.dp(DEFAULT_CORNER_RADIUS_DP),
                    strokeColor, fillColor, fill, arrowGravity);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            // The START/END and TOP/BOTTOM masks do not contain one another, so each branch
            // matches one pair only. A gravity lacking such a pair matches none, leaving the path
            // empty so draw paints nothing.
            super.onBoundsChange(bounds);
            // Rebuild the bubble path for the corner the arrow points from
            if ((arrowGravity & Gravity.START) == Gravity.START &&
                    (arrowGravity & Gravity.TOP) == Gravity.TOP) {
                calculate(true, true);
            } else if ((arrowGravity & Gravity.END) == Gravity.END &&
                    (arrowGravity & Gravity.TOP) == Gravity.TOP) {
                calculate(false, true);
            } else if ((arrowGravity & Gravity.START) == Gravity.START &&
                    (arrowGravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                calculate(true, false);
            } else if ((arrowGravity & Gravity.END) == Gravity.END &&
                    (arrowGravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                calculate(false, false);
            }
        }

        /**
         * left puts the arrow on the left side and top puts it near the top. a..d are the body
         * edges inset by the stroke width, with arrowHeight also taken off the arrow side; e and f
         * are the body's width and height.
         */
        private void calculate(boolean left, boolean top) {
            Rect bounds = getBounds();
            float a = bounds.left + strokeWidth + (left ? arrowHeight : 0);
            float b = bounds.top + strokeWidth;
            float c = bounds.right - strokeWidth - (left ? 0f : arrowHeight);
            float d = bounds.bottom - strokeWidth;
            float e = c - a;
            float f = d - b;
            // Clamps the radius to between 0 and half the smaller side so the corner curves fit;
            // e.g. a 16dp-high body caps the default 11dp radius at 8dp.
            cornerRadius = Math.max(0, cornerRadius);
            cornerRadius = Math.min(e / 2f, cornerRadius);
            cornerRadius = Math.min(f / 2f, cornerRadius);

            // Lengths of the straight parts of the horizontal and vertical edges between the
            // curves.
            float ehcn = e - (cornerRadius * 2);
            float fhcn = f - (cornerRadius * 2);

            float h = arrowWidth / 2;
            // k is the straight run from the top-left curve down to the arrow. The arrow therefore
            // starts at b + cornerRadius + k = b + arrowPosition, 12dp below the inset top with
            // defaults, whatever the clamped radius.
            float k = cornerRadius - arrowPosition;

            bubblePath.reset();
            // The path is traced counter-clockwise from the right edge just below the top-right
            // curve: top edge, left side, bottom edge, then right side.
            bubblePath.moveTo(c, b + cornerRadius);
            bubblePath.rQuadTo(0, -cornerRadius, -cornerRadius, -cornerRadius);
            bubblePath.rLineTo(-ehcn, 0);
            bubblePath.rQuadTo(-cornerRadius, 0, -cornerRadius, cornerRadius);
            if (!top) {
                // For a bottom arrow, k is recomputed so the arrow's lower end sits as far above
                // the bottom curve as a top arrow's upper end sits below the top curve.
                k = fhcn - k - arrowWidth;
            }
            if (left) {
                bubblePath.rLineTo(0, k);
                // The arrow goes out by arrowHeight while moving down half its width, then back
                // in, so its tip lands on the bounds' left edge plus the stroke width.
                bubblePath.rLineTo(-arrowHeight, h);
                bubblePath.rLineTo(arrowHeight, h);
                bubblePath.rLineTo(0, d - cornerRadius - arrowPosition - k - arrowWidth);
            } else {
                bubblePath.rLineTo(0, fhcn);
            }
            bubblePath.rQuadTo(0, cornerRadius, cornerRadius, cornerRadius);
            bubblePath.rLineTo(ehcn, 0);
            bubblePath.rQuadTo(cornerRadius, 0, cornerRadius, -cornerRadius);
            if (!left) {
                // Mirror of the left branch, climbing the right side with the arrow pointing
                // outward by arrowHeight.
                bubblePath.rLineTo(0, -(d - cornerRadius - arrowPosition - k - arrowWidth));
                bubblePath.rLineTo(arrowHeight, -h);
                bubblePath.rLineTo(-arrowHeight, -h);
                bubblePath.rLineTo(0, -k);
            } else {
                bubblePath.rLineTo(0, -fhcn);
            }
            bubblePath.close();
        }

        @Override
        public void draw(Canvas canvas) {
            // The fill is painted first, so the stroke, when drawn, lies on top of it.
            canvas.drawPath(bubblePath, fillPaint);
            if (!fill) {
                canvas.drawPath(bubblePath, stokePaint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        @Override
        public int getOpacity() {
            return android.graphics.PixelFormat.TRANSPARENT;
        }
    }

}
