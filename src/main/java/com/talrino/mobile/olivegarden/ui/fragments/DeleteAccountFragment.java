/*
 * Shows the account deletion web page in a tab, using a close button from the host activity's
 * layout to pop the fragment. Setup in onViewCreated runs in order: progress dialog, close
 * listener, locale from the saved language, web settings, then the load. While a page loads the
 * web view is hidden behind the progress dialog; onPageFinished shows it and dismisses the dialog.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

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

/**
 * Will provide a delete account screen for the user
 */

public class DeleteAccountFragment extends OGBaseTabFragment implements CustomWebView.OnCustomWebView {
    /**
     * Initial web view zoom as a percentage, so pages open at three times their normal scale.
     */
    private static final int INITIAL_SCALE = 300;
    private CustomWebView webView;
    private ImageView closeButton;
    private static final String ES_LANGUAGE_TYPE = "es";
    private static final String EN_LANGUAGE_TYPE = "en";
    private LinearLayout container;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here because the fragment manager attaches the returned view
        // itself.
        final View view = inflater.inflate(R.layout.web_view, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (CustomWebView) view.findViewById(R.id.web_view);
        // The close button belongs to the activity layout, not this fragment's view, so it is
        // looked up through the activity.
        closeButton = (ImageView) getActivity().findViewById(R.id.closeButton);
        container = (LinearLayout) view.findViewById(R.id.container_webview);
        ((ImageView) getActivity().findViewById(R.id.closeButton)).setImageResource(R.drawable.close_button);
        showLoadingProgressDialog(getContext());
        setListener();
        setLanguage();
        WebSettings webSetting = webView.getSettings();
        webView.setOnWebViewListener(this);
        // Settings are applied before loadUrl so the first page load already uses them.
        webSetting.setAppCacheEnabled(false);
        webSetting.setAllowFileAccess(false);
        webView.setInitialScale(INITIAL_SCALE);
        webSetting.setLoadWithOverviewMode(false);
        webSetting.setUseWideViewPort(false);
        webSetting.setBuiltInZoomControls(false);
        webView.loadUrl(Constants.URL_DELETE_ACCOUNT);
    }

    /**
     * Will set the click listeners for the view
     */
    private void setListener() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing pops this fragment from the current tab only.
                getTabFragmentManager().popFragmentInCurrentTab();
            }
        });
    }

    /**
     * Will set the locale from the language chosen in the app
     */
    private void setLanguage() {
        // English is the default; only a stored language equal to the Spanish setting switches to
        // "es".
        String appLanguage = EN_LANGUAGE_TYPE;
        boolean isSpanishSelected = PreferenceManager.LANGUAGE.getIntegerValue(getContext())
                == Permissions.LANGUAGE_SPANISH.getValue();
        if (isSpanishSelected) {
            appLanguage = ES_LANGUAGE_TYPE;
        }
        CommonUtils.setLocale(getContext(), appLanguage);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTabResumed() {
        super.onTabResumed();
        setHeaderContent(true, getResources().getString(R.string.delete_account),
                false, true);
        hideFooterMenu();
        // Adjust-resize makes the window shrink when the keyboard opens, so fields in the web page
        // are not covered by it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void hideFooterMenu() {
        super.hideFooterMenu();
        // After the base class hides the footer, the bottom padding is zeroed so the web view
        // reaches the bottom edge; the other sides keep their padding.
        container.setPadding(container.getPaddingLeft(),
                container.getPaddingTop(), container.getPaddingRight(), 0);
    }

    @Override
    public void OnError(final int errorCode, final String errorDescription) {

    }

    @Override
    public void onProgressChanged() {

    }

    @Override
    public void onShouldOverrideUrl(final String url) {

    }

    @Override
    public void onPageStarted(final String url) {
        // Each page start, including later navigation inside the web view, hides the view and
        // shows the dialog again until onPageFinished reverses both.
        showLoadingProgressDialog(getContext());
        webView.setVisibility(View.GONE);
    }

    @Override
    public void onPageFinished(final String url) {
        webView.setVisibility(View.VISIBLE);
        dismissProgressDialog();
    }

    /**
     * Returns the Web view
     */
    public CustomWebView getWebView() {
        return webView;
    }

    /**
     * Returns the Close button
     */
    public ImageView getCloseButton() {
        return closeButton;
    }
}
