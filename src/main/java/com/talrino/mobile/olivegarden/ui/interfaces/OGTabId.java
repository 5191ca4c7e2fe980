package com.talrino.mobile.olivegarden.ui.interfaces;

import com.talrino.mobile.olivegarden.common.ocfframework.common.ui.interfaces.ITabId;

/**
 * The tabs of MainActivity. The unique name is the constant's name, so valueOf maps it back.
 */
public enum OGTabId implements ITabId {
    HOME, FIND, ORDER, MORE;

    @Override
    public String getUniqueTabIdName() {
        return name();
    }
}
