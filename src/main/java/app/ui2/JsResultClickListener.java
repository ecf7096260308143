/*
 * Settles a WebView JavaScript dialog from a button by action code: 0 and 1 confirm the result, 2
 * cancels it, and any other code cancels it as a JsPromptResult.
 */
package app.ui2;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

public final class  JsResultClickListener implements DialogInterface.OnClickListener{

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action){
            case 0:
                result.confirm();
                break;
            case 1:
                result.confirm();
                break;
            case 2:
                result.cancel();
                break;
            // The cast throws ClassCastException unless the stored result is a JsPromptResult, as
            // it is for the prompt dialog's Cancel button.
            default:
                ((JsPromptResult) result).cancel();
        }
    }

    public JsResultClickListener(final JsResult jsResult, final int action){
        this.action = action;
        result = jsResult;
    }

    public final int action;
    public final JsResult result;
}
