package com.solnero.app.ui.activity;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the WebView's renderer under Robolectric. Loads pages served on 127.0.0.1 after
 * the call returns, as a WebView does: onPageStarted, a redirect offered to
 * shouldOverrideUrlLoading first, then progress, the page's title and onPageFinished. A page on
 * any other host is not fetched: the view only moves to its address.
 */
@Implements(WebView.class)
public class LoopbackWebViewShadow extends ShadowWebView {

    /**
     * The real WebView, handed to every client callback.
     */
    @RealObject
    WebView view;
    private String url;
    private String title;

    @Implementation
    @Override
    protected void loadUrl(String address) {
        super.loadUrl(address);
        // The load waits until the main looper is idled, so no callback fires inside loadUrl.
        new Handler(Looper.getMainLooper()).post(() -> navigate(address, false));
    }

    @Implementation
    @Override
    protected String getUrl() {
        return url;
    }

    @Implementation
    @Override
    protected String getTitle() {
        return title;
    }

    private void navigate(String address, boolean redirect) {
        // Only redirects reach shouldOverrideUrlLoading; a true answer drops the hop and keeps url
        // and title as they were.
        if (redirect && getWebViewClient() != null && getWebViewClient().shouldOverrideUrlLoading(view, address)) {
            return;
        }
        if (getWebViewClient() != null) {
            getWebViewClient().onPageStarted(view, address, null);
        }
        if (!"127.0.0.1".equals(Uri.parse(address).getHost())) {
            url = address;
            return;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            // Each hop returns through navigate, so the client sees every redirect.
            connection.setInstanceFollowRedirects(false);
            // Any 3xx counts: 302 / 100 is 3.
            if (connection.getResponseCode() / 100 == 3) {
                navigate(connection.getHeaderField("Location"), true);
                return;
            }
            String page;
            try (InputStream in = connection.getInputStream()) {
                page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // A title split over lines does not match; without a match the title falls back to the
            // address.
            Matcher m = Pattern.compile("<title>(.*?)</title>").matcher(page);
            url = address;
            title = m.find() ? m.group(1) : address;
        } catch (java.io.IOException e) {
            // A failed fetch surfaces as an unchecked exception from the posted task.
            throw new IllegalStateException(e);
        }
        if (getWebChromeClient() != null) {
            getWebChromeClient().onProgressChanged(view, 100);
            getWebChromeClient().onReceivedTitle(view, title);
        }
        if (getWebViewClient() != null) {
            getWebViewClient().onPageFinished(view, address);
        }
    }
}
