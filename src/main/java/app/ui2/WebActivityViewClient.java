/*
 * Reflects page loads in WebActivity. The progress bar appears when a page starts; when it
 * finishes, the bar hides and the title view takes the page title. Each URL load is logged, one
 * fixed URL is refused, and every other URL gets the default handling.
 */
package app.ui2;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solnero.app.ui.activity.WebActivity;

public final class WebActivityViewClient extends WebViewClient{
    public WebActivityViewClient(WebActivity webActivity){
        activity = webActivity;
    }

    public final WebActivity activity;

    static final String T = "WebActivity";

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.progressBar.setVisibility(View.GONE);
        activity.titleView.setText(view.getTitle());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.i(T, "shouldOverrideUrlLoading:" + url);

        // The match is exact, so a different scheme or a missing trailing slash is not caught;
        // returning true stops the WebView from loading the URL.
        if(url.equals("http://www.google.com/")){
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
