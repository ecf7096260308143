/*
 * Stores a base URL, a parameter map and an application Context taken from the drawable callback.
 */
package app.lottie;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import java.util.Map;

public final class ImageAssetManager {
    public final Context context;
    public final String baseUrl;
    public final Map params;

    public static final Object LOCK = new Object();


    public ImageAssetManager(Drawable.Callback callback, String baseUrl, Map params) {
        // Makes sure a non-empty baseUrl ends in '/', so "images" becomes "images/"; a null or
        // empty value is kept as given.
        if (!TextUtils.isEmpty (baseUrl) && baseUrl.charAt (baseUrl.length () - 1) != '/') {
            baseUrl = baseUrl + '/';
        }

        this.baseUrl = baseUrl;
        this.params = params;
        // Only a View callback yields a Context, and the application context is used rather than
        // the view's own.
        if (!(callback instanceof View)) {
            context = null;
        } else {
            context = ((View) callback).getContext().getApplicationContext();
        }
    }
}
