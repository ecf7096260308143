/*
 * Builds ContentLoader instances for a MultiLoaderFactory, mapping mode to the loader's kind. Mode
 * 2 gives kind 0 and mode 3 gives kind 1. Every other mode, including the 0 set by the no-argument
 * constructor, gives kind 2.
 */
package app.cast.ui2;

import android.content.Context;

import loader.ContentLoader;
import loader.Loader;
import loader.LoaderFactory;
import loader.MultiLoaderFactory;

public final class SourceFactory implements LoaderFactory {
    public final int mode;
    public Context context;

    /**
     * Leaves context null, so built loaders receive null unless the field is assigned first.
     */
    public SourceFactory() {
        this.mode = 0;
    }

    public SourceFactory(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public Loader build(MultiLoaderFactory factory) {
        switch (this.mode) {
            default:
                return new ContentLoader(this.context, 2);
            case 2:
                return new ContentLoader(this.context, 0);
            case 3:
                return new ContentLoader(this.context, 1);
        }
    }
}
