package app.dlna2;

public abstract class DmcGlobals {
    /**
     * One shared MediaRequest, created with mediaType 0 when the class loads.
     */
    public static final MediaRequest state;

    static {
        MediaRequest mediaRequest = new MediaRequest();
        mediaRequest.mediaType = 0;
        state = mediaRequest;
    }
}
