package com.talrino.mobile.olivegarden.utils.ui;

import android.content.Context;
import android.graphics.Typeface;

import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's fonts, shipped in assets/fonts. The value is what the typeface attribute of
 * TypefaceTextView holds in layouts (0 regular, 1 light, 2 bold). Loaded typefaces are cached, as
 * every text view asks for one.
 */
public enum FontEnum {
    LATO_REGULAR(0, "lato_regular.ttf"),
    LATO_LIGHT(1, "lato_light.ttf"),
    LATO_BOLD(2, "lato_bold.ttf");

    private static final String TAG = "FontEnum";
    private static final String FONT_FOLDER = "fonts/";
    private static final String FONT_EXTENSION = ".ttf";
    private static final Map<String, Typeface> TYPEFACES = new HashMap<>();

    private final int value;
    private final String fileName;

    FontEnum(int value, String fileName) {
        this.value = value;
        this.fileName = fileName;
    }

    /**
     * Returns the typeface for an attribute value; an unknown value gives the regular font.
     */
    public static Typeface getTypefaceByValue(Context context, int value) {
        FontEnum font = LATO_REGULAR;
        for (FontEnum item : values()) {
            if (item.value == value) {
                font = item;
                break;
            }
        }
        return getTypefaceByFileName(context, font.fileName);
    }

    /**
     * Loads a font from assets/fonts by file name, with or without ".ttf" ("lato_bold" and
     * "lato_bold.ttf" are the same font). Returns null when there is no such file.
     */
    public static Typeface getTypefaceByFileName(Context context, String fileName) {
        if (context == null || fileName == null || fileName.isEmpty()) {
            return null;
        }
        String name = fileName.endsWith(FONT_EXTENSION) ? fileName : fileName + FONT_EXTENSION;
        synchronized (TYPEFACES) {
            Typeface typeface = TYPEFACES.get(name);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), FONT_FOLDER + name);
                    TYPEFACES.put(name, typeface);
                } catch (RuntimeException e) {
                    LOG.e(TAG, "Font not found: " + name, e);
                }
            }
            return typeface;
        }
    }
}
