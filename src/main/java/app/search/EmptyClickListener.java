/*
 * Ignores every click; attaching it gives a view a listener that has no effect.
 */
package app.search;

import android.view.View;

public final class EmptyClickListener implements View.OnClickListener {

    public final void onClick(View v) {
    }
}
