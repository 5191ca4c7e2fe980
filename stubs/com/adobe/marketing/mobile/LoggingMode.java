// Stand-in for the Adobe mobile SDK 1.x (not served): how much the SDK logs.
package com.adobe.marketing.mobile;

public enum LoggingMode {
    ERROR,
    DEBUG
}
