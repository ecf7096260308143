/*
 * Handles the code page's two clicks, told apart by the type given at construction. The cast path
 * reads the typed code, hides the keyboard, looks the sink up in SinkMgr, then either asks
 * MainActivity to connect or shows a message.
 */
package app.search;

import android.content.Intent;
import android.view.View;

import common.ActionNames;

import com.fenvinia.model.Sink;
import com.fenvinia.model.SinkMgr;
import com.solnero.app.MainActivity;
import com.solnero.app.ui.activity.TutorialActivity;

/**
 * Type 0 opens the tutorial. Any other value tries to connect to the sink that matches the typed
 * code.
 */
public final class CodeClickListener implements View.OnClickListener {
    public final int type;
    public final CodeFragment owner;

    public CodeClickListener(CodeFragment owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    public final void onClick(View view) {

        switch (type) {
            case 0:
                owner.startActivity(new Intent(owner.getActivity(), TutorialActivity.class));
                break;
            default:
                String code = owner.codeInput.getText().toString();
                ActionNames.hideSoftInput(owner.getActivity());
                Sink sink = SinkMgr.get().getSinkByCode(code);
                if (sink != null) {
                    ((MainActivity) owner.getActivity()).connectTo(sink);
                    // Disabling the button after a connect request keeps a second tap from sending
                    // another request.
                    owner.castButton.setEnabled(false);
                } else {
                    ActionNames.showMessage(11, owner.context);
                }
                break;
        }

    }
}
