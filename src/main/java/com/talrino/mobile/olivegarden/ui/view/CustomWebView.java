/*
 * WebView set up at construction with JavaScript, DOM storage, file access, a wide viewport and
 * zoom, after clearing history, form data and cache. It installs its own clients, which forward
 * page start, finish, progress, link clicks and errors to an optional OnCustomWebView listener. On
 * page start, each resource load and page finish they inject a script. The script is the string
 * from setInjectScript if that is non-empty, otherwise the contents of the raw resource from
 * setInjectScriptFileLocation. The isHandlingWithWebView flag decides whether clicked links load
 * inside this view.
 */
package com.talrino.mobile.olivegarden.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CustomWebView extends WebView {

    private static final String TAG = "CustomWebView";

    /**
     * Null or empty means no inline script, and the file location is used instead.
     */
    private String mJsScript = null;
    /**
     * -1 marks that no raw resource is set.
     */
    private int mJsFileLocation = -1;
    private OnCustomWebView mOnCustomWebView = null;
    /**
     * Defaults to true so clicked links load inside this view.
     */
    private boolean isHandlingWithWebView = true;

    public CustomWebView(Context context) {
        super(context);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        init();
    }

    /**
     * inject javascript string to webview
     * @param jsScript javascript string
     */
    public void setInjectScript(String jsScript){
        mJsScript = jsScript;
    }

    /**
     * inject javascript file to webview
     *
     * @param location raw resource id of the script file
     */
    public void setInjectScriptFileLocation(int location) {
        mJsFileLocation = location;
    }

    public void setOnWebViewListener(OnCustomWebView onWebViewListener){
        mOnCustomWebView = onWebViewListener;
    }

    public boolean isHandlingWithWebView() {
        return isHandlingWithWebView;
    }

    public void setIsHandlingWithWebView(boolean handlingWithWebView) {
        isHandlingWithWebView = handlingWithWebView;
    }

    private void init(){
        setSettings();

        setWebChromeClient(new CustomWebChromeClient());
        setWebViewClient(new CustomWebViewClient());
    }

    private void setSettings() {
        clearHistory();
        clearFormData();
        clearCache(true);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Starts the page at 50 percent scale before overview mode and the wide viewport adjust
        // it.
        setInitialScale(50);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setBuiltInZoomControls(true);
        setPadding(0, 0, 0, 0);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(true);

        // enable web view plugins
        getSettings().setPluginState(WebSettings.PluginState.ON);

        // mixed content mode only available for API level 21+
        if (21 <= Build.VERSION.SDK_INT) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * OnError gets the WebView error code and description, or 0 with "onReceivedSslError" for
     * certificate errors.
     */
    public interface OnCustomWebView {
        void onProgressChanged();
        void onPageStarted(String url);
        void onPageFinished(String url);
        void onShouldOverrideUrl(String url);
        void OnError(int errorCode, String message);
    }

    class CustomWebViewClient extends WebViewClient {

        /**
         * Non-static inner class, so it reads the outer view's script fields and listener
         * directly.
         */
        private CustomWebViewClient() {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // The script is injected before the listener hears of the new page.
            injectScript();
            super.onPageStarted(view, url, favicon);
            if (null != mOnCustomWebView){
                mOnCustomWebView.onPageStarted(url);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true in both branches stops WebView from navigating itself, so with the
            // flag off the URL is only passed to the listener.
            if (isHandlingWithWebView())
                view.loadUrl(url);
            if (null != mOnCustomWebView){
                mOnCustomWebView.onShouldOverrideUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            injectScript();
            if (null != mOnCustomWebView) {
                mOnCustomWebView.onPageFinished(url);
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // This fires for each subresource, so the script can be injected many times per page,
            // and a file-based script is reread from resources each time.
            injectScript();
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (null != mOnCustomWebView) {
                mOnCustomWebView.OnError(errorCode, description);
            }
        }


        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // The load with the certificate error is cancelled, then the listener is told through
            // OnError.
            handler.cancel();
            if (null != mOnCustomWebView) {
                mOnCustomWebView.OnError(0, "onReceivedSslError");
            }
        }

        private void injectScript() {

            String jsScript = getJavaScriptSting();
            if (jsScript != null) {
                // The script text goes to loadUrl as is, so it must be in a form loadUrl accepts,
                // such as a javascript: URL.
                loadUrl(jsScript);
            }
        }

        private String getJavaScriptSting() {
            String js = null;

            // An inline script wins over the file whenever both are set.
            if (!TextUtils.isEmpty(mJsScript)) {
                js = mJsScript;
            } else if (mJsFileLocation != -1){
                InputStream inputStream = getContext().getResources().openRawResource(mJsFileLocation);

                BufferedReader reader = null;
                StringBuilder sb = new StringBuilder();
                try {
                    reader = new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    // readLine drops line terminators, so the file's lines are joined with no
                    // separator.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }

                    js = sb.toString();
                } catch (Exception ex) {
                    Log.e("ERROR", "an exception was thrown", ex);
                    LOG.w(TAG, ex.getMessage());
                } finally {
                    if (reader != null) {
                        try {
                            // Closing the reader also closes the raw resource stream under it.
                            reader.close();
                        } catch (IOException e) {
                            Log.e("ERROR", "an exception was thrown", e);
                            LOG.w(TAG, e.getMessage());
                        }
                    }
                }
            }

            return js;
        }
    }

    /**
     * Only tells the listener that progress changed; the percentage is not passed on.
     */
    private  class CustomWebChromeClient extends WebChromeClient{

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (null != mOnCustomWebView){
                mOnCustomWebView.onProgressChanged();
            }
        }
    }
}
