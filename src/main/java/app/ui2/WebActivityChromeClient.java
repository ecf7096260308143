/*
 * Connects a WebView to its WebActivity. Load progress drives the activity's progress bar, and
 * page titles are logged. JavaScript alert, confirm and prompt calls appear as non-cancelable
 * AlertDialogs whose buttons settle the JsResult through JsResultClickListener or
 * JsPromptClickListener. Each dialog handler returns true, so the WebView waits for a button
 * instead of showing its own dialog.
 */
package app.ui2;

import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.solnero.app.ui.activity.WebActivity;

public final class WebActivityChromeClient extends WebChromeClient {

    public WebActivityChromeClient(final WebActivity webActivity){
        activity = webActivity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // newProgress runs from 0 to 100 and is set as is, so it fills the bar only if the bar's
        // maximum is 100.
        activity.progressBar.setProgress(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        Log.i(T, "网页标题:" + title);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // The WebView holds the application context, which cannot show a dialog: the dialogs use
        // the activity.
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("OK", new JsResultClickListener(result, 0))
                .setCancelable(false)
                .show();
        // Because the dialog cannot be cancelled, the page waits until OK confirms the alert.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // OK confirms with code 1 and Cancel cancels with code 2, so the page's confirm() gets
        // true or false.
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("OK", new JsResultClickListener(result, 1))
                .setNegativeButton("Cancel", new JsResultClickListener(result, 2))
                .setCancelable(false)
                .show();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // The input is pre-filled with the prompt's default value; OK returns the edited text, and
        // Cancel uses code 3, which cancels the result as a JsPromptResult.
        final EditText input = new EditText(activity);
        input.setText(defaultValue);
        new AlertDialog.Builder(activity)
                .setTitle(message)
                .setView(input)
                .setPositiveButton("OK", new JsPromptClickListener(result, input))
                .setNegativeButton("Cancel",new JsResultClickListener(result, 3))
                .setCancelable(false)
                .show();
        return true;
    }

    public final WebActivity activity;

    /**
     * Log tag with the same value as the one in WebActivityViewClient.
     */
    static final String T = "WebActivity";
}
