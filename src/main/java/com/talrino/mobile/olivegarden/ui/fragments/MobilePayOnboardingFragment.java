/*
 * Welcome screen for mobile pay whose continue button leads either to the landing screen or to
 * login. islogedIn is worked out on every tab resume: it is true when the user is logged in, or
 * when MobilePayUtils reports authentication as not enabled. That value sets the button label, and
 * onClick uses the value from the latest resume. A continue click logs an action event, then opens
 * the chosen screen with the mobile pay flag; the universal link flag is passed on only toward
 * login. A resume that finds the create-account preference set clears it and goes straight to the
 * landing screen.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.utils.MobilePayUtils;

import java.util.HashMap;

public class MobilePayOnboardingFragment extends OGBaseTabFragment implements View.OnClickListener {

    private CustomTextView continueButton;
    /**
     * Set only in onTabResumed; true means the landing screen can open without a login.
     */
    private boolean islogedIn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mobile_pay_onboarding, container, false);

        // Send analytics traffic data
        onAnalyticsStateCalled();
        continueButton = (CustomTextView) view.findViewById(R.id.continue_button);
        continueButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.continue_button:
                clickEventContinue();
                Bundle bundle = new Bundle();
                bundle.putBoolean("keys.KEY_IS_MOBILE_PAY",true);

                // The universal link flag is forwarded only on the login path and only when
                // arguments exist; a missing key forwards false.
                if(!islogedIn && getArguments() != null) {
                    bundle.putBoolean("keys.KEY_IS_UNIVERSAL_LINK_FLOW", getArguments().
                            getBoolean("keys.KEY_IS_UNIVERSAL_LINK_FLOW"));
                }

                getTabFragmentManager().addFragmentInCurrentTab(islogedIn ? (MobilePayLandingScreenFragment)
                        instantiate(getContext(), MobilePayLandingScreenFragment.class.getName(), bundle) :
                        (LoginFragment) instantiate(getContext(), LoginFragment.class.getName(), bundle));
                break;
            default:
                break;
        }
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        hideFooterMenu();

        islogedIn = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity());
        if (!islogedIn) {
            // When authentication is not enabled, a logged-out user is handled as if logged in.
            islogedIn = !MobilePayUtils.isAuthenticatedEnabled(getContext());
        }

        continueButton.setText(islogedIn ? getResources().getText(R.string.continuetext) :
                getResources().getText(R.string.login_or_signup));

        // One-shot flag. It is cleared before navigating so that later resumes do not open the
        // landing screen again.
        boolean accountCreatedSuccessfully = PreferenceManager.CREATE_ACCOUNT_FROM_MOBILE_PAY.getBooleanValue(getContext());
        if (accountCreatedSuccessfully) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("keys.KEY_IS_MOBILE_PAY", true);
            if(!islogedIn && getArguments() != null) {
                bundle.putBoolean("keys.KEY_IS_UNIVERSAL_LINK_FLOW", getArguments().
                        getBoolean("keys.KEY_IS_UNIVERSAL_LINK_FLOW"));
            }
            PreferenceManager.CREATE_ACCOUNT_FROM_MOBILE_PAY.setBooleanValue(getContext(), false);
            getTabFragmentManager().addFragmentInCurrentTab((MobilePayLandingScreenFragment) instantiate(getContext(), MobilePayLandingScreenFragment.class.getName(), bundle));
        }
    }


    /**
     * Method to send analytics traffic data
     */
    private void onAnalyticsStateCalled() {
        // Sent from onCreateView, so it goes out each time the view is built.
        TalrinoAnalyticUtils.setTrackingForState(getContext(), "mobile pay|welcome", "mobile pay");
    }

    /**
     * Method to send Traffic data for welcome on Continue button click event
     */
    private void clickEventContinue() {
        HashMap<String, Object> paramsMap = new HashMap<>();
        // Page name and link name identify the continue click on the welcome page for the action
        // event.
        paramsMap.put("talrino.og.traffic.pagename", "mobile pay|welcome");
        paramsMap.put("talrino.og.traffic.linkName", "Continue");
        paramsMap.put("talrino.og.traffic.linkClick","1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("mobile pay|welcome", paramsMap);
    }
}
