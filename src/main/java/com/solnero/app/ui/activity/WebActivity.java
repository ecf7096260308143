/*
 * In-app browser screen that reads a URL from the intent extra "url", creates a WebView in the
 * weblayout container, loads the URL and attaches the chrome and view clients built in the
 * constructor. JavaScript is on only between onResume and onStop. Hardware back walks the page
 * history before leaving, and onDestroy tears the WebView down.
 */
package com.solnero.app.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bluberry.screengo.R;

import common.ActionNames;
import app.ui2.BaseActivity;
import app.ui2.WebActivityChromeClient;
import app.ui2.WebActivityViewClient;

public class WebActivity extends BaseActivity {

    /**
     * Both clients are created in the constructor with this activity, so they exist before
     * onCreate and are reused for the activity's whole life.
     */
    public final WebActivityChromeClient chromeHandler;
    public final WebActivityViewClient viewHandler;
    public LinearLayout webContainer;
    public ProgressBar progressBar;
    public TextView titleView;
    public WebView webView;
    public WebSettings webSettings;

    public WebActivity() {
        chromeHandler = new WebActivityChromeClient(this);
        viewHandler = new WebActivityViewClient(this);
    }

    @JavascriptInterface
    public void getClient(String str) {
        Log.i("WebActivity", "html调用客户端:" + str);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        LinearLayout.LayoutParams layoutParams;
        super.onCreate(savedInstanceState);
        ActionNames.setupActivity(this);
        setContentView(R.layout.web);
        setSupportActionBar(findViewById(R.id.tb_scan_id));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Null if the caller put no "url" extra.
        String url = getIntent().getStringExtra("url");
        Log.d("WebActivity", "onCreate() url = [" + url + "]");
        titleView = findViewById(R.id.title);
        webContainer = findViewById(R.id.weblayout);
        progressBar = findViewById(R.id.progressbar);
        // The WebView is created in code with the application context and added to the container.
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView = new WebView(getApplicationContext());
        webView.setLayoutParams(layoutParams);
        webContainer.addView(webView);
        webView.loadUrl(url);
        webView.setWebChromeClient(chromeHandler);
        webView.setWebViewClient(viewHandler);
        // A secure page loads no sub-resource over plain http.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Wide viewport with overview mode lays the page out at its declared width and zooms out
        // to fit the screen. Pinch zoom works, while the on-screen zoom buttons stay hidden.
        webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Pages cannot read file URLs, but scripts may open new windows without a user gesture.
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Teardown order: blank the page, clear the history, detach the WebView from its
        // container, and destroy it last, once it is out of the view tree.
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        webView.clearHistory();
        webContainer.removeView(webView);
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("WebActivity", "是否有上一个页面:" + webView.canGoBack());
        // Back first walks the page history and leaves the activity only when there is nothing to
        // go back to.
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            webView.goBack();
            return true;
        }
        // Other keys, and back with no page history, get the default handling; for back, that
        // finishes the activity.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Unlike hardware back, the up arrow closes the screen at once, even when the page has
        // history.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Paired with onStop, so scripts run only while the activity is resumed, and they are
        // enabled again on each return.
        webSettings.setJavaScriptEnabled(true);
    }

    @Override
    public final void onStop() {
        webSettings.setJavaScriptEnabled(false);
        super.onStop();
    }
}
