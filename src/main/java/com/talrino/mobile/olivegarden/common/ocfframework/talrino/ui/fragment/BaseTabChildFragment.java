/*
 * Base for tab child fragments. It sets the inherited active flag in onCreate, right after the
 * parent's setup runs, and reports a null fragment id.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.fragment;

import android.os.Bundle;

public abstract class BaseTabChildFragment extends BaseTabFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsActive = true;
    }

    @Override
    public String getFragmentId() {
        return null;
    }
}
