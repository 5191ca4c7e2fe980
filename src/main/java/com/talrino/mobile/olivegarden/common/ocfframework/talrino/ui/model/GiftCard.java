package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Serializable marker type with no fields or methods of its own.
 */
public class GiftCard implements Serializable {
}
