/*
 * Specializes Glide's RequestBuilder so that builders created by GlideRequestManager.as() keep the
 * GlideRequestBuilder type through option chains. The option overrides forward to the superclass
 * and cast the result, throwing ClassCastException if another type comes back. transition() stores
 * its argument directly in the fields v and w instead of delegating, and x() is overridden with an
 * empty body. apply() and applyRequestOptions() both end in RequestBuilder.apply.
 */
package app.glide.ui;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import com.bumptech.glide.load.Option;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.load.Key;

import com.bumptech.glide.TransitionOptions;

import com.bumptech.glide.request.BaseRequestOptions;

public final class GlideRequestBuilder extends RequestBuilder {
    /**
     * GlideRequestManager.as() passes itself as manager and the requested resource class as clazz,
     * along with its own glide and context fields.
     */
    public GlideRequestBuilder(Glide glide, RequestManager manager, Class clazz, Context context) {
        super(glide, manager, clazz, context);
    }

    /**
     * Writes transition to v and sets w to true on this builder itself, then returns it without
     * making a copy or calling the superclass method.
     */
    @Override
    public final RequestBuilder transition(TransitionOptions transition) {
        this.v = transition;
        this.w = true;
        return this;
    }

    public final GlideRequestBuilder applyRequestOptions(BaseRequestOptions options) {
        // Routes to apply(), so both behave the same way.
        return (GlideRequestBuilder) super.apply(options);
    }

    /**
     * The empty body means a call to x() on this builder does nothing, whatever the superclass
     * version would do.
     */
    @Override
    public final void x() {
    }

    @Override
    public final BaseRequestOptions i() {
        return (GlideRequestBuilder) super.i();
    }

    @Override
    public final BaseRequestOptions j() {
        return (GlideRequestBuilder) super.j();
    }

    @Override
    public final BaseRequestOptions k() {
        return (GlideRequestBuilder) super.k();
    }

    @Override
    public final BaseRequestOptions override(int width, int height) {
        return (GlideRequestBuilder) super.override(width, height);
    }

    @Override
    public final BaseRequestOptions n() {
        return (GlideRequestBuilder) super.n();
    }

    @Override
    public final BaseRequestOptions decode(Class type) {
        return (GlideRequestBuilder) super.decode(type);
    }

    @Override
    public final BaseRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestBuilder) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public final BaseRequestOptions downsample(DownsampleStrategy strategy) {
        // Goes through this class's set() with DownsampleStrategy.OPTION instead of super.downsample().
        return (GlideRequestBuilder) set(DownsampleStrategy.OPTION, strategy);
    }

    /**
     * downsample() calls this with DownsampleStrategy.OPTION, so its result also passes through
     * this cast.
     */
    @Override
    public final BaseRequestOptions set(Option option, DownsampleStrategy downsampleStrategy) {
        return (GlideRequestBuilder) super.set(option, downsampleStrategy);
    }

    @Override
    public final BaseRequestOptions signature(Key key) {
        return (GlideRequestBuilder) super.signature(key);
    }

    @Override
    public final BaseRequestOptions r() {
        return (GlideRequestBuilder) super.r();
    }

    @Override
    public final BaseRequestOptions transform(Transformation transformation) {
        // Calls transform() with true directly instead of super.transform().
        return (GlideRequestBuilder) transform(transformation, true);
    }

    @Override
    public final BaseRequestOptions w() {
        return (GlideRequestBuilder) super.w();
    }

    @Override
    public final RequestBuilder apply(BaseRequestOptions options) {
        return (GlideRequestBuilder) super.apply(options);
    }

    /**
     * The cast throws if the copy returned by the superclass is of another class.
     */
    @Override
    public final RequestBuilder clone() {
        return (GlideRequestBuilder) super.clone();
    }
}
