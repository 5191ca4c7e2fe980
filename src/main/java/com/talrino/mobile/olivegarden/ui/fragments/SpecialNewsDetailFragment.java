/*
 * Shows one specials detail page. onViewCreated reads the offer id from the arguments and requests
 * "specials/<id>" as a string through TextBasedService. responseCallback then either reports a
 * JSON error body or loads the body as HTML into the web view. The web view callbacks drive the
 * progress dialog and hand tapped links to a TalrinoParserUrlWebView that is created once. After
 * each page load they run a script that passes the page's title element back through the
 * WebAppInterface registered as "SPECIALS", which stores the title and sets the header so
 * onTabResumed can restore it later. Server errors and failures show a service-off dialog and, in
 * some branches, pop this fragment from the current tab.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import static com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass;
import static com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull;
import static com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.network.services.TextBasedService;
import com.talrino.mobile.olivegarden.ui.view.CustomWebView;
import com.talrino.mobile.olivegarden.ui.view.TalrinoParserUrlWebView;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fragment class to display the content of special news detail content
 */
public class SpecialNewsDetailFragment extends OGBaseTabFragment implements CustomWebView.OnCustomWebView {

    private static final String TAG = SpecialNewsDetailFragment.class.getSimpleName();
    /**
     * Argument key holding the offer id; onViewCreated appends its value to "specials/" to form
     * the request path.
     */
    public static final String EXTRA_OFFER_DETAILS = "offer";
    public static final String EXTRA_OFFER_DETAILS_TITLE = "offerTitle";

    private DrawerLayout mDrawerLayout = null;
    private CustomWebView specialNewsDetailWebView;
    /**
     * Page title last reported by the page script; while it is null or empty, onTabResumed falls
     * back to the specials title string.
     */
    private String specialNewsDetailTitle = null;
    private Context specialNewsDetailContext;
    private LinearLayout mRightDrawerLayout = null;
    /**
     * Created on the first intercepted link and reused for every later one.
     */
    private TalrinoParserUrlWebView parserUrlWebView = null;
    private WebAppInterface mWebAppInterface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        specialNewsDetailContext = getActivity();
        View vSpecialNewsDetailLayout = inflater.inflate(R.layout.fragment_special_news_details, container, false);
        setHasOptionsMenu(true);
        // The interface object must exist before addJavascriptInterface below registers it with
        // the web view.
        mWebAppInterface = new WebAppInterface();
        specialNewsDetailWebView = vSpecialNewsDetailLayout.findViewById(R.id.special_news_detail_webview_container);
        specialNewsDetailWebView.setIsHandlingWithWebView(false);
        specialNewsDetailWebView.setOnWebViewListener(this);
        // Turning off the layer, the drawing caches and the HTTP cache (LOAD_NO_CACHE below) means
        // the HTML and its resources are fetched and drawn anew on every load rather than reused.
        specialNewsDetailWebView.setLayerType(View.LAYER_TYPE_NONE, null);
        specialNewsDetailWebView.clearCache(true);
        specialNewsDetailWebView.setAlwaysDrawnWithCacheEnabled(false);
        specialNewsDetailWebView.setDrawingCacheEnabled(false);
        specialNewsDetailWebView.setWillNotCacheDrawing(true);
        WebSettings webSettings = specialNewsDetailWebView.getSettings();
        // JavaScript must be on for the title script injected in onPageFinished and for the
        // SPECIALS bridge to run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Exposes WebAppInterface to page scripts under the global name SPECIALS, the name the
        // onPageFinished script calls; page code can reach only its @JavascriptInterface method
        // setPageTitle.
        specialNewsDetailWebView.addJavascriptInterface(mWebAppInterface, "SPECIALS");
        return vSpecialNewsDetailLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //get Arguments
        Bundle specialNewsDetailBundle = getArguments();
        // Without a network nothing is requested and no dialog is shown, so the web view stays
        // empty.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            // An empty arguments bundle shows the service-off alert instead of sending a request.
            // If the bundle has entries but no offer key, the cast yields null and the path
            // becomes "specials/null".
            if (!specialNewsDetailBundle.isEmpty()) {
                getSpecialNewsDetailData((String) specialNewsDetailBundle.get(EXTRA_OFFER_DETAILS));
            } else {
                specialNewsDetailErrorHandlerService();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /*
     * Web API call to get the specials news detail html content
     *
     * @param String specialNewsDetailId : id of the special news detail to load
     * */
    private void getSpecialNewsDetailData(String specialNewsDetailId) {
        try {
            // This dialog is dismissed by the callback on response or failure, or by the error
            // handler if the call throws BaseException.
            showLoadingProgressDialog(getContext());
            TextBasedService.getInstance().getSpecialNewsService(getContext(), "specials/" + specialNewsDetailId, responseCallback);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            specialNewsDetailErrorHandlerService();
        }
    }

    /*
     * Extract Response from Html and display it
     * */
    private RetrofitCallBack<String> responseCallback = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // Retrofit can deliver after the fragment is detached; returning early avoids using
            // the context, resources or tab manager without an activity.
            if (!isAdded()) {
                return;// fragment is no longer attached to an Activity
            }
            dismissProgressDialog();
            // Only HTTP 200 counts as success. Any other code shows the server's status message
            // and closes this detail screen.
            if (response.code() == 200) {
                JSONObject jsonSpecialNews = null;
                // A normal body is HTML, so JSON parsing fails and leaves jsonSpecialNews null,
                // which routes to the load branch. Only a JSON object that has an "error" key is
                // handled as an error.
                try {
                    jsonSpecialNews = new JSONObject(response.body());
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                }
                if (jsonSpecialNews != null && jsonSpecialNews.has("error")) {
                    ErrorModel error = convertJsonToClass(jsonSpecialNews.toString(), ErrorModel.class);
                    // A non-empty error message is shown as is and the screen stays open.
                    // Otherwise the generic alert is shown and the fragment is popped from the
                    // tab.
                    if (error != null && error.getError() != null && !isEmptyTextOrNull(error.getError().getMessage())) {
                        showServiceOffDialog(getContext(), error.getError().getMessage());
                    } else {
                        showServiceOffDialog(getActivity());
                        getTabFragmentManager().popFragmentInCurrentTab();
                    }
                } else {
                    // Loads the HTML string directly; the base URL lets relative links and
                    // resources in the markup resolve against that host.
                    specialNewsDetailWebView.loadDataWithBaseURL("https://www.restaurant.example", response.body(), "text/html", "utf-8", null);
                }
            } else {
                showServiceOffDialog(getContext(), response.message());
                getTabFragmentManager().popFragmentInCurrentTab();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            if (!isAdded()) {
                return;// fragment is no longer attached to an Activity
            }
            // A transport failure shows the generic alert and pops the screen. The null check
            // skips the pop when there is no tab manager.
            showServiceOffDialog(getContext());
            dismissProgressDialog();
            if (getTabFragmentManager() != null) {
                getTabFragmentManager().popFragmentInCurrentTab();
            }
        }
    };

    // this method used to display the alert when the api/webview having error
    private void specialNewsDetailErrorHandlerService() {
        // Progress is dismissed even when the fragment is detached, but the alert needs an
        // attached activity. This path never pops the fragment.
        dismissProgressDialog();
        if (isAdded()) {
            showServiceOffDialog(getActivity());
        }
    }

    @Override
    public void onPageStarted(String urlString) {
        // Each navigation inside the web view shows the progress dialog; onPageFinished or OnError
        // dismisses it.
        showLoadingProgressDialog(getContext());
    }

    @Override
    public void onPageFinished(String urlString) {
        dismissProgressDialog();
        // Reads the innerHTML of the first <title> element and passes it to SPECIALS.setPageTitle,
        // which updates the header. If the page has no title element, the script throws inside the
        // page and setPageTitle is not called.
        specialNewsDetailWebView.loadUrl("javascript:var pageTitle = document.getElementsByTagName(\"title\")[0].innerHTML; SPECIALS.setPageTitle(pageTitle)");
    }

    @Override
    public void onProgressChanged() {

    }

    @Override
    public void onShouldOverrideUrl(String urlString) {
        // When offline, the tapped link is dropped and only the progress dialog is dismissed.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            if (parserUrlWebView == null) {
                parserUrlWebView = new TalrinoParserUrlWebView(getActivity(), "https://www.restaurant.example");
            }
            //parse the url string
            parserUrlWebView.parseDataUrlString(urlString);
        } else {
            dismissProgressDialog();
        }
    }

    /**
     * Whether the alert appears depends only on errorDescription, compared case-insensitively with
     * "onReceivedSslError"; errorCode is not consulted.
     */
    @Override
    public void OnError(int errorCode, String errorDescription) {
        //SSL errors only dismiss the progress dialog, other errors show the alert
        if (!"onReceivedSslError".equalsIgnoreCase(errorDescription)) {
            specialNewsDetailErrorHandlerService();
        } else {
            dismissProgressDialog();
        }
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // Runs on each tab resume, so a title reported earlier by the page survives leaving and
        // returning to the tab.
        setHeaderContent(true, !CommonUtils.isEmptyTextOrNull(specialNewsDetailTitle)? specialNewsDetailTitle : getResources().getString(R.string.specials_title), false, true);
    }

    /**
     * Bridge object called from page JavaScript. Its method is invoked off the UI thread, so it
     * captures the activity first and posts the header update to the UI thread.
     */
    class WebAppInterface {
        @JavascriptInterface
        public void setPageTitle(final String titleName) {
            final Activity activity = getActivity();
            // The fragment is detached, so the title is dropped.
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread because the fragment can detach between
                    // posting and running.
                    if (getActivity() != null && isAdded()) {
                        // A page titled "specials" in any letter case uses the app's specials
                        // title string; any other title is used as given. Both branches turn
                        // hyphens into spaces, so "Lunch-Deals-Today" becomes "Lunch Deals Today".
                        if ("specials".equalsIgnoreCase(titleName)) {
                            specialNewsDetailTitle = getResources().getString(R.string.specials_title).replace("-", " ");
                            setHeaderContent(true, getResources().getString(R.string.specials_title).replace("-", " "), false, true);
                        } else {
                            specialNewsDetailTitle = titleName.replace("-"," ");
                            setHeaderContent(true, titleName.replace("-", " "), false, true);
                        }
                    }
                }
            });
        }
    }
}
