package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Body of the relink account request. No caller builds one.
 */
public class UserProfile implements Serializable {
}
