package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import android.graphics.Typeface;

/**
 * One styled segment of a text. color is a color resource id and size a multiplier of the text
 * size; zero or less leaves either unset.
 */
public class SpannedText {

    private String text;
    private int color;
    private float size;
    private Typeface typeFace;
    private boolean bold;
    private boolean italic;
    private boolean underline;
    private boolean clickable;

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }

    public float getSize() {
        return size;
    }

    public Typeface getTypeFace() {
        return typeFace;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isUnderline() {
        return underline;
    }

    public boolean isClickable() {
        return clickable;
    }
}
