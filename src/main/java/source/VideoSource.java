package source;

import android.content.Context;
import android.net.Uri;

/**
 * A video to play: the content or file Uri and the context to open it with.
 */
public final class VideoSource {
    public final Context context;
    public final Uri uri;

    public VideoSource(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }
}
