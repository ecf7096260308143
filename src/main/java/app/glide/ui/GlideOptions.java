package app.glide.ui;

import app.load.ResourceCategory;

import app.engine.DiskCacheStrategy;

import app.bitmap.DownsampleStrategy;
import app.bitmap.Transformation;

import app.signature.Key;

import app.discovery.base.DefaultNsdHelper;
import app.discovery.base.NsdHelperBase;

/**
 * Overrides hand back the superclass result as a GlideOptions. Each cast throws ClassCastException
 * if the result is of another type.
 */
public final class GlideOptions extends DefaultNsdHelper {
    @Override
    public final NsdHelperBase a(NsdHelperBase nsdHelperBase) {
        return (GlideOptions)(Object) super.a(nsdHelperBase);
    }

    @Override
    public final NsdHelperBase b() {
        return (GlideOptions)(Object) super.b();
    }

    @Override
    public final NsdHelperBase c_3() {
        return (GlideOptions)(Object) super.c_3();
    }

    @Override
    public final Object clone() {
        // Shares c_3()'s implementation, so clone() and c_3() return the same kind of copy.
        return (GlideOptions)(Object) super.c_3();
    }

    @Override
    public final NsdHelperBase d(Class type) {
        return (GlideOptions)(Object) super.d(type);
    }

    @Override
    public final NsdHelperBase e(DiskCacheStrategy diskCacheStrategy) {
        return (GlideOptions)(Object) super.e(diskCacheStrategy);
    }

    @Override
    public final NsdHelperBase f(DownsampleStrategy strategy) {
        // Goes through this class's p() with DownsampleStrategy.OPTION instead of super.f().
        return (GlideOptions)(Object)p(DownsampleStrategy.OPTION, strategy);
    }

    @Override
    public final NsdHelperBase h() {
        // Sets m on this same object and returns it, rather than a copy.
        this.m = true;
        return this;
    }

    @Override
    public final NsdHelperBase i() {
        return (GlideOptions)(Object) super.i();
    }

    @Override
    public final NsdHelperBase j() {
        return (GlideOptions)(Object) super.j();
    }

    @Override
    public final NsdHelperBase k() {
        return (GlideOptions)(Object) super.k();
    }

    @Override
    public final NsdHelperBase m(int width, int height) {
        return (GlideOptions)(Object) super.m(width, height);
    }

    @Override
    public final NsdHelperBase n() {
        return (GlideOptions)(Object) super.n();
    }

    @Override
    public final NsdHelperBase p(ResourceCategory resourceCategory, DownsampleStrategy strategy) {
        return (GlideOptions)(Object) super.p(resourceCategory, strategy);
    }

    @Override
    public final NsdHelperBase q(Key key) {
        return (GlideOptions)(Object) super.q(key);
    }

    @Override
    public final NsdHelperBase r() {
        return (GlideOptions)(Object) super.r();
    }

    @Override
    public final NsdHelperBase v(Transformation transformation) {
        // Calls s() with true directly instead of super.v().
        return (GlideOptions)(Object) s(transformation, true);
    }

    @Override
    public final NsdHelperBase w() {
        return (GlideOptions)(Object) super.w();
    }

    /**
     * Copies the settings of any DefaultNsdHelper into this GlideOptions. GlideRequestManager
     * relies on this for conversion.
     */
    public final GlideOptions applyFrom(DefaultNsdHelper defaultNsdHelper) {
        return (GlideOptions)(Object) super.a(defaultNsdHelper);
    }
}
