/*
 * Shows an external survey inside a web view, opened as a page in the current tab. onViewCreated
 * binds the views, reads the order id and mobile-pay flag from the arguments, applies the saved
 * language, and then builds and loads the survey URL. The shape of that URL depends on the
 * mobile-pay flag. A progress dialog covers each page load: onPageStarted hides the web view and
 * shows the dialog, and onPageFinished shows the view and dismisses the dialog. The close button
 * belongs to the host activity's layout and pops this fragment off the tab.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.config.Permissions;
import com.talrino.mobile.olivegarden.ui.view.CustomWebView;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SurveyFragment extends OGBaseTabFragment implements CustomWebView.OnCustomWebView {

    /* Constants */
    private static final String EN_LANGUAGE_TYPE = "en";
    private static final String ES_LANGUAGE_TYPE = "es";
    /**
     * Query key that carries the order id in the survey URL when the screen is not opened from
     * mobile pay.
     */
    private static final String PARAM_X = "x";
    /**
     * Passed to setInitialScale, which takes a percentage, so pages open at 300% zoom.
     */
    private static final int INITIAL_SCALE = 300;

    private String orderId;
    private CustomWebView webView;
    private ImageView closeButton;
    private LinearLayout container;
    private boolean isLogin;
    /**
     * Selects the survey URL branch; stays false when the argument is absent, because
     * Bundle.getBoolean defaults to false.
     */
    private boolean isFromMobilePay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.web_view, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (CustomWebView) view.findViewById(R.id.web_view);
        // Looked up in the activity rather than in this fragment's view, because the close button
        // lives in the host layout.
        closeButton = (ImageView) getActivity().findViewById(R.id.closeButton);
        container = (LinearLayout) view.findViewById(R.id.container_webview);
        isLogin = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getContext());
        showLoadingProgressDialog(getContext());
        // Must run before openWebviewSurvey, which reads orderId and isFromMobilePay from the
        // fields this call fills.
        getBundleArguments();
        setListener();
        setLanguage();
        openWebviewSurvey(orderId);
    }


    private void setListener() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTabFragmentManager().popFragmentInCurrentTab();
            }
        });
    }


    private void getBundleArguments() {
        if (getArguments() != null) {
            // A missing key leaves orderId null, and StringBuilder.append then writes the four
            // letters null into the URL query.
            this.setOrderId(getArguments().getString("keys.KEY_ORDER_ID", null));
            this.isFromMobilePay = getArguments().getBoolean("keys.IS_FROM_MOBILE_PAY");
        }
    }

    @Override
    protected void hideFooterMenu() {
        // container is bound in onViewCreated, so this override needs the view to exist first;
        // onTabResumed is where it is called here.
        super.hideFooterMenu();
        // Hide bottom padding
        container.setPadding(container.getPaddingLeft(), container.getPaddingTop(), container.getPaddingRight(), 0);
    }

    private void openWebviewSurvey(String orderId) {

        WebSettings webSettings = webView.getSettings();
        webView.setOnWebViewListener(this);

        webSettings.setAppCacheEnabled(false);
        webSettings.setAllowFileAccess(false);
        webView.setInitialScale(INITIAL_SCALE);
        // With wide viewport and overview mode off, the page is not fitted to the screen width,
        // and the fixed initial scale sets the zoom; built-in zoom controls are off as well.
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setBuiltInZoomControls(false);

        String url = getCompleteTheSurveyURL(orderId);

        webView.loadUrl(url);
    }

    private String getCompleteTheSurveyURL(String orderId) {
        StringBuilder uriBuilder;

        // Mobile-pay surveys carry the order id plus build and device details; the other branch
        // carries only the order id under the key x.
        if (isFromMobilePay) {
            String appVersion = CommonUtils.getBuildNumber(getActivity());// Build Number of the app
            // Production builds take their build number from getBuildNumberProd in place of
            // getBuildNumber.
            if (Constants.getEnvironment() == Constants.Environment.PRODUCTION) {
                appVersion = CommonUtils.getBuildNumberProd(getActivity());// Build Number of the app for production
            }
            String androidVersion = Build.VERSION.RELEASE;
            String phoneManufacturer = Build.MANUFACTURER;
            String phoneModel = Build.MODEL;
            Date d = new Date();
            // Local time to the minute as twelve digits, year first and hour in 24-hour form, so a
            // time of 15:07 makes the string end in 1507.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
            String date = sdf.format(d);
            uriBuilder = new StringBuilder("https://www.research.net/r/lhmobilepay");
            // Builds the query in the fixed order ord, apv, osv, mak, mod, Date, with each key
            // followed by = and its value and the pairs joined by &.
            uriBuilder.append("?").append("ord")
                    .append("=").append(orderId)
                    .append("&").append("apv")
                    .append("=").append(appVersion)
                    .append("&").append("osv")
                    .append("=").append(androidVersion)
                    .append("&").append("mak")
                    .append("=").append(phoneManufacturer)
                    .append("&").append("mod")
                    .append("=").append(phoneModel)
                    .append("&").append("Date")
                    .append("=").append(date);

        } else {
            uriBuilder = new StringBuilder("https://www.research.net/r/ogapptogo");
            uriBuilder.append("?").append(PARAM_X).append("=").append(orderId);
        }

        return uriBuilder.toString();
    }

    private void setLanguage() {
        // Any stored value other than the Spanish permission value, including an unset one,
        // selects English.
        int id = PreferenceManager.LANGUAGE.getIntegerValue(getContext());
        boolean isSpanish = id == Permissions.LANGUAGE_SPANISH.getValue();
        String language = isSpanish ? ES_LANGUAGE_TYPE : EN_LANGUAGE_TYPE;
        CommonUtils.setLocale(getContext(), language);
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        setHeaderContent(true, getResources().getString(R.string.survey_title), false, true);
        hideFooterMenu();
        // ADJUST_RESIZE shrinks the window when the soft keyboard opens, so survey inputs near the
        // bottom can stay on screen.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onPageStarted(String url) {
        // Runs on every page start, including later navigations inside the survey, so each load
        // stays hidden until onPageFinished.
        showLoadingProgressDialog(getContext());
        webView.setVisibility(View.GONE);
    }


    @Override
    public void onShouldOverrideUrl(String url) {
        /*do nothing*/
    }


    @Override
    public void onProgressChanged() {
        /*do nothing*/
    }

    @Override
    public void OnError(int errorCode, String description) {
        /*do nothing*/
    }


    @Override
    public void onPageFinished(String url) {
        // Reverses onPageStarted; OnError does nothing, so within this class only this callback
        // clears the dialog.
        webView.setVisibility(View.VISIBLE);
        dismissProgressDialog();
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public CustomWebView getWebView() {
        return webView;
    }

    public ImageView getCloseButton() {
        return closeButton;
    }

}
