/*
 * Holds an immutable pixel width and height; toString prints them as WIDTHxHEIGHT, for example
 * 1280x720.
 */
package video;

/**
 * A video frame size in pixels.
 */
public final class VideoSize {
    public final int width;
    public final int height;

    public VideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
