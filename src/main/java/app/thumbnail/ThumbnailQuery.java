/*
 * Looks up the mini-size thumbnail row for one media item in the external MediaStore. The kind
 * given at construction picks the image or the video thumbnail table. The item id is the last path
 * segment of the URI passed to queryThumbnail, and the returned cursor carries only the thumbnail
 * DATA column.
 */
package app.thumbnail;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public final class ThumbnailQuery implements CursorSource {
    public static final String[] IMAGE_PROJECTION = { MediaStore.Images.Thumbnails.DATA };
    public static final String[] VIDEO_PROJECTION = { MediaStore.Video.Thumbnails.DATA };

    public final int kind;
    public final ContentResolver resolver;

    public ThumbnailQuery(ContentResolver resolver, int kind) {
        this.kind = kind;
        this.resolver = resolver;
    }

    @Override
    public Cursor queryThumbnail(Uri uri) {
        // For a URI ending in /42 the id is "42"; a URI with no path segments gives null as the
        // id.
        String id = uri.getLastPathSegment();

        // 0 queries image thumbnails, any other kind queries video thumbnails
        switch(kind) {
            case 0:
                // Only MINI_KIND rows whose IMAGE_ID equals the id match, and the id is bound as
                // an argument rather than joined into the SQL. The caller owns the cursor, which
                // may be null.
                return this.resolver.query(
                        MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                        IMAGE_PROJECTION,
                        MediaStore.Images.Thumbnails.KIND + " = " + MediaStore.Images.Thumbnails.MINI_KIND +
                                " AND " + MediaStore.Images.Thumbnails.IMAGE_ID + " = ?",
                        new String[]{ id }, null
                );
            default:
                // Same filter, applied to the video thumbnail table and keyed by VIDEO_ID.
                return this.resolver.query(
                        MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                        VIDEO_PROJECTION,
                        MediaStore.Video.Thumbnails.KIND + " = " + MediaStore.Video.Thumbnails.MINI_KIND +
                                " AND " + MediaStore.Video.Thumbnails.VIDEO_ID + " = ?",
                        new String[]{ id }, null
                );
        }
    }
}
