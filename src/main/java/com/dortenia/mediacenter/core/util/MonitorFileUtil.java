/*
 * Copies a byte stream into a file, optionally decoding HTTP chunked transfer encoding, and
 * reports progress to an optional Listener. A copy runs in order: create parent folders and the
 * target file, hand the listener a StopCommand through onStart, write each block and report it
 * through onUpdate, then always report the result through onStop from the finally block. The
 * StopCommand sets a volatile flag that the copy loop checks between reads. The file also holds
 * small helpers that empty folders, build unique file names, read suffixes, load text from
 * streams, resources or files, and write UTF-8 text.
 */
package com.dortenia.mediacenter.core.util;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.core.http.HTTP;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class MonitorFileUtil {
    /**
     * 512 KiB (524,288 bytes): the largest read per loop step in copy and the read buffer of load.
     */
    private static final int BUFFER_SIZE = 512 * 1024;
    private static final Log logger = LogFactory.getLog(MonitorFileUtil.class);

    /**
     * A missing or unreadable source makes the FileInputStream constructor throw, so false is
     * returned before the target is touched.
     */
    public static boolean copy(File sourceFile, File destFile) {

        try {
            return MonitorFileUtil.copy(new FileInputStream(sourceFile),
                                        destFile);

        } catch (FileNotFoundException fe) {
            return false;
        }
    }

    /**
     * A totalLen of zero or less means the length is unknown and the stream is read to its end.
     * When isLeftInOpen is true the caller keeps ownership of inputStream. Returns true only when
     * every expected byte was written and no stop was requested.
     */
    public static boolean copy(InputStream inputStream, long totalLen, File destFile,
            Listener listener, boolean isLeftInOpen) {
        if (inputStream == null) {
            return false;
        }

        FileOutputStream fos = null;

        long copiedLen = 0;
        // Recorded before writing so the StopCommand knows whether the file was new and may be
        // deleted on a stop.
        boolean isExist = false;
        boolean isFinish = true;
        StopCommandImpl cmd = null;
        try {
            if (!destFile.getParentFile().exists()) {
                destFile.getParentFile().mkdirs();
            }
            if (!destFile.exists()) {
                destFile.createNewFile();
            } else {
                isExist = true;
            }

            if (listener != null) {
                cmd = new StopCommandImpl(inputStream, destFile, isExist);
                // onStart may be skipped if folder or file creation throws, but onStop in finally
                // still runs.
                listener.onStart(cmd, isExist, totalLen);
            }

            // Opening without append truncates a file that already existed, so old content is
            // always replaced.
            fos = new FileOutputStream(destFile);
            byte[] data = new byte[BUFFER_SIZE];
            long maxReadLen = BUFFER_SIZE;
            // A known length smaller than the buffer limits the first read, so no bytes past
            // totalLen are taken from a stream that may still be in use.
            if (totalLen > 0 && BUFFER_SIZE >= totalLen) {
                maxReadLen = totalLen;
            }
            int i = 0;
            i = inputStream.read(data, 0, (int) maxReadLen);
            // A read that returns 0 or -1 ends the loop, as does reaching totalLen.
            while (i > 0 && (totalLen <= 0 || (copiedLen < totalLen))) {
                fos.write(data, 0, i);
                copiedLen += i;
                if (listener != null) {
                    listener.onUpdate(copiedLen, totalLen);
                }

                // The next read is capped at what remains. Example: totalLen 1,000,000 reads
                // 524,288 first, then 475,712, then the remainder is 0 and the loop breaks.
                maxReadLen = 0;
                if (totalLen > 0) {
                    maxReadLen = totalLen - copiedLen;
                    if (BUFFER_SIZE < maxReadLen) {
                        maxReadLen = BUFFER_SIZE;
                    }
                } else {
                    maxReadLen = BUFFER_SIZE;
                }
                if (maxReadLen <= 0) {
                    break;
                }
                // The flag is set by StopCommand.execute, possibly from another thread; the check
                // runs only between reads.
                if (cmd != null && cmd.isExecute) {
                    // streams are closed and the stop is reported in finally
                    isFinish = false;
                    return false;
                }
                i = inputStream.read(data, 0, (int) maxReadLen);
            }
            // With a known length, a stream that ends early leaves the partial file in place and
            // returns false.
            if (totalLen >= 0) {
                if (copiedLen < totalLen) {
                    isFinish = false;
                }
            }
            fos.flush();
        } catch (Exception ioe) {
            logger.error("File Copy error. ", ioe);
            // On any failure the target is deleted, even one that existed before this copy.
            destFile.delete();
            isFinish = false;
            return false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (!isLeftInOpen) {
                    inputStream.close();
                }
            } catch (Exception ce) {
                logger.error("File Copy Close stream error. ", ce);
            }
            if (listener != null) {
                listener.onStop(copiedLen, isFinish);
            }
        }

        return isFinish;
    }

    /**
     * Unknown length, no listener, and the input stream is closed afterwards.
     */
    public static boolean copy(InputStream inputStream, File destFile) {
        return copy(inputStream, -1, destFile, null, false);
    }

    public static boolean copy(InputStream inputStream, String destFilePath) {
        return copy(inputStream, new File(destFilePath));
    }

    public static boolean copy(String sourceFilePath, String destFilePath) {
        return copy(new File(sourceFilePath), new File(destFilePath));
    }

    /**
     * With isChunkEncoding false this is exactly copy. Otherwise the stream is parsed as a hex
     * length line, that many data bytes, a CRLF, and so on until a length of 0.
     */
    public static boolean copyWithChunk(InputStream inputStream, long totalLen, File destFile,
            Listener listener, boolean isChunkEncoding, boolean isLeftInOpen) {
        if (!isChunkEncoding) {
            return copy(inputStream, totalLen, destFile, listener, isLeftInOpen);
        }
        if (inputStream == null) {
            return false;
        }

        FileOutputStream fos = null;

        long copiedLen = 0;
        boolean isExist = false;
        boolean isFinish = true;
        StopCommandImpl cmd = null;
        try {
            if (!destFile.getParentFile().exists()) {
                destFile.getParentFile().mkdirs();
            }
            if (!destFile.exists()) {
                destFile.createNewFile();
            } else {
                isExist = true;
            }

            if (listener != null) {
                cmd = new StopCommandImpl(inputStream, destFile, isExist);
                listener.onStart(cmd, isExist, totalLen);
            }

            fos = new FileOutputStream(destFile);
            // Wrapping lets readLine take single bytes cheaply while keeping the stream position
            // right after each line.
            BufferedInputStream bis = new BufferedInputStream(inputStream);

            // each chunk starts with its length as a hex line
            String metaStr = readLine(bis);
            long metaLen = 0;
            try {
                if (metaStr != null) {
                    // The length line is hexadecimal: "1a3f" gives 6,719 bytes. Text that is not
                    // pure hex, such as an empty line at end of stream, ends the copy as
                    // unfinished.
                    metaLen = Long.parseLong(metaStr.trim(), 16);
                }
            } catch (Exception e) {
                logger.error("File ChunkCopy Get length error. ", e);
                isFinish = false;
                metaLen = 0;
            }

            while (metaLen > 0) {
                long chunkSize = HTTP.getChunkSize();
                int i = 0;
                long currLen = 0;
                // The buffer is sized to the smaller of this chunk's length and
                // HTTP.getChunkSize(), so a short chunk needs only a small array.
                byte[] data = new byte[(int) (metaLen > chunkSize ? chunkSize : metaLen)];
                while (currLen < metaLen) {
                    long maxReadLen = 0;
                    maxReadLen = metaLen - currLen;
                    if (chunkSize < maxReadLen) {
                        maxReadLen = chunkSize;
                    }
                    if (maxReadLen <= 0) {
                        break;
                    }
                    if (cmd != null && cmd.isExecute) {
                        isFinish = false;
                        return false;
                    }
                    try {
                        i = bis.read(data, 0, (int) maxReadLen);
                        // End of stream inside a chunk leaves the inner loop; the following length
                        // line then reads as empty, fails to parse and marks the copy unfinished.
                        if (i < 0) {
                            break;
                        }
                        fos.write(data, 0, i);
                        currLen += i;
                        copiedLen += i;
                        if (listener != null) {
                            // Without a given total, the first chunk's length is used as the total
                            // reported to the listener and is kept for later chunks.
                            if (totalLen <= 0) {
                                totalLen = metaLen;
                            }
                            listener.onUpdate(copiedLen, totalLen);
                        }
                    } catch (Exception e) {
                        logger.error("File ChunkCopy error. ", e);
                        isFinish = false;
                        return false;
                    }
                }

                if (cmd != null && cmd.isExecute) {
                    isFinish = false;
                    return false;
                }

                // skip the CRLF that ends the chunk data
                long skipLen = 0;
                // skip may skip fewer bytes than asked, so it repeats until both CR and LF are
                // consumed or nothing more can be skipped.
                do {
                    long n = bis.skip(2 - skipLen);
                    // skip() returns 0 at the end of the stream.
                    if (n <= 0) {
                        break;
                    } else {
                        skipLen += n;
                    }
                } while (skipLen < 2);

                String metaStr2 = null;
                try {
                    metaStr2 = readLine(bis);
                    metaLen = 0;
                    if (metaStr2 != null) {
                        metaLen = Long.parseLong(metaStr2.trim(), 16);
                    }

                } catch (Exception e) {
                    logger.error("File ChunkCopy next chunk error. ", e);
                    isFinish = false;
                    metaLen = 0;
                }
            }
            fos.flush();

        } catch (Exception ioe) {
            logger.error("File ChunkCopy chunk error. ", ioe);
            isFinish = false;
            return false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (!isLeftInOpen) {
                    inputStream.close();
                }
            } catch (IOException ce) {
                logger.error("File ChunkCopy close stream error. ", ce);
            }
            if (listener != null) {
                listener.onStop(copiedLen, isFinish);
            }
        }

        return isFinish;
    }

    /**
     * Removes the folder only when it has no entries left.
     */
    private static void deleteDir(File dir) {
        if (dir.listFiles().length == 0) { // 为空时才删除
            dir.getAbsoluteFile().delete();
        }
    }

    /**
     * 递归删除文件夹里的所有内容
     */
    public static boolean deleteFile(File dir) {
        // Empties the folder but keeps the folder itself. Returns true once the loop ends, even if
        // single deletes failed; a folder whose contents could not all be removed stays in place.
        if (!dir.exists())
            return false;
        try {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {

                System.out.println(files[i].getName());

                // Non-empty subfolders are emptied first so deleteDir can then remove them.
                if (files[i].isDirectory()) {
                    if (files[i].listFiles().length != 0) {
                        deleteFile(files[i]); // 递归删除目录中的子目录
                    }
                    deleteDir(files[i]);
                } else {
                    files[i].delete();
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns a relative path: a six-digit year-and-month folder, a random UUID, and the source's
     * last extension with its dot, so "a.tar.gz" keeps ".gz" and a name without a dot gets none.
     */
    public static String generateFilename(String sourceFilename) {
        String date = new SimpleDateFormat("yyyyMM").format(new Date());
        int i = sourceFilename.lastIndexOf('.');
        String ext = "";
        if (i != -1) {
            ext = sourceFilename.substring(i);
        }
        return date + "/" + UUID.randomUUID() + ext;
    }

    /**
     * Returns the text after the last dot without the dot: "a.tar.gz" gives "gz", "name." gives
     * "", no dot gives "", null gives null.
     */
    public static final String getSuffix(String fileName) {
        if (fileName == null) {
            return null;
        }
        int point = fileName.lastIndexOf(".");
        if (point < 0) {
            return "";
        }
        return fileName.substring(point + 1, fileName.length());
    }

    /**
     * Matches any name ending in "xml" in any case, with or without a dot before it.
     */
    public static final boolean isXMLFileName(String fileName) {
        if (!StringUtil.hasData(fileName)) {
            return false;
        }
        String lowerCaseFileName = fileName.toLowerCase();
        return lowerCaseFileName.endsWith("xml");
    }

    /**
     * Reads until read returns 0 or -1, closes the stream and decodes the bytes with the platform
     * default charset. A null or failing stream gives null.
     */
    public static final String load(InputStream is) {
        byte[] buffer = new byte[BUFFER_SIZE];

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int i = 0;
            while ((i = is.read(buffer)) > 0) {
                out.write(buffer, 0, i);
            }
            is.close();
            return out.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The leading slash looks the name up from the classpath root; a resource that is not found
     * gives a null stream, so the result is null.
     */
    public static final String load(String fileName) {
        InputStream is = null;
        try {
            is = FileUtil.class.getResourceAsStream("/" + fileName);
            return load(is);
        } catch (Exception e) {
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Decodes the file as UTF-8 and ends every line, the last included, with CRLF. On a read error
     * it returns whatever was gathered, so a missing file gives an empty string.
     */
    public static String readFile(String filePath) {
        StringBuffer buffer = new StringBuffer();
        try {
            File file = new File(filePath);
            InputStream is;
            try {
                is = new FileInputStream(file);
                InputStreamReader isr = new InputStreamReader(is, "UTF-8");
                BufferedReader br = new BufferedReader(isr);
                String line = null;
                while ((line = br.readLine()) != null) {
                    buffer.append(line);
                    buffer.append("\r\n");
                }
                br.close();
                isr.close();
                is.close();
            } catch (IOException e) {
            }

        } catch (Exception e) {
        }
        return buffer.toString();
    }

    /**
     * Reads one byte at a time so no byte after the LF is consumed, leaving chunk data for the
     * caller. CR bytes are dropped. At end of stream it returns the bytes gathered so far, so it
     * never returns null. Decoding uses the platform default charset.
     */
    private static String readLine(BufferedInputStream bis) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int c = 0;
        byte[] data = new byte[1];
        try {
            while ((c = bis.read(data)) > 0) {
                if (data[0] == '\n') {
                    break;
                } else {
                    if (data[0] == '\r') {
                        continue;
                    }
                    bos.write(data[0]);
                }
            }
        } catch (Exception e) {
            logger.error("File Copy Read line error. ", e);
        }

        return bos.toString();
    }

    /**
     * Replaces any existing file with the UTF-8 text; closing the writer flushes it. False only if
     * opening or writing throws; close errors are ignored.
     */
    public static boolean writeFile(String filePath, String content) {
        OutputStreamWriter outWriter = null;
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(new File(filePath));
            outWriter = new OutputStreamWriter(outStream, "UTF-8");
            outWriter.write(content);

        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (outWriter != null)
                    outWriter.close();
                if (outStream != null)
                    outStream.close();
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * Handed to the listener in onStart so it can cancel a running copy.
     */
    public static interface StopCommand {
        public void execute();
    }

    /**
     * onUpdate gets the cumulative byte count; totalLen may be zero or less when unknown. onStop
     * is called once whenever a listener is given, with isFinish false after a stop, an error or a
     * short stream.
     */
    public static interface Listener {
        public void onStart(StopCommand cmd, boolean isExist, long totalLen);

        public void onUpdate(long downLen, long totalLen);

        public void onStop(long downLen, boolean isFinish);
    }

    private static class StopCommandImpl implements StopCommand {

        /**
         * Volatile so a stop set on another thread is seen by the copy loop.
         */
        volatile boolean isExecute = false;
        boolean isExist = false;
        InputStream srcIn = null;
        File destFile;

        public StopCommandImpl(InputStream srcIn, File destFile, boolean isExist) {
            this.srcIn = srcIn;
            this.destFile = destFile;
            this.isExist = isExist;
        }

        @Override
        public void execute() {
            // The flag is set before the stream is closed, so the loop can still see the stop
            // after the next read returns.
            this.isExecute = true;
            // A file that existed before the copy is not deleted here.
            if (!isExist) {
                destFile.delete();
            }
            try {
                if (srcIn != null)
                    srcIn.close();
            } catch (IOException e) {

            }
        }
    }
}
