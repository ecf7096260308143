/*
 * Handles taps on privacy-policy links for its PrivacyPolicyLinks host. Action 0 opens the policy
 * page through a VIEW intent. Any other action copies the website string resource to the clipboard
 * and shows a short toast.
 */
package app.cast.ui2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.bluberry.screengo.R;

public final class LinkClickListener implements View.OnClickListener {
    public final PrivacyPolicyLinks host;
    public final int action;

    public LinkClickListener(PrivacyPolicyLinks links, int action) {
        this.action = action;
        this.host = links;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.castapp.example/privacy.html"));

                // Started from the host's context, the one field this listener reads from the
                // host.
                host.context.startActivity(intent);
            }
            break;
            default: {
                Context context = host.context;
                // The clipboard service comes from the application context, while the string and
                // the toast use the host context.
                ClipboardManager clipboardManager = (ClipboardManager)context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Replaces whatever the clipboard held with plain text under a fixed label.
                clipboardManager.setPrimaryClip(ClipData.newPlainText("Label", context.getString(R.string.ktp_website)));
                Toast.makeText(context, "\u590d\u5236\u6210\u529f\uff0c\u5728\u7535\u8111\u4e0a\u6253\u5f00\u94fe\u63a5\u5373\u53ef", Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }
}
