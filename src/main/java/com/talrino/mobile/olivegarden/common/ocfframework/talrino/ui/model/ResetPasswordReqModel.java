package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Body of the reset password request. No caller builds one.
 */
public class ResetPasswordReqModel implements Serializable {
}
