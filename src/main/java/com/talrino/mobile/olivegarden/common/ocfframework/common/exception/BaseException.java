package com.talrino.mobile.olivegarden.common.ocfframework.common.exception;

import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.ErrorCode;

/**
 * BaseException base class is the parent for all the exceptions in the framework.
 * All the other classes extend this class so that all the exceptional scenarios can be perceived.
 * All the exceptions independent classes extend to support ErrorCode
 */
public abstract class BaseException extends Exception {

	private static final long serialVersionUID = 1L;
	private final ErrorCode errorCode;

	/**
	 * Creates a wrapper for passing an exception
	 *
	 * @param aMsg to be passed to the exception
	 */
	public BaseException(String aMsg) {
		super(aMsg);
		// A message-only exception gets UNKNOWN, so getErrorCode() is not null on this path.
		this.errorCode = ErrorCode.UNKNOWN;
	}

	/**
	 *Creates a wrapper for passing an exception
	 * @param errorCode to be passed to the exception
	 */
	public BaseException(ErrorCode errorCode) {
		// No message is passed, so getMessage() returns null. The error code is the only detail.
		this.errorCode = errorCode;
	}

	/**
	 * Creates a wrapper for passing an exception
	 * @param exception to be passed to the exception
	 * @param errorCode to be passed to the exception
     */
	public BaseException(Throwable exception, ErrorCode errorCode) {
		// Throwable(Throwable) sets the message to the cause's toString(), or null if the cause is
		// null.
		super(exception);
		this.errorCode = errorCode;
	}

	/**
	 * returns the Errorcode
	 *
	 * @return errorcode
	 */
	public ErrorCode getErrorCode() {
		return errorCode;
	}
}
