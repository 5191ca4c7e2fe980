package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Body of the verify password request. No caller builds one.
 */
public class VerifyResetPasswordReqModel implements Serializable {
}
