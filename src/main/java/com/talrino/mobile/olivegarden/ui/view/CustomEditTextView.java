package com.talrino.mobile.olivegarden.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.utils.ui.FontEnum;

/**
 * Setting Typeface to the Edit Text View.
 */
public class CustomEditTextView  extends EditText {
    public CustomEditTextView(final Context context) {
        this(context, null);
    }

    public CustomEditTextView(final Context context, final AttributeSet attrs) {
        // Chains to editTextStyle so the default EditText look stays. Passing 0 would drop it.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CustomEditTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // Get Custom attributes defined
        // in the XML layout file,
        // if defined.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TypefaceTextView);
        if (array != null) {
            // Get the font face attribute and resolve its Typeface
            int typefaceValue = array.getInteger(0, 0);
            Typeface customFont = FontEnum.getTypefaceByValue(context,typefaceValue);
            if (customFont != null) {
                this.setTypeface(customFont);
            }

            // Recycled only after the value has been read.
            array.recycle();
        }
    }
}
