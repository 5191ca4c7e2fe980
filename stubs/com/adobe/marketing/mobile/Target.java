// Stand-in for the Adobe mobile SDK 1.x (not served): Target with no server, so every location gets its default content.
package com.adobe.marketing.mobile;

import java.util.List;

public final class Target {

    private Target() {
    }

    public static void registerExtension() {
        MobileCore.log("Target registered");
    }

    public static void retrieveLocationContent(List<TargetRequest> requests, TargetParameters parameters) {
        for (TargetRequest request : requests) {
            MobileCore.log("retrieveLocationContent " + request.mboxName);
            if (request.contentCallback != null) {
                request.contentCallback.call(request.defaultContent);
            }
        }
    }
}
