// Stand-in for the Adobe mobile SDK 1.x (not served): the Analytics extension, which only registers.
package com.adobe.marketing.mobile;

public final class Analytics {

    private Analytics() {
    }

    public static void registerExtension() {
        MobileCore.log("Analytics registered");
    }
}
