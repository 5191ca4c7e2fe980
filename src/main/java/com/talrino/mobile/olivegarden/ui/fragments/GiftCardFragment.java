/*
 * Fetches gift-card page HTML through TextBasedService and renders it in a CustomWebView. The
 * header title follows the page being loaded. A progress dialog covers the fetch and each page
 * load. It is dismissed when a page finishes or when the request fails. onPageStarted stores the
 * chosen title in header, so onTabResumed can restore it after the tab comes back.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ImageView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.network.services.TextBasedService;
import com.talrino.mobile.olivegarden.ui.view.CustomWebView;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class GiftCardFragment extends OGBaseTabFragment implements CustomWebView.OnCustomWebView {

    private static final String TAG = "GiftCardFragment";
    private CustomWebView webView;
    private ImageView closeButton;
    /**
     * Null until the first page starts, in which case onTabResumed uses the default title.
     */
    private String header;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_view, container, false);
        webView = (CustomWebView) view.findViewById(R.id.web_view);
        // The close button belongs to the activity's layout, not to this fragment's view.
        closeButton = (ImageView) getActivity().findViewById(R.id.closeButton);

        com.talrino.mobile.olivegarden.utils.ui.CommonUtils.setLocale(
                getContext(), "en");

        return view;
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        String header = this.header != null ? this.header : getResources().getString(R.string.gift_card_page_title);
        setHeaderContent(
                true,
                header,
                false,
                true
        );

        // Re-attached on each resume and maps close to the activity's back press.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebSettings webSettings = webView.getSettings();
        webView.setOnWebViewListener(this);
        // Cache and file access are turned off and JavaScript on before any content loads.
        webSettings.setAppCacheEnabled(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptEnabled(true);
        // Without a network nothing is fetched and no message is shown.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            try {
                showLoadingProgressDialog(getContext());
                TextBasedService.getInstance().getSpecialNewsService(getContext(),
                        "gift-card-triage", responseGCTriageCallback);
            } catch (BaseException e) {
                LOG.e(TAG, "Error: ", e);
                dismissProgressDialog();
            }
        }

    }

    private RetrofitCallBack<String> responseGCTriageCallback = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // Callbacks can arrive after the fragment is detached; returning early avoids touching
            // resources or dialogs then.
            if (!isAdded()) {
                return;
            }

            // A 200 body is parsed only to spot an error payload; HTML throws JSONException,
            // leaves jsonObject null, and falls through to rendering, with the progress dialog
            // closed later by onPageFinished.
            if (response.code() == 200) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response.body());
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                }

                if (jsonObject != null && jsonObject.has("error")) {
                    ErrorModel errorModel = CommonUtils.convertJsonToClass(jsonObject.toString(), ErrorModel.class);

                    // Shows the server's message when it is present, otherwise a generic
                    // service-off dialog.
                    if (errorModel != null && errorModel.getError() != null && !CommonUtils.isEmptyTextOrNull(errorModel.getError().getMessage()))
                        CommonUtils.showServiceOffDialog(getContext(), errorModel.getError().getMessage());
                    else {
                        CommonUtils.showServiceOffDialog(getActivity());
                    }
                    dismissProgressDialog();

                } else {
                    // The base URL lets relative links and resources in the HTML resolve.
                    webView.loadDataWithBaseURL("https://www.olivegarden.com", response.body(), "text/html", "utf-8", null);

                }

            } else {
                // Any other response code is treated as the service being unavailable
                CommonUtils.showServiceOffDialog(getContext(), getString(R.string.service_off_message));
                dismissProgressDialog();

            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            if (!isAdded()) {
                return;
            }
            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
        }
    };

    @Override
    public void onShouldOverrideUrl(String url) {

    }

    @Override
    public void onPageStarted(String url) {
        if (!isAdded()) {
            return;
        }

        // Reset to the default on every page start, then replaced by the first matching URL test;
        // for example, a URL containing "purchase" gets the plastic gift card title.
        header = getResources().getString(R.string.gift_card_page_title);

        //Setting title in page navigation bar
        if (url.contains("merchant.wgiftcard.com") || url.contains(" eGift Card")) {
            header = getResources().getString(R.string.gift_card_page_title_buy_egift_cards);
        } else if (url.contains("purchase/gift-cards") || url.contains("purchase")) {
            header = getResources().getString(R.string.gift_card_page_title_buy_plastic_gift_cards);
        }

        setHeaderContent(
                true,
                header,
                false,
                true
        );

        // Each page start shows the progress dialog, and onPageFinished dismisses it.
        showLoadingProgressDialog(getContext());
    }

    @Override
    public void onPageFinished(String url) {
        dismissProgressDialog();
    }

    @Override
    public void OnError(int errorCode, String description) {
    }

    @Override
    public void onProgressChanged() {
    }
}
