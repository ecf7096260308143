/*
 * Holds one shared MediaRequest, created when the class loads with mediaType 0.
 */
package app.dlna2;

public abstract class DmcGlobals {
    public static final MediaRequest mediaRequest;

    static {
        MediaRequest request = new MediaRequest();
        request.mediaType = 0;
        mediaRequest = request;
    }
}
