/*
 * Acts on clicks for a FragmentHandler: type 0 copies the ktp_website string to the clipboard as
 * plain text, and every other type calls the handler's openDevSettings.
 */
package app.search;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.bluberry.screengo.R;
import com.solnero.app.ui.fragment.CastFragment;

import app.ui.FragmentHandler;

public final class WebsiteCopyListener implements View.OnClickListener {

    public final int type;
    public final FragmentHandler owner;

    public WebsiteCopyListener(FragmentHandler handler, int type) {
        this.type = type;
        this.owner = handler;
    }

    public final void onClick(View view) {

        switch (type) {
            case 0:
                // Type 0 needs the handler's fragment to be a CastFragment; any other fragment
                // makes this cast throw ClassCastException.
                CastFragment fragment = (CastFragment) owner.fragment;
                ((ClipboardManager) fragment.getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Label", fragment.getString(R.string.ktp_website)));
                break;
            case 1:
              this.owner.openDevSettings();
              break;
            default:
                this.owner.openDevSettings();
                break;
        }
    }
}
