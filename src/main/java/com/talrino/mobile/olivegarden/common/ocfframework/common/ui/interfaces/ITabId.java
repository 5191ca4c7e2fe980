package com.talrino.mobile.olivegarden.common.ocfframework.common.ui.interfaces;

/**
 * Identifies a tab of a BaseTabActivity. The unique name tells tabs apart and names the tab's
 * fragments in TabFragmentManager.
 */
public interface ITabId {

    String getUniqueTabIdName();
}
