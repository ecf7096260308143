/*
 * Bundles the item list with the cursor source, image loader and content resolver that a thumbnail
 * load needs, in fields fixed at construction.
 */
package app.thumbnail;

import android.content.ContentResolver;

import app.image.ImageLoader;

import java.util.ArrayList;

public final class ThumbnailRequest {

    public final CursorSource source;
    public final ImageLoader loader;
    public final ContentResolver resolver;
    /**
     * The element type is raw, and the list itself can still be changed by whoever holds it.
     */
    public final ArrayList items;

    public ThumbnailRequest(ArrayList items, CursorSource source, ImageLoader loader, ContentResolver resolver) {
        this.source = source;
        this.loader = loader;
        this.resolver = resolver;
        this.items = items;
    }
}
