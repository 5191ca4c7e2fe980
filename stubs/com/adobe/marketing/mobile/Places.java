// Stand-in for the Adobe mobile SDK 1.x (not served): the Places extension, which only registers.
package com.adobe.marketing.mobile;

public final class Places {

    private Places() {
    }

    public static void registerExtension() {
        MobileCore.log("Places registered");
    }
}
