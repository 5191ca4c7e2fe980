/*
 * SimpleDateFormat fixed to Locale.US, so month, weekday and AM/PM text stay English whatever the
 * device locale.
 */
package com.talrino.mobile.olivegarden.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class SimpleDateFormatterUS extends SimpleDateFormat {
    public SimpleDateFormatterUS(String pattern) {
        super(pattern, Locale.US);
    }
}
