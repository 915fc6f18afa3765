/*
 * Shows a pay page in a WebView built in code: it loads the URL argument, copies each page title
 * into the hosting PaymentActivity, exposes a JSPay object to the page's scripts under the name
 * JSPay, and reports the page view once the activity exists.
 */
package com.lormebex.sdk.ui.pay;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormebex.sdk.ApiConfig;
import com.lormebex.sdk.PaymentActivity;
import com.lormebex.sdk.tracking.PayFragment;
import com.lormebex.sdk.web.JSPay;

/**
 * A pay page: the web page at the URL argument, with JSPay as its JavaScript bridge.
 */
public class PayFollowupFragment extends PayFragment {

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView web = new WebView(getActivity());
        web.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to a
        // browser.
        web.setWebViewClient(new WebViewClient());
        web.setWebChromeClient(new WebChromeClient() {
            // The cast requires the fragment to sit in a PaymentActivity; any other host throws
            // ClassCastException here.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                ((PaymentActivity) getActivity()).setTitle(title);
            }
        });
        // The bridge is added before loadUrl because an interface becomes visible to scripts only
        // from the next page load; it also receives the URL_QUERY argument.
        web.addJavascriptInterface(new JSPay(getActivity(), web, getArguments().getString(ApiConfig.ParamKeys.URL_QUERY)), "JSPay");
        web.loadUrl(getArguments().getString(ApiConfig.ParamKeys.URL));
        return web;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reportPayPageView(getClass().getName());
    }
}
