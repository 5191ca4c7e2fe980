/*
 * Dialog button listener holding a web view client and an SslErrorHandler; clicking the button
 * cancels the load that raised the certificate error.
 */
package com.talrino.mobile.olivegarden.ui.view;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslCancelListener implements DialogInterface.OnClickListener {
    final CustomWebView.CustomWebViewClient webViewClient;
    final SslErrorHandler handler;
    SslCancelListener(final CustomWebView.CustomWebViewClient webViewClient, final SslErrorHandler handler) {
        this.webViewClient = webViewClient;
        this.handler = handler;
    }
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // cancel stops the pending load.
        handler.cancel();
    }
}
