/*
 * Callback pair for the outcome of a Cling UPnP ActionInvocation: success, or failure with a code
 * and a message.
 */
package upnp;

import org.fourthline.cling.model.action.ActionInvocation;

public interface ActionResultListener {
    void onSuccess(final ActionInvocation actionInvocation);

    void onFailure(final ActionInvocation actionInvocation, final int code, final String msg);
}
