package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Special information icon of a MenuDetails entry. Nothing reads its content.
 */
public class SpecialInfoIcons implements Serializable {
}
