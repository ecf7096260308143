/*
 * Specializes Glide's RequestOptions so that option chains produce GlideOptions objects. Most
 * overrides forward to the superclass and cast the result to GlideOptions, so a ClassCastException
 * surfaces at once if another type comes back. downsample() instead routes through this class's
 * own set() override, and transform(Transformation) goes through the two-argument transform.
 * GlideRequestManager.setRequestOptions uses applyFrom to wrap any plain RequestOptions before
 * storing it.
 */
package app.glide.ui;

import com.bumptech.glide.load.Option;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.load.Key;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Declared final, so these overrides are the last ones; the return types stay BaseRequestOptions,
 * and callers that need a GlideOptions must cast.
 */
public final class GlideOptions extends RequestOptions {
    @Override
    public final BaseRequestOptions apply(BaseRequestOptions options) {
        // The merge itself is done by RequestOptions.apply; the cast only adds a runtime check on
        // the type of the returned object.
        return (GlideOptions) super.apply(options);
    }

    @Override
    public final BaseRequestOptions b() {
        return (GlideOptions) super.b();
    }

    @Override
    public final BaseRequestOptions clone() {
        return (GlideOptions) super.clone();
    }

    @Override
    public final BaseRequestOptions decode(Class type) {
        return (GlideOptions) super.decode(type);
    }

    @Override
    public final BaseRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (GlideOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public final BaseRequestOptions downsample(DownsampleStrategy strategy) {
        // Goes through this class's set() with DownsampleStrategy.OPTION instead of super.downsample().
        return (GlideOptions) set(DownsampleStrategy.OPTION, strategy);
    }

    @Override
    public final BaseRequestOptions lock() {
        // Sets isLocked on this same object and returns it, rather than a copy.
        this.isLocked = true;
        return this;
    }

    @Override
    public final BaseRequestOptions i() {
        return (GlideOptions) super.i();
    }

    @Override
    public final BaseRequestOptions j() {
        return (GlideOptions) super.j();
    }

    @Override
    public final BaseRequestOptions k() {
        return (GlideOptions) super.k();
    }

    @Override
    public final BaseRequestOptions override(int width, int height) {
        return (GlideOptions) super.override(width, height);
    }

    @Override
    public final BaseRequestOptions n() {
        return (GlideOptions) super.n();
    }

    @Override
    public final BaseRequestOptions set(Option option, DownsampleStrategy strategy) {
        // downsample() lands here, so this cast also checks the result of every downsample call.
        return (GlideOptions) super.set(option, strategy);
    }

    @Override
    public final BaseRequestOptions signature(Key key) {
        return (GlideOptions) super.signature(key);
    }

    @Override
    public final BaseRequestOptions r() {
        return (GlideOptions) super.r();
    }

    @Override
    public final BaseRequestOptions transform(Transformation transformation) {
        // Calls transform() with true directly instead of super.transform().
        return (GlideOptions) transform(transformation, true);
    }

    @Override
    public final BaseRequestOptions w() {
        return (GlideOptions) super.w();
    }

    /**
     * Copies the settings of any RequestOptions into this GlideOptions. GlideRequestManager
     * relies on this for conversion.
     */
    public final GlideOptions applyFrom(RequestOptions requestOptions) {
        // Uses super.apply rather than the overridden apply so the result can be returned as a
        // GlideOptions; the cast throws if the superclass returns another type.
        return (GlideOptions) super.apply(requestOptions);
    }
}
