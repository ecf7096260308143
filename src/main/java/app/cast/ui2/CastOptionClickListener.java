/*
 * Handles taps for two unrelated screens, with the target cast according to kind. The tab path
 * flips the USB panel's visibility and swaps which cast button is bold. It also animates a
 * background strip and both button text colours over 300 ms. The scan path requires the shared
 * DlnaManager to hold a live UPnP service. It attaches the manager's registry forwarder, fires a
 * control-point search and posts a task that runs 10 seconds later.
 */
package app.cast.ui2;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.bluberry.screengo.R;
import com.solnero.app.ui.fragment.CastFragment;


import org.fourthline.cling.android.AndroidUpnpService;

import app.dlna.DlnaManager;
import app.dlna.DlnaManagerHolder;

/**
 * kind picks the action: 0 scan for renderers, 1 switch the cast tab.
 */
public final class CastOptionClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * Cast without a check in onClick, so its runtime type must match kind: a CastFragment for 1
     * and a DeviceSelectionDialog for 0. Any other kind does nothing.
     */
    public final Object target;

    public CastOptionClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 1: {
                CastFragment castFragment = (CastFragment) target;
                int firstColor = castFragment.getResources().getColor(R.color.bluetext);
                int secondColor = castFragment.getResources().getColor(R.color.white);
                float offset;
                int tempColor;
                // The Wi-Fi branch swaps the two colours, so Wi-Fi animates from white to the blue
                // text colour and USB the reverse. Any view id other than the Wi-Fi button is
                // treated as the USB button.
                if (view.getId() == R.id.btn_wifi_cast) {
                    tempColor = secondColor;
                    // A tap on the tab already active returns early, so the animation never replays.
                    if (((LinearLayout) castFragment.usbPanel.queue).getVisibility() != View.VISIBLE) {
                        return;
                    }
                    ((LinearLayout) castFragment.usbPanel.queue).setVisibility(View.GONE);
                    castFragment.wifiCastButton.setTypeface(Typeface.DEFAULT_BOLD);
                    castFragment.usbCastButton.setTypeface(Typeface.DEFAULT);
                    offset = 0.0F;
                    secondColor = firstColor;
                    firstColor = tempColor;
                } else {
                    if (((LinearLayout) castFragment.usbPanel.queue).getVisibility() == View.VISIBLE) {
                        return;
                    }
                    ((LinearLayout) castFragment.usbPanel.queue).setVisibility(View.VISIBLE);
                    castFragment.wifiCastButton.setTypeface(Typeface.DEFAULT);
                    castFragment.usbCastButton.setTypeface(Typeface.DEFAULT_BOLD);
                    // The USB position is 90 dp to the right, converted to pixels below.
                    offset = 90.0F;
                }
                View castBackground = castFragment.castBackground;
                Context hostContext = castFragment.hostContext;
                // dp to px
                try {
                    // Adding 0.5 before the int cast rounds to the nearest pixel: at density 2.0,
                    // 90 dp gives 180.5, stored as 180. If the lookup throws, offset keeps its
                    // unscaled dp value.
                    offset = offset * hostContext.getResources().getDisplayMetrics().density + 0.5F;
                } catch (Exception e) {
                }
                float translation = (int) offset;
                // translationX is an absolute target, so repeated switches slide between 0 and the
                // USB offset rather than accumulating.
                ObjectAnimator.ofFloat(castBackground, "translationX", new float[]{translation}).setDuration(300).start();
                ObjectAnimator.ofObject(castFragment.wifiCastButton, "textColor", new ArgbEvaluator(), firstColor, secondColor).setDuration(300).start();
                ObjectAnimator.ofObject(castFragment.usbCastButton, "textColor", new ArgbEvaluator(), secondColor, firstColor).setDuration(300).start();
                return;
            }

            case 0: {
                DeviceSelectionDialog deviceSelectionDialog = (DeviceSelectionDialog) target;
                // While the flag is true, further taps do nothing; this listener only ever sets
                // it.
                if (!deviceSelectionDialog.scanning) {
                    deviceSelectionDialog.scanning = true;
                    DlnaManager manager = DlnaManagerHolder.instance;
                    manager.ensureService();
                    AndroidUpnpService androidUpnpService = manager.upnpService;
                    // The flag was already set, so a missing service leaves scanning true when
                    // this throws.
                    if (androidUpnpService == null) {
                        throw new IllegalStateException("Invalid AndroidUpnpService");
                    }
                    androidUpnpService.getRegistry().addListener(manager.registryForwarder);
                    manager.upnpService.getControlPoint().search();
                    // The Handler binds to the looper of the thread running onClick, and the task
                    // is built with code 3 and this listener.
                    new Handler().postDelayed(new com.bumptech.glide.DlnaScheduledTasks(3, this), 10000);
                    return;
                }
                return;
            }

        }
    }
}
