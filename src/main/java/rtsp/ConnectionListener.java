package rtsp;

/**
 * Told when a receiver starts playing the RTSP stream, or when the stream fails.
 */
public interface ConnectionListener {
    void onConnectionSuccessRtsp();

    void onConnectionFailedRtsp(String reason);
}
