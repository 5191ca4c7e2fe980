package com.talrino.mobile.olivegarden.common.ocfframework.common.utils;

/**
 * Error codes carried by the framework's exceptions (BaseException and its subclasses).
 */
public enum ErrorCode {
    UNKNOWN
}
