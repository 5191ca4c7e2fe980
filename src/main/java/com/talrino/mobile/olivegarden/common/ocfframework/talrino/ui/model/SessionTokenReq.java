package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Body of the payment session token request, which carries no fields.
 */
public class SessionTokenReq implements Serializable {
}
