package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Payment summary of a CartModel. Nothing reads or writes its content.
 */
public class PaymentSummaryModel implements Serializable {
}
