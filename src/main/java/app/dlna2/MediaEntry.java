/*
 * An immutable pair of a duration text and a media Uri. MediaScanTask gives image entries an empty
 * duration.
 */
package app.dlna2;

import android.net.Uri;

public final class MediaEntry {
    public final String duration;
    public final Uri uri;

    public MediaEntry(String duration, Uri uri) {
        this.duration = duration;
        this.uri = uri;
    }
}
