/*
 * A WebView whose three constructors all pass the context through getFixedContext before calling
 * super.
 */
package com.solnero.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LollipopFixedWebView extends WebView {

    public LollipopFixedWebView(Context context) {
        super(getFixedContext(context));
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(getFixedContext(context), attrs, defStyleAttr);
    }

    /**
     * Returns the given context unchanged, so each constructor acts as the plain WebView
     * constructor.
     */
    private static Context getFixedContext(Context context) {
        return context;
    }
    
}
