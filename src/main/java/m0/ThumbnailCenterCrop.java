package m0;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * The thumbnail of the control screen: the media's frame cropped to fill the view.
 */
public final class ThumbnailCenterCrop extends BitmapTransformation {
    private static final byte[] ID = "m0.v_2".getBytes(CHARSET);

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ThumbnailCenterCrop;
    }

    @Override
    public int hashCode() {
        return ThumbnailCenterCrop.class.getName().hashCode();
    }
}
