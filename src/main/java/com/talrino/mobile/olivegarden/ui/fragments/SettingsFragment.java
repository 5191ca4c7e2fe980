/*
 * Builds the account settings screen. It has rows for personal info, payment preferences, FAQs,
 * privacy, legal notices, account deletion, login, an optional CCPA link and the app's
 * notification settings. onCreateView finds the rows, sets their accessibility descriptions,
 * decides whether the CCPA row shows, wires the click handlers and records the page-view analytics
 * once. onTabResumed refreshes what can change while the user is away: the header, the build
 * version, which rows show for a logged-in or guest user, and the push switch. onClick opens the
 * chosen screen in the current tab through the tab fragment manager, or an external browser for
 * CCPA, and records a link-click event for most rows.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.HashMap;
import java.util.List;

public class SettingsFragment extends OGBaseTabFragment implements View.OnClickListener {

    private RelativeLayout personalInfoContent;
    private RelativeLayout paymentPreferencesContent;
    private RelativeLayout faqContent;
    private RelativeLayout notificationContent;
    private RelativeLayout privacyContent;
    private RelativeLayout ccpaContent;
    private RelativeLayout deleteAccountContent;
    private RelativeLayout legalContent;
    private TextView nameTextView;
    private RelativeLayout loginCreateAccountContent;
    private SwitchCompat pushSwitch;
    TextView buildVersionTextView;
    private String token;
    private String language;
    private boolean isCardMandateShowed;
    private TextView languageTextView;
    /**
     * Set only by checkCCPAFromSiteSetting when the feature is enabled and a URL is present;
     * onClick checks it again before opening it.
     */
    private String ccpaUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        personalInfoContent = (RelativeLayout) view.findViewById(R.id.personalInfoContent);
        paymentPreferencesContent = (RelativeLayout) view.findViewById(R.id.paymentPreferencesContent);
        faqContent = (RelativeLayout) view.findViewById(R.id.faqContent);
        notificationContent = (RelativeLayout) view.findViewById(R.id.pushNotifContent);
        privacyContent = (RelativeLayout) view.findViewById(R.id.privacyContent);
        ccpaContent = (RelativeLayout) view.findViewById(R.id.ccpaContent);
        deleteAccountContent = (RelativeLayout) view.findViewById(R.id.deleteAccountContent);
        legalContent = (RelativeLayout) view.findViewById(R.id.legalContent);
        nameTextView = (TextView) view.findViewById(R.id.firstName);
        loginCreateAccountContent = (RelativeLayout) view.findViewById(R.id.loginCreateContent);
        buildVersionTextView = (TextView) view.findViewById(R.id.build_version);
        pushSwitch = (SwitchCompat) view.findViewById(R.id.olive_garden_switch);

        personalInfoContent.setContentDescription(getResources().getString(R.string.edit_personal_info_page_title) + ", "
                + getResources().getString(R.string.talk_edit_personal_info));
        paymentPreferencesContent.setContentDescription(getResources().getString(R.string.setting_payment_preferences) + ", "
                + getResources().getString(R.string.talk_payment_preference));
        pushSwitch.setContentDescription(getResources().getString(R.string.push_notivications_label) +
                ", " + getResources().getString(R.string.talk_push_notification));
        faqContent.setContentDescription(getResources().getString(R.string.faq_label) + ", " +
                getResources().getString(R.string.talk_faQ_content));
        privacyContent.setContentDescription(getResources().getString(R.string.privacy_policy_label) + ", " +
                getResources().getString(R.string.talk_privacy_policy));
        legalContent.setContentDescription(getResources().getString(R.string.legal_notice_label) + ", " +
                getResources().getString(R.string.talk_legal_notices));

        // Wires the notification row before the shared listeners; the push switch's checked state
        // is set later in onTabResumed, not here.
        controlPushNotificationSwitch();
        checkCCPAFromSiteSetting();
        setOnClickListener();
        // Page-view analytics are sent from onCreateView, so they are recorded when the view is
        // built, not on each tab resume.
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "More Options|Settings", "More Options : Settings");
        return view;
    }

    private void checkCCPAFromSiteSetting() {
        String siteSetting = PreferenceManager.SITE_SETTINGS.getStringValue(getActivity());
        // The site settings are stored as JSON in preferences and parsed here on each view
        // creation; a null result hides the CCPA row.
        SiteConfigModel siteConfigModel = CommonUtils.convertJsonToClass(siteSetting, SiteConfigModel.class);
        // All three conditions must hold for the row to appear. If the flag is on but the URL is
        // empty, the row stays hidden.
        if (siteConfigModel != null && siteConfigModel.isEnableCCPAForApps() && !TextUtils.isEmpty(siteConfigModel.getCcpaDoNotSellUrl())) {
            ccpaUrl = siteConfigModel.getCcpaDoNotSellUrl();
            ccpaContent.setVisibility(View.VISIBLE);
        } else {
            ccpaContent.setVisibility(View.GONE);
        }
    }


    private void controlPushNotificationSwitch() {
        // A tap on the notification row only opens the system notification settings; the switch is
        // not toggled here, and its state is read back from the system in onTabResumed.
        notificationContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // API 26 and above use the standard app-package extra for the per-app
                    // notification screen.
                    i.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    i.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    i.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    // On API 21 to 25 the same action is started with the "app_package" and
                    // "app_uid" extras instead of the API 26 extra.
                    i.putExtra("app_package", getActivity().getPackageName());
                    i.putExtra("app_uid", getActivity().getApplicationInfo().uid);
                } else {
                    // Below API 21 this falls back to the general app-details screen, addressed by
                    // a "package:" URI.
                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.setData(Uri.parse("package:" + getActivity().getPackageName()));
                }
                startActivity(i);
            }
        });
    }

    public boolean areNotificationsEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager =
                    (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            // On API 26 and above, notifications count as enabled only if they are allowed for the
            // app and no channel is blocked.
            if (!mNotificationManager.areNotificationsEnabled()) {
                return false;
            }
            List<NotificationChannel> channels = mNotificationManager.getNotificationChannels();
            for (NotificationChannel channel : channels) {
                // One blocked channel makes the whole result false. With three channels where one
                // has IMPORTANCE_NONE, the method returns false; with no channels the loop is
                // skipped and it returns true.
                if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    return false;
                }
            }
            return true;
        } else {
            return NotificationManagerCompat.from(getActivity()).areNotificationsEnabled();
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The notification row is absent here because it has its own listener; ccpaContent is
     * registered even when hidden.
     */
    private void setOnClickListener() {
        personalInfoContent.setOnClickListener(this);
        paymentPreferencesContent.setOnClickListener(this);
        faqContent.setOnClickListener(this);
        privacyContent.setOnClickListener(this);
        ccpaContent.setOnClickListener(this);
        deleteAccountContent.setOnClickListener(this);
        legalContent.setOnClickListener(this);
        loginCreateAccountContent.setOnClickListener(this);
    }


    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // Clears the flag that the login row sets to true before opening LoginFragment, so coming
        // back to this tab resets it.
        OliveGardenApplication.getInstance().setLoginOrCreateAccountFromMore(false);
        setHeaderContent(true, getResources().getString(R.string.settings_page_title), true, false);
        setBuildVersion();
        // Logged-in users see the personal-info and payment rows and their name; guests see only
        // the login/create-account row.
        if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity())) {
            String userName = CommonUtils.getUserName(getActivity());
            nameTextView.setText(userName);
            personalInfoContent.setVisibility(View.VISIBLE);
            loginCreateAccountContent.setVisibility(View.GONE);
            paymentPreferencesContent.setVisibility(View.VISIBLE);
            checkCardAcknowledgement();
        } else {
            personalInfoContent.setVisibility(View.GONE);
            loginCreateAccountContent.setVisibility(View.VISIBLE);
            paymentPreferencesContent.setVisibility(View.GONE);

        }
        // Read again on every resume, so changes the user made in the system settings screen show
        // up on return.
        boolean isPushEnable = areNotificationsEnabled();

        pushSwitch.setChecked(isPushEnable);
        // The track color follows the switch's checked state.
        CommonUtils.setSwitchTrackColor(pushSwitch.isChecked(), pushSwitch, getActivity());
    }

    public void setBuildVersion() {
        String buildver = CommonUtils.getCurrentAppVersion(getActivity());
        // A non-empty version is inserted into the version_info format string; otherwise the raw
        // value is set without formatting.
        if (!"".equalsIgnoreCase(buildver))
            buildVersionTextView.setText(getResources().getString(R.string.version_info, buildver));
        else
            buildVersionTextView.setText(buildver);

    }

    @Override
    public void onClick(View v) {
        // One bundle is shared by every case; the WebViewFragment cases add a "SELECTED" value
        // naming the page, while delete-account and login receive it empty.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.personalInfoContent:
                getTabFragmentManager()
                        .addFragmentInCurrentTab((EditProfileInformationsFragment) Fragment.instantiate(getActivity(),
                                EditProfileInformationsFragment.class.getName()));
                trackAction("Edit Personal Information", false);
                break;
            case R.id.ccpaContent:
                if (!TextUtils.isEmpty(ccpaUrl)) {
                    TalrinoAnalyticUtils.trackActionCCPA(getResources().getString(R.string.settings_page_title));
                    Uri webpage = Uri.parse(ccpaUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    // The intent is started only if an app can handle it, so a device with no
                    // browser just ignores the tap.
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
                break;
            case R.id.paymentPreferencesContent:
                getTabFragmentManager()
                        .addFragmentInCurrentTab((PaymentSettingsFragment) Fragment.instantiate(getActivity(),
                                PaymentSettingsFragment.class.getName()));
                trackAction("Payment Preferences", false);
                break;
            case R.id.faqContent:
                bundle.putString("SELECTED", "FAQs");
                getTabFragmentManager()
                        .addFragmentInCurrentTab((WebViewFragment) Fragment.instantiate(getActivity(), WebViewFragment.class.getName(), bundle));
                trackAction("FAQs", false);
                break;
            case R.id.privacyContent:
                bundle.putString("SELECTED", "PrivacyPolicy");
                getTabFragmentManager()
                        .addFragmentInCurrentTab((WebViewFragment) Fragment.instantiate(getActivity(), WebViewFragment.class.getName(), bundle));
                trackAction("Privacy Policy", false);
                break;
            case R.id.deleteAccountContent:
                getTabFragmentManager()
                        .addFragmentInCurrentTab((DeleteAccountFragment) Fragment.instantiate(getActivity(),
                                DeleteAccountFragment.class.getName(), bundle));

                trackAction("Delete Account", false);
                break;
            case R.id.legalContent:
                bundle.putString("SELECTED", "LegalNotices");
                getTabFragmentManager()
                        .addFragmentInCurrentTab((WebViewFragment) Fragment.instantiate(getActivity(), WebViewFragment.class.getName(), bundle));
                trackAction("Legal Notices", false);
                break;
            case R.id.loginCreateContent:
                // Set before navigating to LoginFragment; onTabResumed clears it again.
                OliveGardenApplication.getInstance().setLoginOrCreateAccountFromMore(true);
                getTabFragmentManager()
                        .addFragmentInCurrentTab((LoginFragment) Fragment.instantiate(getActivity(), LoginFragment.class.getName(), bundle));

                break;

        }
    }

    public void trackAction(String eventValue, boolean eventLabel) {
        HashMap<String, Object> contextDataList = new HashMap<>();
        contextDataList.put("talrino.og.traffic.linkName", eventValue);
        // The page name is the same for every link; only linkName changes between rows.
        contextDataList.put("talrino.og.traffic.pagename", "More Options|Settings| Edit Personal Information");
        contextDataList.put("talrino.og.traffic.linkClick", "1");
        // Adds the language-updated flag only when eventLabel is true; every call in this file
        // passes false.
        if (eventLabel) {
            contextDataList.put("talrino.og.traffic.languageupdated", "1");
        }

        TalrinoAnalyticUtils.setActionAnalyticWithParam("More Options|Settings| Edit Personal Information", contextDataList);
    }

}
