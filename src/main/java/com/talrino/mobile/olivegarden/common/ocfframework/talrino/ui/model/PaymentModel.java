package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Payment information of a CartModel. Nothing reads or writes its content.
 */
public class PaymentModel implements Serializable {
}
