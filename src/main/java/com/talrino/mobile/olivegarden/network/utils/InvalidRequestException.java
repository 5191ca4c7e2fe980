/*
 * BaseException subtype that adds no fields or behaviour. Each constructor forwards a message, an
 * error code, or a cause with an error code unchanged to BaseException.
 */
package com.talrino.mobile.olivegarden.network.utils;

import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.ErrorCode;

public class InvalidRequestException extends BaseException {

    public InvalidRequestException(String aMsg) {
        super(aMsg);
    }

    public InvalidRequestException(ErrorCode errorCode) {
        super(errorCode);
    }

    public InvalidRequestException(Throwable exception, ErrorCode errorCode) {
        super(exception, errorCode);
    }
}
