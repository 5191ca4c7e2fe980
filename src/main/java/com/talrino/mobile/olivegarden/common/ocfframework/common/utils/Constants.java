package com.talrino.mobile.olivegarden.common.ocfframework.common.utils;

/**
 * Framework-level settings of the service layer. The app sets them through its own
 * utils.Constants when the environment is chosen.
 */
public final class Constants {

    /**
     * Whether the services are reached through the secure (client certificate) client.
     */
    private static boolean secureUrl = true;

    private Constants() {
    }

    public static boolean isSecureUrl() {
        return secureUrl;
    }

    public static void setSecureUrl(boolean isSecureUrl) {
        secureUrl = isSecureUrl;
    }

    /**
     * The environment the app was set to, null until the application has chosen one.
     */
    public static com.talrino.mobile.olivegarden.utils.Constants.Environment getEnvironment() {
        return com.talrino.mobile.olivegarden.utils.Constants.getEnvironment();
    }
}
