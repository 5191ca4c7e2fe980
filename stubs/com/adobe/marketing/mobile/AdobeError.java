// Stand-in for the Adobe mobile SDK 1.x (not served): the failure handed to AdobeCallbackWithError.fail.
package com.adobe.marketing.mobile;

public class AdobeError {

    private final String errorName;

    AdobeError(String errorName) {
        this.errorName = errorName;
    }

    public String getErrorName() {
        return errorName;
    }
}
