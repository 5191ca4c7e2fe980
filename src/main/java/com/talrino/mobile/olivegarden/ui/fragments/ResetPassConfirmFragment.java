/*
 * Shows the confirmation screen after a password reset. When the view is created it records the
 * page view with a reset-password event; the login button records a click action and opens the
 * login screen in the current tab.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;

import java.util.HashMap;

public class ResetPassConfirmFragment extends OGBaseTabFragment implements View.OnClickListener {

    private CustomTextView loginButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_pass_confirm, container, false);

        // bind views
        loginButton = (CustomTextView) view.findViewById(R.id.reset_pass_login_btn);
        loginButton.setOnClickListener(this);

        // Tracked in onCreateView, so the page view and its reset event are sent each time the
        // view is built, not on each tab resume.
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("talrino.og.account.resetPassword", "1");

        TalrinoAnalyticUtils.setTrackingForState(getActivity(),
                "login|reset password confirmation",
                "login",
                eventMap);

        return view;
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        setHeaderContent(true, "", true, false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.reset_pass_login_btn) {
            // set action analytic
            analyticClickButton();

            // go to login screen
            LoginFragment loginFragment = (LoginFragment) LoginFragment
                    .instantiate(getActivity(), LoginFragment.class.getName());
            // Pushed on top of this screen within the current tab rather than replacing it.
            getTabFragmentManager().addFragmentInCurrentTab(loginFragment);
        }
    }

    /**
     * Sends a click action under this page's name, with the link name login and the same page name
     * tracked in onCreateView.
     */
    private void analyticClickButton() {
        HashMap<String, Object> pageData = new HashMap<>();
        pageData.put("talrino.og.traffic.linkName", "login");
        pageData.put("talrino.og.traffic.pagename", "login|reset password confirmation");
        pageData.put("talrino.og.traffic.linkClick", "1");

        TalrinoAnalyticUtils.setActionAnalyticWithParam("login|reset password confirmation", pageData);
    }
}
