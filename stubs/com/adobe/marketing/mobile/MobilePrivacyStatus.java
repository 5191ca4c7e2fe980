// Stand-in for the Adobe mobile SDK 1.x (not served): the user's privacy choice.
package com.adobe.marketing.mobile;

public enum MobilePrivacyStatus {
    OPT_IN,
    OPT_OUT,
    UNKNOWN
}
