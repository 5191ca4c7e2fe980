package com.talrino.mobile.olivegarden.common.ocfframework.talrino.config;

/**
 * Base of the app's configuration constants (talrino.config.Constants).
 */
public class CoreConstants {
}
