package bridge;

import app.imaging.RequestSource;
import java.util.ArrayList;

public final class RequestHolder {

    public Object first;
    public Object list;
    /**
     * BridgeServiceConnection reads this code: 1 requests, 4 cancels, 5 opens settings.
     */
    public int code;

    public RequestHolder(RequestSource source, ArrayList list, int code) {
        this.first = source;
        this.list = list;
        this.code = code;
    }

    public RequestHolder() {
    }
}
