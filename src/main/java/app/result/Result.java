package app.result;

import app.file.FileInfo;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds the decoded text, raw bytes, points and file info, plus a metadata map that putMetadata
 * creates lazily or that putAllMetadata adopts.
 */
public final class Result {
    public final byte[] bytes;
    public final FileInfo fileInfo;
    public Map metadata;
    public ResultPoint[] points;
    public final String text;

    public Result(String text, byte[] rawBytes, ResultPoint[] resultPoints, FileInfo fileInfo2) {
        this(text, rawBytes, resultPoints, fileInfo2, 0);
    }

    /**
     * The format argument is accepted but not stored, and metadata starts null.
     */
    public Result(String text, byte[] rawBytes, ResultPoint[] resultPoints, FileInfo fileInfo2, int format) {
        this.text = text;
        this.bytes = rawBytes;
        this.points = resultPoints;
        this.fileInfo = fileInfo2;
        this.metadata = null;
    }

    public final void putMetadata(ResultMetadataType type, Object value) {
        if (this.metadata == null) {
            this.metadata = new EnumMap(ResultMetadataType.class);
        }
        this.metadata.put(type, value);
    }

    /**
     * When no map exists yet, the given map itself is adopted rather than copied, so later puts
     * also change the caller's map; a null argument is ignored.
     */
    public final void putAllMetadata(Map metadata2) {
        if (metadata2 != null) {
            if (this.metadata == null) {
                this.metadata = metadata2;
            } else {
                this.metadata.putAll(metadata2);
            }
        }
    }

    public final String toString() {
        return this.text;
    }
}
