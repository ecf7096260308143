package app.glide.ui;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import app.load.ResourceCategory;

import app.engine.DiskCacheStrategy;

import app.bitmap.DownsampleStrategy;
import app.bitmap.Transformation;

import app.signature.Key;

import app.transition.Transition;

import app.discovery.base.NsdHelperBase;

/**
 * Overrides hand back the superclass result as a GlideRequestBuilder. Each cast throws
 * ClassCastException if the result is of another type.
 */
public final class GlideRequestBuilder extends RequestBuilder {
    public GlideRequestBuilder(Glide glide, RequestManager manager, Class clazz, Context context) {
        super(glide, manager, clazz, context);
    }

    @Override
    public final RequestBuilder C(Transition transition) {
        // Stores the transition and sets w on this builder, returning the same instance rather
        // than a copy.
        this.v = transition;
        this.w = true;
        return this;
    }

    @Override
    public final NsdHelperBase a(NsdHelperBase nsdHelperBase) {
        // Both a() and applyRequestOptions() route to y_3(), so they behave the same way.
        return (GlideRequestBuilder)(Object) super.y_3(nsdHelperBase);
    }

    public final GlideRequestBuilder applyRequestOptions(NsdHelperBase nsdHelperBase) {
        return (GlideRequestBuilder)(Object) super.y_3(nsdHelperBase);
    }

    @Override
    public final NsdHelperBase c_3() {
        return (GlideRequestBuilder)(Object) super.z_4();
    }

    @Override
    public final Object clone() {
        // Shares z_4() with c_3(), so clone() and c_3() copy in the same way.
        return (GlideRequestBuilder)(Object) super.z_4();
    }

    /**
     * Left empty, so calling x() on this builder does nothing.
     */
    @Override
    public final void x() {
    }

    @Override
    public final NsdHelperBase i() {
        return (GlideRequestBuilder)(Object) super.i();
    }

    @Override
    public final NsdHelperBase j() {
        return (GlideRequestBuilder)(Object) super.j();
    }

    @Override
    public final NsdHelperBase k() {
        return (GlideRequestBuilder)(Object) super.k();
    }

    @Override
    public final NsdHelperBase m(int width, int height) {
        return (GlideRequestBuilder)(Object) super.m(width, height);
    }

    @Override
    public final NsdHelperBase n() {
        return (GlideRequestBuilder)(Object) super.n();
    }

    @Override
    public final NsdHelperBase d(Class type) {
        return (GlideRequestBuilder)(Object)super.d(type);
    }

    @Override
    public final NsdHelperBase e(DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestBuilder)(Object)super.e(diskCacheStrategy);
    }

    @Override
    public final NsdHelperBase f(DownsampleStrategy strategy) {
        // Goes through this class's p() with DownsampleStrategy.OPTION instead of super.f().
        return (GlideRequestBuilder)(Object) p(DownsampleStrategy.OPTION, strategy);
    }

    @Override
    public final NsdHelperBase p(ResourceCategory resourceCategory, DownsampleStrategy downsampleStrategy) {
        return (GlideRequestBuilder)(Object) super.p(resourceCategory, downsampleStrategy);
    }

    @Override
    public final NsdHelperBase q(Key key) {
        return (GlideRequestBuilder)(Object) super.q(key);
    }

    @Override
    public final NsdHelperBase r() {
        return (GlideRequestBuilder)(Object) super.r();
    }

    @Override
    public final NsdHelperBase v(Transformation transformation) {
        // Calls s() with true directly instead of super.v().
        return (GlideRequestBuilder)(Object) s(transformation, true);
    }

    @Override
    public final NsdHelperBase w() {
        return (GlideRequestBuilder)(Object) super.w();
    }

    @Override
    public final RequestBuilder y_3(NsdHelperBase nsdHelperBase) {
        return (GlideRequestBuilder)(Object) super.y_3(nsdHelperBase);
    }

    @Override
    public final RequestBuilder z_4() {
        return (GlideRequestBuilder)(Object) super.z_4();
    }
}
