/*
 * Measuring and drawing both go through apply, so the text is laid out with the same widths it is
 * painted with; apply asks Typeface.create for the wanted style and fakes only what the result
 * lacks.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.common.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws the spanned text with the given typeface, optionally bold and/or italic. Styles the
 * typeface does not have are synthesized (fake bold, skew).
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {

    private final Typeface mTypeface;
    private final boolean mBold;
    private final boolean mItalic;

    public CustomTypefaceSpan(Typeface typeface, boolean bold, boolean italic) {
        mTypeface = typeface;
        mBold = bold;
        mItalic = italic;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        int style = (mBold ? Typeface.BOLD : 0) | (mItalic ? Typeface.ITALIC : 0);
        // A null typeface keeps the paint's current family and changes only its style.
        Typeface base = mTypeface != null ? mTypeface : paint.getTypeface();
        Typeface typeface = Typeface.create(base, style);
        // These are the style bits asked for but absent from the created typeface; BOLD|ITALIC (3)
        // on a bold-only typeface (1) leaves ITALIC (2) to fake.
        int missing = style & ~typeface.getStyle();
        if ((missing & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((missing & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(typeface);
    }
}
