/*
 * Handles several unrelated clicks, where the action code picks both the handler and how the
 * stored data object is cast. Code 0 treats it as a TutorDetailTvActivity and copies the
 * ktp_website string to the clipboard. Code 1 treats it as CastViews and opens its CastFragment's
 * stop-casting dialog. Code 2 treats it as a ScanFragment and opens the tutorial screen, and any
 * other code passes it as a Context to CastApp.onFloatingClick. A data object of the wrong type
 * for its code makes the cast throw.
 */
package app.ui2;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.search.CastViews;
import app.search.ScanFragment;
import app.cast.ui2.DialogCancelClickListener;

import bridge.CallbackHolder;

import com.fenvinia.CastApp;
import com.fenvinia.model.SinkMgr;
import com.bluberry.screengo.R;
import com.solnero.app.ui.activity.TutorDetailTvActivity;
import com.solnero.app.ui.activity.TutorialActivity;
import com.solnero.app.ui.fragment.CastFragment;

public final class MultiClickListener implements View.OnClickListener {

    public MultiClickListener(final int action, final Object obj){
        this.action = action;
        data = obj;
    }

    @Override
    public void onClick(final View v) {
        Object val = data;
        switch (action){
            case 0: {
                // Copies the website link to the clipboard
                Context context = (TutorDetailTvActivity) val;
                ((ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE))
                        .setPrimaryClip(ClipData.newPlainText("Label", context.getString(R.string.ktp_website)));
                // A short toast confirms the copy.
                Toast.makeText(context, "复制成功，在电脑上打开链接即可", Toast.LENGTH_SHORT).show();
                break;
            }
            case 1: {
                // Shows the dialog asking to stop casting
                CastFragment fragment = ((CastViews) val).castFragment;
                Log.d("CastFragment", "showStopCastDialog() called");
                // The view is inflated with the fragment's host context and handed to
                // CallbackHolder, whose dialog may be null; the view's title and buttons are set
                // up either way.
                View dialogView = LayoutInflater.from(fragment.hostContext).inflate(R.layout.home_break_link_dialog, null);
                CallbackHolder builder = new CallbackHolder(fragment.hostContext, dialogView);
                Dialog dialog = (Dialog) builder.dialog;
                if (dialog != null) {
                    dialog.show();
                }
                TextView title = (TextView) dialogView.findViewById(R.id.title);
                // The title names the current sink when SinkMgr has one; otherwise the generic
                // ask_for_disconnect2 text is used.
                if (SinkMgr.get().getCurrent() != null) {
                    title.setText(fragment.getString(R.string.ask_for_disconnect, SinkMgr.get().getCurrent().getName()));
                } else {
                    title.setText(fragment.getString(R.string.ask_for_disconnect2));
                }
                // The two buttons get DialogCancelClickListener instances built differently: view1
                // from the holder with code 1, view3 from the fragment and the holder.
                dialogView.findViewById(R.id.view1).setOnClickListener(new DialogCancelClickListener(builder, 1));
                dialogView.findViewById(R.id.view3).setOnClickListener(new DialogCancelClickListener(fragment, builder));
                break;
            }
            case 2: {
                Fragment fragment = (ScanFragment) val;
                // The fragment starts the activity, with its host activity as the intent's
                // context.
                fragment.startActivity(new Intent(fragment.getActivity(), TutorialActivity.class));
                break;
            }
            default:
                // Any code other than 0 to 2 lands here, with the data cast to Context.
                CastApp.onFloatingClick((Context)val,v);
        }
    }

    public final Object data;
    public final int action;
}
