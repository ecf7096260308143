package app.glide.ui;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import app.discovery.base.DefaultNsdHelper;
import app.manager.Lifecycle;
import app.manager.ManagerTreeNode;

/**
 * Ensures the builders and options it hands out are the GlideRequestBuilder and GlideOptions
 * types.
 */
public final class GlideRequestManager extends RequestManager {
    public GlideRequestManager(Glide glide, Lifecycle lifecycle, ManagerTreeNode treeNode,
                               Context context) {
        super(glide, lifecycle, treeNode, context);
    }


    @Override
    public final RequestBuilder l() {
        // The cast throws if super.l() returns a builder of another type.
        return (GlideRequestBuilder) super.l();
    }

    @Override
    public final RequestBuilder k(Class clazz) {
        // Every builder created by this manager is a GlideRequestBuilder, which is what keeps the
        // cast in l() valid.
        return new GlideRequestBuilder(this.b, this, clazz, this.c);
    }

    @Override
    public final void p(DefaultNsdHelper defaultNsdHelper) {
        // Any other options type is first copied into a new GlideOptions, so the casts in
        // GlideOptions hold for everything stored here.
        if (defaultNsdHelper instanceof GlideOptions) {
            super.p(defaultNsdHelper);
        } else {
            super.p(new GlideOptions().applyFrom(defaultNsdHelper));
        }
    }
}
