/*
 * Completes a JavaScript prompt from a dialog button by confirming it with the text the EditText
 * holds.
 */
package app.ui2;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

public final class JsPromptClickListener implements DialogInterface.OnClickListener{

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The text is read at click time, so whatever the user typed in the dialog is returned.
        String value = input.getText().toString();
        result.confirm(value);
    }

    public JsPromptClickListener(final JsPromptResult jsResult, final EditText text){
        result = jsResult;
        input = text;
    }

    public final JsPromptResult result;
    public final EditText input;
}
