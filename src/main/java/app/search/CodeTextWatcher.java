/*
 * Keeps the code input's look and the cast button in line with what is typed. onTextChanged
 * switches to a small, plain, hint-coloured style when the text becomes empty, and back to the
 * large bold style once text appears; hintMode records which style is on. afterTextChanged, which
 * runs next, hides the offline notice and decides whether the cast button may be enabled.
 */
package app.search;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.fenvinia.model.SinkMgr;
import com.fenvinia.settings.Setting;
import com.bluberry.screengo.R;

public final class CodeTextWatcher implements TextWatcher {

    public final CodeFragment codeFragment;

    public boolean hintMode;

    public CodeTextWatcher(CodeFragment codeFragment) {
        this.codeFragment = codeFragment;
    }

    public final void applyActiveStyle() {
        CodeFragment codeFragment = this.codeFragment;
        codeFragment.codeInput.setTextColor(codeFragment.context.getResources().getColor(R.color.text));
        codeFragment.codeInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30.0f);
        codeFragment.codeInput.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public final void afterTextChanged(Editable editable) {
        Log.d("CodeFragment", "afterTextChanged()  ");
        // When the field has just become empty, the hint style set in onTextChanged must stay, so
        // the active style is applied only outside hint mode.
        if (!this.hintMode) {
            applyActiveStyle();
        }
        codeFragment.offlineText.setVisibility(View.INVISIBLE);
        String currentText = codeFragment.codeInput.getText().toString();
        // Example: typing the sixth character of a known sink's code enables the button, and a
        // seventh character disables it again. Six characters that no sink has leave the button
        // unchanged, which is disabled, since it was turned off at five.
        if (currentText.length() == 6 && !currentText.equals(Setting.getInstance().getCastCode())) {
            if (SinkMgr.get().getSinkByCode(currentText) != null) {
                codeFragment.castButton.setEnabled(true);
            }
        } else {
            codeFragment.castButton.setEnabled(false);
        }
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() == 0) {
            this.hintMode = true;
            CodeFragment codeFragment = this.codeFragment;
            codeFragment.codeInput.setTextColor(codeFragment.context.getResources().getColor(R.color.hint));
            codeFragment.codeInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);

            codeFragment.codeInput.setTypeface(Typeface.DEFAULT);
        } else if (this.hintMode) {

            this.hintMode = false;
            applyActiveStyle();
        }
    }
}
