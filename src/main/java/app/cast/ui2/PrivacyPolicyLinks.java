package app.cast.ui2;

import android.content.Context;

/**
 * The context the privacy dialog's links open the policy page and copy the website from.
 */
public final class PrivacyPolicyLinks {
    public Context context;
}
