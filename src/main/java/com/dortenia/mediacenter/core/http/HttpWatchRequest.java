/*
 * Sends an HTTP request whose body is streamed from a content stream over a fresh socket, and
 * reports progress to an optional listener that can cancel the upload. post writes the header and
 * can first wait for a 100 Continue reply. It then copies the body to the socket in buffer-sized
 * pieces, adding chunk framing when the request is chunked, and finally reads the server's reply
 * into an HTTPWatchResponse. When a listener is set it gets onStart with a stop command, onUpdate
 * after each piece, and one onStop at the end. The socket lives in a field only for the length of
 * one call: both exit paths close it and set it back to null.
 */
package com.dortenia.mediacenter.core.http;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class HttpWatchRequest extends HTTPRequest
{
    private Log logger = LogFactory.getLog(getClass());

    /**
     * When null, post makes no progress calls and creates no stop command.
     */
    private IWatchListener watchListener;

    /**
     * Opened lazily by post when null, and closed and reset to null before each post returns.
     */
    private Socket postSocket = null;

    /**
     * Closes quietly: a null stream is ignored and a close failure is swallowed, so cleanup in
     * finally blocks cannot throw.
     */
    private void closeInputStream(InputStream in)
    {
        if (in != null)
        {
            try
            {
                in.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    private void closeOutputStream(OutputStream out)
    {
        if (out != null)
        {
            try
            {
                out.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    public HTTPResponse post(String url)
    {
        return post(url, false);
    }

    /**
     * Returns a response whose status is 500 after any failure, a refused continue, or a stop;
     * otherwise it is 200 and the server's reply is then read into it. isKeepAlive does not change
     * the request, because Connection is always set to close.
     */
    @Override
    public HTTPResponse post(String host, int port, boolean isKeepAlive)
    {
        OutputStream ostream = null;
        InputStream istream = null;
        long lenBody = 0;
        HTTPWatchResponse httpRes = new HTTPWatchResponse();
        setHost(host, port);
        // The socket is closed after every reply, so the server is told not to keep the connection
        // open.
        setConnection("close");

        boolean isHead = isHeadRequest();
        try
        {
            if (postSocket == null)
            {
                postSocket = new Socket();
                // Both the connect timeout and the read timeout are 31000 ms.
                postSocket.connect(new InetSocketAddress(host, port), 31000);
                postSocket.setSoTimeout(31000);
            }

            ostream = postSocket.getOutputStream();

            ostream.write(getHeader().getBytes());
            // The extra CRLF gives the empty line that ends the header section.
            ostream.write("\r\n".getBytes());

            if (is100Continue())
            {
                // The header is flushed so the server can answer before any body bytes are sent.
                ostream.flush();
                InputStream in = postSocket.getInputStream();
                // 设置Socket超时时间为3秒
                postSocket.setSoTimeout(3000);

                // 如果超时抛异常，这里捕捉
                httpRes.readHeader(in);

                // 恢复默认的超时时间
                postSocket.setSoTimeout(31000);

                // 服务器未同意继续发送，清理工作在finally中完成
                if (httpRes.getStatusCode() > 100)
                {
                    // Any status above 100 is taken as a refusal and reported as 500. The return
                    // still passes through the finally block below.
                    httpRes.setStatusCode(500);
                    return httpRes;
                }
            }

            boolean chunked = isChunked();
            lenBody = getContentLength();
            istream = getContentInputStream();

            StopCommandImpl stopCommand = null;
            if (watchListener != null)
            {
                stopCommand = new StopCommandImpl(istream, ostream);
                watchListener.onStart(stopCommand, lenBody);
            }

            long sentSize = 0;
            int chunkSize = HTTP.getChunkSize();
            byte[] transBuf = new byte[chunkSize];
            // Each read asks for at most the bytes still owed. With lenBody 10000 and chunkSize
            // 4096 the reads ask for 4096, 4096 and then 1808 bytes. With lenBody 0 the read asks
            // for 0 bytes, gets 0, and the loop never runs.
            int readCount = istream.read(transBuf, 0, (lenBody >= chunkSize ? chunkSize
                    : (int) lenBody));

            boolean stopped = false;
            // Ends at end of stream (read returns -1) or once lenBody bytes have been sent.
            while (readCount > 0 && sentSize < lenBody)
            {
                if (chunked)
                {
                    // The chunk size is written in hex, so a 4096-byte piece is preceded by
                    // "1000".
                    ostream.write(Long.toHexString(readCount).getBytes());
                    ostream.write("\r\n".getBytes());
                }

                ostream.write(transBuf, 0, readCount);

                if (chunked)
                {
                    ostream.write("\r\n".getBytes());
                }

                sentSize += readCount;

                // Checked after the piece is written but before onUpdate, so a cancelled upload
                // gets no further progress call. Because execute also closes both streams, a
                // blocked read or write may throw instead and end in the catch block.
                if (stopCommand != null && stopCommand.isExecute)
                {
                    stopped = true;
                    break;
                }

                if (watchListener != null)
                {
                    watchListener.onUpdate(sentSize, lenBody);
                }

                readCount = istream.read(transBuf, 0,
                        (lenBody - sentSize >= chunkSize ? chunkSize
                                : (int) (lenBody - sentSize)));
            }

            if (stopped)
            {
                httpRes.setStatusCode(500);
            }
            else
            {
                // The last chunk is "0", CRLF, then the empty line that ends the body.
                if (chunked)
                {
                    ostream.write("0".getBytes());
                    ostream.write("\r\n".getBytes());
                    ostream.write("\r\n".getBytes());
                }

                ostream.flush();
                // Here 200 means only that the body was sent; reading the reply below can still
                // change it to 500.
                httpRes.setStatusCode(200);
            }
        }
        catch (Exception e)
        {
            // This also catches exceptions from the listener's onStart and onUpdate, and from
            // streams closed by the stop command.
            httpRes.setStatusCode(500);
            logger.error("Send Data Error. Reason: " + e.getMessage());
        }
        finally
        {
            // 发送失败时释放资源并直接返回
            if (!httpRes.isSuccessful())
            {
                // On failure, everything is released here and the method returns from inside
                // finally. The reply is then never read, and onStop(false) is the only onStop
                // call.
                closeOutputStream(ostream);
                closeInputStream(istream);

                try
                {
                    postSocket.close();
                }
                catch (Exception e2)
                {
                }

                postSocket = null;

                if (watchListener != null)
                {
                    watchListener.onStop(false);
                }

                return httpRes;
            }
        }

        try
        {
            // istream now refers to the socket's input, so the finally below closes that stream
            // rather than the content stream.
            istream = postSocket.getInputStream();
            // A reply that cannot be read is a failed transfer.
            if (!httpRes.setContentInputStream(istream, isHead))
            {
                httpRes.setStatusCode(500);
            }
        }
        catch (Exception e)
        {
            httpRes.setStatusCode(500);
            logger.error("Get Response Data Error. Reason: "
                    + e.getMessage());
        }
        finally
        {
            // After the reply step, cleanup runs on every path, and onStop reports whether the
            // response ended up successful.
            closeOutputStream(ostream);
            closeInputStream(istream);

            try
            {
                postSocket.close();
            }
            catch (Exception e2)
            {
            }

            postSocket = null;

            if (watchListener != null)
            {
                watchListener.onStop(httpRes.isSuccessful());
            }
        }

        return httpRes;
    }

    /**
     * Host and port are parsed from the URL, and the URI is set before the request is posted.
     */
    public HTTPResponse post(String url, boolean isKeepAlive)
    {
        String host = HTTP.getHost(url);
        int port = HTTP.getPort(url);
        setURI(url, true);
        return post(host, port, isKeepAlive);
    }

    public void setWatchListener(IWatchListener listener)
    {
        watchListener = listener;
    }

    /**
     * Every callback is invoked on the thread running post; length and totalSize are the request's
     * content length.
     */
    public static interface IWatchListener
    {
        void onStart(StopCommand stopCommand, long length);

        void onUpdate(long sentSize, long totalSize);

        void onStop(boolean isSuccess);
    }

    /**
     * Handed to onStart; calling execute cancels the upload in progress.
     */
    public static interface StopCommand
    {
        void execute();
    }

    private class HTTPWatchResponse extends HTTPResponse
    {
        /**
         * Reads one byte at a time, so nothing after the line break is taken from the socket. CR
         * bytes are dropped and LF ends the line. At end of stream or on an error it returns what
         * it has collected, possibly empty but never null, decoded with the platform default
         * charset.
         */
        private String readLine(InputStream inputStream)
        {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte[] buffer = new byte[1];
            try
            {
                while (inputStream.read(buffer) > 0)
                {
                    if (buffer[0] == '\n')
                        break;

                    if (buffer[0] != '\r')
                        bout.write(buffer[0]);
                }
            }
            catch (Exception e)
            {
            }
            return bout.toString();
        }

        /**
         * Returns false only when the first line is empty. It then reads header lines until an
         * empty line or end of stream, skips lines without a name, and returns true.
         */
        public boolean readHeader(InputStream in)
        {
            String line = readLine(in);
            if (line == null || line.length() <= 0)
                return false;
            else
                setFirstLine(line);
            
            while ((line = readLine(in)) != null)
            {
                if (line.length() > 0)
                {
                    HTTPHeader header = new HTTPHeader(line);
                    if (header.hasName())
                        setHeader(header);
                }
                else
                {
                    break;
                }
            }
            
            return true;
        }

        /**
         * The result of the parent's set decides whether post marks the reply as failed with 500.
         */
        public boolean setContentInputStream(InputStream in, boolean isHeadRequest)
        {
            return super.set(in, isHeadRequest);
        }
    }

    private class StopCommandImpl implements StopCommand
    {
        /**
         * Volatile so that the post loop sees a stop set from another thread.
         */
        volatile boolean isExecute = false;

        InputStream srcIn;

        OutputStream destOs;

        public StopCommandImpl(InputStream in, OutputStream out)
        {
            srcIn = in;
            destOs = out;
        }

        @Override
        public void execute()
        {
            // The flag is set before the streams are closed, so a loop that is still running stops
            // at its next check.
            isExecute = true;

            try
            {
                if (destOs != null)
                {
                    destOs.close();
                }
            }
            catch (IOException e)
            {
            }

            try
            {
                if (srcIn != null)
                {
                    srcIn.close();
                }
            }
            catch (IOException e)
            {
            }
        }
    }
}
