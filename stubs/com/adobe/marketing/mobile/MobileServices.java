// Stand-in for the Adobe mobile SDK 1.x (not served): the MobileServices extension; the referrer is only logged.
package com.adobe.marketing.mobile;

import android.content.Context;
import android.content.Intent;

public final class MobileServices {

    private MobileServices() {
    }

    public static void registerExtension() {
        MobileCore.log("MobileServices registered");
    }

    public static void processReferrer(Context context, Intent intent) {
        MobileCore.log("processReferrer " + (intent == null ? null : intent.getStringExtra("referrer")));
    }
}
