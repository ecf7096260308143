package floating;

/**
 * Distances from the screen edges and the area the floating view may use, in pixels once placed.
 */
public final class Margins {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int maxWidth;
    public int maxHeight;
}
