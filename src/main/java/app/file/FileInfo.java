/*
 * Serializable record of a file path and size; toString always prints fileType=0.
 */
package app.file;

import java.io.Serializable;

public final class FileInfo implements Serializable {
    public String filePath;
    public long size;

    public final String toString() {
        return "FileInfo{filePath='" + filePath + "', fileType=" + 0 + ", size=" + size + '}';
    }
}
