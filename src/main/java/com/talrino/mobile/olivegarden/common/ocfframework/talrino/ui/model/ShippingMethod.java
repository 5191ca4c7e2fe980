package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Shipping method of an AddRecipient. Nothing reads or writes its content.
 */
public class ShippingMethod implements Serializable {
}
