/*
 * Click listener whose onClick does nothing; DeviceSelectionDialog gives it to the scan button.
 */
package app.cast.ui2;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    public NoOpClickListener() {
    }

    @Override
    public final void onClick(View view) {
    }
}
