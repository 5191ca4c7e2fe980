/*
 * Shows the offer to turn on fingerprint login after sign-up and records a sign-up state, with
 * email opt-in added when the arguments carry it. Either choice, or the close button, stores the
 * fingerprint preference and marks the screen as shown. goToHomePage then unwinds the tab stack
 * according to the origin flags in the arguments. Pausing the tab flags the rate-app prompt when
 * the account was created from home.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;

import java.util.HashMap;

public class BiometricsFragment extends OGBaseTabFragment implements View.OnClickListener {

    /**
     * Looked up in the activity's view rather than this layout; its click listener is attached on
     * every tab resume.
     */
    private ImageView closeButton;


    public BiometricsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_biometrics, container, false);
        final TextView notEnableFingerprintButton = view.findViewById(R.id.not_enable_fingerprint_button);
        final TextView enableFingerprintButton = view.findViewById(R.id.enable_fingerprint_button);
        closeButton = getActivity().findViewById(R.id.closeButton);
        notEnableFingerprintButton.setOnClickListener(this);
        enableFingerprintButton.setOnClickListener(this);
        // Becomes 1 only when the email opt-in argument is true, which adds the emailoptin key to
        // the state data.
        int optInValue = 0;

        if ((getArguments() != null) && getArguments().getBoolean("keys.KEY_EMAIL_OPT")) {
            optInValue = 1;
        }

        HashMap<String, Object> data = new HashMap<>();
        data.put("talrino.og.account.signUp", "1");
        data.put("talrino.og.account.signUpType", "Email | Email");
        if (optInValue == 1) {
            data.put("talrino.og.account.emailoptin", "1");
        }
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "login|touch id enable", "login", data);
        return view;
    }

    @Override
    public void onClick(final View v) {
        // Closing goes the same way as declining but sends no click analytic.
        switch (v.getId()) {
            case R.id.not_enable_fingerprint_button: {
                goToHomePage(false);
                analyticButtonClick("do not enable");
                break;
            }
            case R.id.enable_fingerprint_button: {
                goToHomePage(true);
                analyticButtonClick("enable");
                break;
            }
            case R.id.closeButton:
                goToHomePage(false);
                break;
        }
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        setHeaderContent(true, getResources().getString(R.string.biometrics_page_title),
                false, true);
        hideFooterMenu();
        closeButton.setOnClickListener(this);
    }

    /**
     * Each time the tab pauses, an account created from home also turns on the rate-app prompt
     * flag.
     */
    @Override
    public void onTabPaused() {
        super.onTabPaused();
        if (PreferenceManager.CREATE_ACCOUNT_FROM_HOME.getBooleanValue(getActivity())) {
            PreferenceManager.CREATE_ACCOUNT_SUCCESS_SHOW_RATE_APP.setBooleanValue(getActivity(), true);
        }
    }

    /**
     * Reads three argument flags. From a specific page, reorder sets FROM_REORDER and otherwise
     * mobile pay sets CREATE_ACCOUNT_FROM_MOBILE_PAY; the screen is popped, and the stack is
     * cleared back to home only for mobile pay. Without a specific page, it pops and clears to
     * home. With both reorder and mobile pay set, only FROM_REORDER is stored, but the stack is
     * still cleared.
     */
    private void goToHomePage(final boolean enabledFingerPrint) {
        boolean fromSpecificPage = false;
        boolean isFromReorder = false;
        boolean fromMobilePayLoginFlow = false;

        if (getArguments() != null && getArguments().getBoolean("keys.KEY_FROM_SPECIFIC_PAGE")) {
            fromSpecificPage = true;
        }
        if (getArguments() != null && getArguments().getBoolean("keys.KEY_FROM_REORDER")) {
            isFromReorder = true;
        }

        if (getArguments() != null && getArguments().getBoolean("keys.KEY_FROM_MOBILE_PAY_PAYMENT")) {
            fromMobilePayLoginFlow = true;
        }

        if (enabledFingerPrint) {
            PreferenceManager.IS_USING_FINGERPRINT_FOR_LOGIN.setBooleanValue(getContext(), true);
        } else {
            PreferenceManager.IS_USING_FINGERPRINT_FOR_LOGIN.setBooleanValue(getContext(), false);
        }
        // Set whatever the choice, so the screen is recorded as shown after declining too.
        PreferenceManager.IS_FINGERPRINT_SCREEN_ALREADY_SHOWN.setBooleanValue(getContext(), true);

        if (fromSpecificPage) {
            if (isFromReorder) {
                PreferenceManager.FROM_REORDER.setBooleanValue(getActivity(),
                        true);
            } else if (fromMobilePayLoginFlow) {
                PreferenceManager.CREATE_ACCOUNT_FROM_MOBILE_PAY.setBooleanValue(getActivity(), true);
            }
            getTabFragmentManager().popFragmentInCurrentTab();
            if (fromMobilePayLoginFlow) {
                getTabFragmentManager().clearAllStackExceptHome();
            }
        } else {
            getTabFragmentManager().popFragmentInCurrentTab();
            getTabFragmentManager().clearAllStackExceptHome();
        }
    }

    /**
     * Sends the click under the page name; "enable" also records touch id as the biometric type
     * and the stored user id.
     */
    public void analyticButtonClick(final String action) {
        HashMap<String, Object> analyticMap = new HashMap<>();
        analyticMap.put("talrino.og.traffic.linkName", action);
        analyticMap.put("talrino.og.traffic.pagename", "login|touch id enable");
        analyticMap.put("talrino.og.traffic.linkClick", "1");
        if (action.equalsIgnoreCase("enable")) {
            analyticMap.put("talrino.og.account.signUpBiometrics", "touch id");
            analyticMap.put("talrino.og.account.atgid", PreferenceManager.PREF_USERID.getStringValue(getContext()));
        }
        TalrinoAnalyticUtils.setActionAnalyticWithParam("login|touch id enable", analyticMap);
    }
}
