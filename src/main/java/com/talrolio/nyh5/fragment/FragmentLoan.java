/*
 * Shows the page whose URL is passed to newInstance in a WebView inside a
 * ScrollSwipeRefreshLayout. newInstance stores the URL in the fragment arguments, and onCreateView
 * reads it back to build the view. A pull on the layout calls the WebView's reload, and the
 * client's onPageFinished turns the spinner off again.
 */
package com.talrolio.nyh5.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.talrolio.nyh5.R;
import com.talrolio.nyh5.widget.ScrollSwipeRefreshLayout;

/**
 * The home page in a WebView; pulling down reloads it.
 */
public class FragmentLoan extends Fragment {
    private static final String URL_KEY = "URL_KEY";

    /**
     * The URL goes into the arguments Bundle so the fragment manager can recreate the fragment
     * with it.
     */
    public static FragmentLoan newInstance(String url) {
        FragmentLoan fragment = new FragmentLoan();
        Bundle args = new Bundle();
        args.putString(URL_KEY, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loan, container, false);
        ScrollSwipeRefreshLayout refreshLayout = view.findViewById(R.id.swipe_refresh);
        WebView webView = view.findViewById(R.id.web_view);
        refreshLayout.setViewGroup(webView);
        refreshLayout.setOnRefreshListener(webView::reload);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This runs after the first load as well as after each reload, so a spinner
                // started by a pull always stops once the page finishes.
                refreshLayout.setRefreshing(false);
            }
        });
        // requireArguments throws IllegalStateException when the fragment was built without
        // newInstance.
        webView.loadUrl(requireArguments().getString(URL_KEY));
        return view;
    }

}
