package com.talrino.mobile.olivegarden.common.ocfframework.common.exception;

import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.ErrorCode;

/**
 * ServiceException class is common for all service layer Exceptions
 */

public class ServiceException extends BaseException {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a wrapper for passing an exception
	 *
	 * @param errorMessage to be passed to the exception
	 */
	public ServiceException(String errorMessage) {
		// The code becomes ErrorCode.UNKNOWN. Use the ErrorCode constructor when callers branch on
		// the code.
		super(errorMessage);
	}

	/**
	 * Creates a wrapper for passing an exception
	 *
	 * @param errorCode to be passed to the exception
     */
	public ServiceException(ErrorCode errorCode) {
		super(errorCode);
	}
}
