package com.example.mainlibrary.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Shows the HTML text of the activity's intent extra "html_data".
 */
public class WebFragment extends LoadingFragment {
    public static final String INTENT_HTML_KEY = "html_data";

    public WebFragment() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        String html = getActivity().getIntent().getStringExtra(INTENT_HTML_KEY);
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        return webView;
    }
}
