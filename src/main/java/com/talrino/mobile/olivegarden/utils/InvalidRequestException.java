/*
 * Exception for a rejected request. Each constructor passes a message, an error code, or a cause
 * plus an error code straight to BaseException.
 */
package com.talrino.mobile.olivegarden.utils;

import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.ErrorCode;

/**
 * Invalid Request Exception Class
 *
 */
public class InvalidRequestException extends BaseException {
    public InvalidRequestException(String aMsg) {
        super(aMsg);
    }

    public InvalidRequestException(ErrorCode errorCode) {
        super(errorCode);
    }

    public InvalidRequestException(Throwable throwable,
                                   ErrorCode errorCode) {
        super(throwable, errorCode);
    }
}
