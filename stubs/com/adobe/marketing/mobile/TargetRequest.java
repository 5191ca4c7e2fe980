// Stand-in for the Adobe mobile SDK 1.x (not served): one Target location request with its default content and callback.
package com.adobe.marketing.mobile;

public class TargetRequest {

    final String mboxName;
    final TargetParameters parameters;
    final String defaultContent;
    final AdobeCallback<String> contentCallback;

    public TargetRequest(String mboxName, TargetParameters parameters, String defaultContent,
                         AdobeCallback<String> contentCallback) {
        this.mboxName = mboxName;
        this.parameters = parameters;
        this.defaultContent = defaultContent;
        this.contentCallback = contentCallback;
    }
}
