/*
 * Mutable settings record whose hash mixes only title, subtitle, scale, gravity, padding, radius
 * and flags; the other fields do not affect it.
 */
package app.model;

import android.graphics.PointF;

import state.StateMapper;

public final class ConfigModel {
    public String title;
    public String subtitle;
    public boolean enabled;
    public PointF startPoint;
    public PointF endPoint;
    public float weight;
    public int order;
    public float scale;
    public float radius;
    public float alpha;
    public int gravity;
    public int padding;
    public int flags;

    @Override
    public int hashCode() {
        // title and subtitle must be non-null; scale is added in float arithmetic and then
        // truncated, and gravity goes through StateMapper.map before mixing.
        int result = title.hashCode();
        result = 31 * result + subtitle.hashCode();
        result = (int) (31 * result + scale);
        result = 31 * result + StateMapper.map(gravity);
        result = 31 * result + padding;
        long radiusBits = Float.floatToRawIntBits(radius);
        result = 31 * result + (int) (radiusBits ^ (radiusBits >>> 32));
        result = 31 * result + flags;
        return result;
    }
}
