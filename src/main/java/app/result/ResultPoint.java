/*
 * A point with final float coordinates and equality on exact coordinate values; distance passes
 * both points' x and y to ActionNames.distance.
 */
package app.result;

import helpers.ActionNames;

public class ResultPoint {
    public final float x;
    public final float y;

    public ResultPoint(float x2, float y2) {
        this.x = x2;
        this.y = y2;
    }

    public static float distance(ResultPoint a, ResultPoint b) {
        return ActionNames.distance(a.x, a.y, b.x, b.y);
    }

    public final boolean equals(Object other) {
        if (other instanceof ResultPoint) {
            ResultPoint otherPoint = (ResultPoint) other;
            if (this.x == otherPoint.x && this.y == otherPoint.y) {
                return true;
            }
        }
        return false;
    }

    /**
     * The bit pattern of x times 31, plus that of y; for example, (0,0) hashes to 0.
     */
    public final int hashCode() {
        return Float.floatToIntBits(this.y) + (Float.floatToIntBits(this.x) * 31);
    }

    public final String toString() {
        return "(" + this.x + ',' + this.y + ')';
    }
}
