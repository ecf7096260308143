package sink;

import com.fenvinia.model.Sink;

/**
 * A receiver picked from a list in a dialog: the dialog, its list's adapter and the picked sink.
 */
public final class SinkChooser {
    public Object dialog;
    public Object adapter;
    public Sink sink;
}
