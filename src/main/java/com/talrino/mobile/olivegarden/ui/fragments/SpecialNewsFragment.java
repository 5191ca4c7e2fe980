/*
 * Shows the specials listing page. onCreateView configures the web view and, when the network is
 * available, requests "specials" through TextBasedService. responseCallback records the request
 * URL with AEPUtils, then either shows a dialog for a JSON error body or loads the body as HTML
 * into the web view. The web view callbacks drive the progress dialog and pass each intercepted
 * link to a new TalrinoParserUrlWebView. Errors here only show dialogs; no branch closes the
 * fragment.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import static com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass;
import static com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull;
import static com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.network.services.TextBasedService;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.AEPUtils;
import com.talrino.mobile.olivegarden.ui.view.CustomWebView;
import com.talrino.mobile.olivegarden.ui.view.TalrinoParserUrlWebView;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fragment class to display the content of special news content
 */
public class SpecialNewsFragment extends OGBaseTabFragment implements CustomWebView.OnCustomWebView {
    private static final String TAG = SpecialNewsFragment.class.getSimpleName();

    private CustomWebView specialNewsWebView;
    private Bundle specialNewsBundle = null;
    private TalrinoParserUrlWebView parserUrlWebView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vSpecialNewsLayout = inflater.inflate(R.layout.fragment_special_news,
                container, false);
        setHasOptionsMenu(true);
        specialNewsWebView = vSpecialNewsLayout.findViewById(R.id.special_news_webview_container);
        specialNewsWebView.setIsHandlingWithWebView(false);
        specialNewsWebView.setOnWebViewListener(this);
        specialNewsWebView.clearCache(true);
        specialNewsWebView.setAlwaysDrawnWithCacheEnabled(false);
        specialNewsWebView.setDrawingCacheEnabled(false);
        specialNewsWebView.setWillNotCacheDrawing(true);

        // The request starts during view creation, before the view is returned. When offline
        // nothing is requested and the web view stays blank.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            getSpecialNewsData();
        }
        return vSpecialNewsLayout;
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        setHeaderContent(true, getResources().getString(R.string.specials_title), false, true);
    }

    /*
     * Web API call to get the specials news html content
     * */
    private void getSpecialNewsData() {
        try {
            // This dialog is dismissed by the callback on response or failure, or by the error
            // handler if the call throws BaseException.
            showLoadingProgressDialog(getContext());
            TextBasedService.getInstance().getSpecialNewsService(getContext(), "specials", responseCallback);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            specialNewsErrorHandlerService();
        }
    }

    /*
     * Extract Response from Html and display it
     * */
    private RetrofitCallBack<String> responseCallback = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // Progress is dismissed first for every response code.
            dismissProgressDialog();
            if (response.code() == 200) {
                //appending the URL to AEP Utils
                AEPUtils.appendToURL(response.raw().request().url().toString());
                JSONObject specialNews = null;
                // An HTML body fails JSON parsing and leaves specialNews null, so it falls through
                // to the load branch. Only a JSON object containing "error" is shown as an error.
                try {
                    specialNews = new JSONObject(response.body());
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                }
                if (specialNews != null && specialNews.has("error")) {
                    ErrorModel error = convertJsonToClass(specialNews.toString(), ErrorModel.class);
                    if (error != null && error.getError() != null && !isEmptyTextOrNull(error.getError().getMessage())) {
                        // A non-empty server message is shown; otherwise the generic alert is
                        // used.
                        showServiceOffDialog(getContext(), error.getError().getMessage());
                    } else {
                        showServiceOffDialog(getActivity());
                    }
                } else if (specialNewsWebView != null) {
                    // The web view is null after onDestroy, so a response that arrives late is not
                    // loaded.
                    specialNewsWebView.loadDataWithBaseURL("https://www.restaurant.example", response.body(), "text/html", "utf-8", null);
                }
            } else {
                // Non-200 responses show the HTTP status message.
                showServiceOffDialog(getContext(), response.message());
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // Any failure shows the generic service-off alert before progress is dismissed.
            showServiceOffDialog(getContext());
            dismissProgressDialog();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the web view here is what lets the null check in responseCallback skip a late
        // load.
        specialNewsWebView = null;
        specialNewsBundle = null;
    }

    @Override
    public void onPageStarted(String urlString) {
        showLoadingProgressDialog(getContext());
    }

    @Override
    public void onPageFinished(String urlString) {
        dismissProgressDialog();
    }

    @Override
    public void onProgressChanged() {

    }

    @Override
    public void onShouldOverrideUrl(String urlString) {
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            // A new parser is built for every intercepted link, using the same host that serves as
            // the base URL for the loaded HTML.
            parserUrlWebView = new TalrinoParserUrlWebView(getActivity(), "https://www.restaurant.example");
            //parse the url string
            parserUrlWebView.parseDataUrlString(urlString);
        } else {
            // When offline, the link is dropped and the service-off alert is shown.
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    @Override
    public void OnError(int errorCode, String errorDescription) {
        // Every web view error, SSL errors included, dismisses progress and shows the alert.
        specialNewsErrorHandlerService();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // this method used to display the alert when the api/webview having error
    private void specialNewsErrorHandlerService() {
        // The alert uses the service_off_message string and is skipped while the fragment is
        // detached.
        dismissProgressDialog();
        if (isAdded()) {
            showServiceOffDialog(getActivity(), getString(R.string.service_off_message));
        }
    }
}
