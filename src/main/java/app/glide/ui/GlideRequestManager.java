package app.glide.ui;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * Ensures the builders and options it hands out are the GlideRequestBuilder and GlideOptions
 * types.
 */
public final class GlideRequestManager extends RequestManager {
    public GlideRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode,
                               Context context) {
        super(glide, lifecycle, treeNode, context);
    }


    @Override
    public final RequestBuilder asDrawable() {
        // The cast throws if super.asDrawable() returns a builder of another type.
        return (GlideRequestBuilder) super.asDrawable();
    }

    @Override
    public final RequestBuilder as(Class clazz) {
        // Every builder created by this manager is a GlideRequestBuilder, which is what keeps the
        // cast in asDrawable() valid.
        return new GlideRequestBuilder(this.glide, this, clazz, this.context);
    }

    @Override
    public final void setRequestOptions(RequestOptions requestOptions) {
        // Any other options type is first copied into a new GlideOptions, so the casts in
        // GlideOptions hold for everything stored here.
        if (requestOptions instanceof GlideOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new GlideOptions().applyFrom(requestOptions));
        }
    }
}
