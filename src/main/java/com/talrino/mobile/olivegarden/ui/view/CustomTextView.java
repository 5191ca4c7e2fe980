/*
 * Text view that sets its typeface from an integer in the TypefaceTextView styleable when
 * inflated, and lets callers change the font later by that integer or by a font file name.
 * FontEnum maps either one to a Typeface, and a null result leaves the current typeface as it is.
 */
package com.talrino.mobile.olivegarden.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.utils.ui.FontEnum;

public class CustomTextView extends TextView {

    public CustomTextView(final Context context) {
        super(context, null);
        init(context, null);
    }

    public CustomTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public CustomTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Layout editor previews skip font loading, so the styled attributes are never read there.
        if (isInEditMode())
            return;

        TypedArray typedArray = getTypedArray(context, attrs);
        if (typedArray != null) {
            // Reads index 0 of the TypefaceTextView styleable as an integer, defaulting to 0 when
            // absent; recycling first is fine because only this int is used afterwards.
            int typefaceValue = typedArray.getInteger(0, 0);
            typedArray.recycle();
            setCustomFont(context, typefaceValue);
        }
    }

    /**
     * sets font
     *
     * @param mContext context used to load the typeface
     * @param font font enum value
     * @return always true
     */
    public boolean setCustomFont(Context mContext, int font) {
        Typeface typeface = FontEnum.getTypefaceByValue(mContext, font);
        if (typeface != null) {
            setTypeface(typeface);
        }
        return true;
    }

    /**
     * sets font
     *
     * @param mContext context used to load the typeface
     * @param customFont font file name
     * @return always true
     */
    public boolean setCustomFont(Context mContext, String customFont) {
        Typeface typeface = FontEnum.getTypefaceByFileName(mContext, customFont);
        if (typeface != null) {
            setTypeface(typeface);
        }
        return true;
    }

    public TypedArray getTypedArray(Context context, AttributeSet attributeSet) {
        // The caller owns the returned TypedArray and must recycle it, as init does.
        return context.obtainStyledAttributes(attributeSet, R.styleable.TypefaceTextView);
    }

    public TypedArray getTypedArray(Context context) {
        // With no AttributeSet the values come only from the theme.
        return context.obtainStyledAttributes(null, R.styleable.TypefaceTextView);
    }
}
