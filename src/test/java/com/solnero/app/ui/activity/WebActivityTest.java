/*
 * Runs WebActivity against a JDK HttpServer on a free loopback port, with LoopbackWebViewShadow
 * doing the WebView's loading, so title, progress and redirects come from real HTTP replies. open
 * starts the activity at the server's root and idles the main looper so the page has loaded. The
 * dialog test calls the chrome client directly and presses the dialog's buttons.
 */
package com.solnero.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.appcompat.app.AlertDialog;

import com.bluberry.screengo.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoopbackWebViewShadow.class)
public class WebActivityTest {

    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system choose a free port, which is read back into base below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/away")) {
                exchange.getResponseHeaders().add("Location", "http://www.google.com/");
                // A length of -1 sends the 302 with no body.
                exchange.sendResponseHeaders(302, -1);
            } else {
                byte[] body = "<html><head><title>Served here</title></head><body>hi</body></html>".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            // Closing the exchange ends the reply on both paths.
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private WebActivity open() {
        // The page address travels in the "url" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", base);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // Runs the load the shadow posted, so the page is shown when open returns.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Assumes the latest dialog is an androidx AlertDialog; idling afterwards lets the button's
     * handler finish.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheServedPageAndRefusesTheBlockedOne() {
        WebActivity activity = open();

        assertEquals("Served here", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        // Progress 100 from the shadow hides the bar but leaves its value.
        assertEquals(100, activity.progressBar.getProgress());
        // A secure page loads no sub-resource over plain http.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.webView.getSettings().getMixedContentMode());

        // A redirect to the blocked address leaves the served page where it is.
        activity.webView.loadUrl(base + "away");
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow only leaves url at base when the activity's client answers true for the
        // redirect; otherwise it would move url to the other host.
        assertEquals(base, activity.webView.getUrl());
    }

    @Test
    public void promptAndConfirmDialogsAnswerThePage() {
        WebActivity activity = open();
        // The receiver does nothing; the results are read back through getResult and
        // getStringResult.
        JsPromptResult prompt = new JsPromptResult(result -> { });
        activity.webView.getWebChromeClient().onJsPrompt(activity.webView, base, "Name?", "Ann", prompt);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(prompt.getResult());
        // With the text untouched, the answer equals the default value Ann passed to onJsPrompt.
        assertEquals("Ann", prompt.getStringResult());

        JsResult confirm = new JsResult(result -> { });
        activity.webView.getWebChromeClient().onJsConfirm(activity.webView, base, "Sure?", confirm);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(confirm.getResult());
    }
}
