package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Utensils choice of a CartModel. Nothing reads or writes its content.
 */
public class UtensilsModel implements Serializable {
}
