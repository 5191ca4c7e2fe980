package com.talrino.mobile.olivegarden.common.ocfframework.common.utils;

import android.util.Log;

/**
 * The app's logger over android.util.Log. A message may be any object; a Throwable given as the
 * message or as the detail is logged with its stack trace.
 */
public final class LOG {

    private LOG() {
    }

    public static void e(String tag, Object msg) {
        log(Log.ERROR, tag, null, msg);
    }

    public static void e(String tag, String msg, Object detail) {
        log(Log.ERROR, tag, msg, detail);
    }

    public static void w(String tag, Object msg) {
        log(Log.WARN, tag, null, msg);
    }

    public static void d(String tag, Object msg) {
        log(Log.DEBUG, tag, null, msg);
    }

    public static void d(String tag, String msg, Object detail) {
        log(Log.DEBUG, tag, msg, detail);
    }

    public static void i(String tag, String msg, Object detail) {
        log(Log.INFO, tag, msg, detail);
    }

    private static void log(int priority, String tag, String msg, Object detail) {
        StringBuilder text = new StringBuilder(msg == null ? "" : msg);
        if (detail instanceof Throwable) {
            text.append('\n').append(Log.getStackTraceString((Throwable) detail));
        } else {
            text.append(detail);
        }
        Log.println(priority, tag == null ? "LOG" : tag, text.toString());
    }
}
