/*
 * Holds two untyped slots and the request code that BridgeServiceConnection switches on.
 */
package bridge;


public final class RequestHolder {

    public Object first;
    public Object list;
    public int code;

    public RequestHolder() {
    }
}
