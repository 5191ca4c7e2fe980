// Stand-in for the Adobe mobile SDK 1.x (not served): the Lifecycle extension, which only registers.
package com.adobe.marketing.mobile;

public final class Lifecycle {

    private Lifecycle() {
    }

    public static void registerExtension() {
        MobileCore.log("Lifecycle registered");
    }
}
