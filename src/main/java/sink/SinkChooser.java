package sink;

import com.fenvinia.model.Sink;

/**
 * A receiver picked from a list in a dialog: the dialog (queue), its list's adapter (statusView)
 * and the picked sink (fragment).
 */
public final class SinkChooser {
    public Object queue;
    public Object statusView;
    public Sink fragment;
}
