/*
 * Handles an ExportResource control action. It checks that the source URI names a file item of
 * this content directory, served from one of the device's own addresses. It then adds a new
 * transfer ID to the comma-separated transfer list and returns at once, while a background thread
 * does the copy. The thread fetches the source with an HTTP GET and, on status 200, streams the
 * body to the destination URI as a raw POST over a socket. Progress is reported through
 * GetTransferProgressResponse state variables. The thread's finally block removes the transfer ID
 * and shuts down the HTTP client whatever the outcome.
 */
package com.dortenia.mediacenter.core.dlna.service.contentdirectory.action;

import com.dortenia.mediacenter.common.util.CSVUtils;
import com.dortenia.mediacenter.core.dlna.protocols.request.contentdirectory.ExportResourceRequest;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.ExportResourceResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.GetTransferProgressResponse;
import com.dortenia.mediacenter.core.dlna.service.IServiceControl;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.ContentDirectory;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ContentNode;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.item.file.FileItemNode;
import com.dortenia.mediacenter.core.http.HTTP;
import com.dortenia.mediacenter.core.http.HTTPRequest;
import com.dortenia.mediacenter.core.http.HTTPResponse;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;
import com.dortenia.mediacenter.core.util.HttpUtil;
import com.dortenia.mediacenter.core.util.ThreadCore;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class ExportResourceAction extends ExportResourceRequest
{
    /**
     * 构造函数
     * 
     * @param action Action
     */
    public ExportResourceAction(Action action)
    {
        super(action);
    }

    /*
     * (non-Javadoc)
     * @see com.dortenia.mediacenter.core.dlna.protocols.request.contentdirectory.ExportResourceRequest
     * #actionControlReceived(com.dortenia.mediacenter.core.upnp.control.ActionRequest,
     * com.dortenia.mediacenter.core.dlna.service.IServiceControl)
     */
    @Override
    public boolean actionControlReceived(ActionRequest actionReq, IServiceControl serviceCtrl)
    {
        ContentDirectory contentDirectory = (ContentDirectory) serviceCtrl;

        // Read once here and captured by the worker thread, which uses the same value to add and
        // later remove its entry in the transfer list.
        int transferID = contentDirectory.getTransferID();

        ExportResourceResponse resResponse = new ExportResourceResponse(this);

        String strSourceUri = getSourceURI();

        // The node is looked up by the id query parameter of the source URI; for example, a source
        // ending in ?id=42 looks up node 42.
        ContentNode node = contentDirectory.findContentNodeByID(HttpUtil.getParameterList(strSourceUri).getValue("id"));

        // Only file items can be exported; unknown IDs and non-file nodes both give the
        // no-such-source error.
        if (null == node || !(node instanceof FileItemNode))
        {
            return resResponse.returnNoSuchSourceResource();
        }

        // The source is this device's own content: its host must be one of this device's addresses.
        try
        {
            // getByInetAddress returns null when no local interface has the resolved host address;
            // a host that cannot be resolved falls into the catch below with the same error.
            if (null == NetworkInterface.getByInetAddress(InetAddress.getByName(HTTP.getHost(strSourceUri))))
            {
                return resResponse.returnNoSuchSourceResource();
            }
        }
        catch (Exception ex)
        {
            return resResponse.returnNoSuchSourceResource();
        }

        String strDestinationURI = getDestinationURI();

        // Destinations starting with this prefix are refused with the no-such-destination error; a
        // null destination passes this check.
        if (null != strDestinationURI && strDestinationURI.startsWith("http://1.1.1.1"))
        {
            return resResponse.returnNoSuchDestinationResource();
        }

        resResponse.setTransferID(transferID);

        resResponse.setTransferIDStateVarFromArgument();

        String strTransferIDs = resResponse.getTransferIDs();

        // Adds the new ID to the comma-separated list; the deleteIntCSV call in the thread's
        // finally block takes it out again.
        strTransferIDs = CSVUtils.appendIntCSV(strTransferIDs, transferID, ",");

        resResponse.setTransferIDs(strTransferIDs);

        final GetTransferProgressResponse transferRes = new GetTransferProgressResponse(this);

        // Progress starts at zero length and zero total; the real total is set when the upload
        // begins in ExportResourceHTTPRequest.post.
        transferRes.setTransferLengthStateVar(0);

        transferRes.setTransferTotalStateVar(0);

        transferRes.setTransferStatusStateVar("IN_PROGRESS");

        // The copy runs on its own thread so the action returns true immediately; failures after
        // this point show only in the transfer status, not in the action's result.
        ThreadCore thread = new ThreadCore()
        {

            @Override
            public void run()
            {
                HttpClient httpClient = HttpUtil.getDefaultHttpClient();

                HttpGet httpGet = null;

                try
                {
                    httpGet = new HttpGet(getSourceURI());

                    HttpResponse response = httpClient.execute(httpGet);

                    // Only a 200 response is uploaded; a 404 gives the no-such-source result and
                    // ERROR status, while any other code leaves the status as it was.
                    if (response.getStatusLine().getStatusCode() == 200)
                    {
                        // The declared entity length becomes the upload's content length and
                        // bounds the send loop in post.
                        long lContentLength = response.getEntity().getContentLength();

                        InputStream inputStream = response.getEntity().getContent();

                        ExportResourceHTTPRequest httpRequest = new ExportResourceHTTPRequest();

                        httpRequest.setContentLength(lContentLength);

                        httpRequest.setContentInputStream(inputStream);

                        // 上传文件到目标URI
                        httpRequest.post(getDestinationURI());
                    }
                    else if (response.getStatusLine().getStatusCode() == 404)
                    {
                        resResponse.returnNoSuchSourceResource();

                        transferRes.setTransferStatusStateVar("ERROR");
                    }

                    // The system update ID is copied in after every GET that did not throw,
                    // whatever its status code.
                    resResponse.setSystemUpdateID(contentDirectory.getSystemUpdateID());
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();

                    transferRes.setTransferStatusStateVar("ERROR");
                }
                finally
                {
                    // The transfer leaves the list however it ended.
                    String strTransferIDs = resResponse.getTransferIDs();

                    strTransferIDs = CSVUtils.deleteIntCSV(strTransferIDs, transferID, ",");

                    resResponse.setTransferIDs(strTransferIDs);

                    // Aborting the GET releases its connection even when the body was not fully
                    // read, before the connection manager is shut down.
                    if (null != httpGet)
                    {
                        httpGet.abort();
                    }

                    httpClient.getConnectionManager().shutdown();
                }
            }
        };

        thread.start();

        return true;
    }

    /**
     * Exposes HTTPResponse.set so post can attach the socket's input stream as the response body.
     */
    private class ExportResourceHTTPResponse extends HTTPResponse
    {
        /**
         * 构造函数
         */
        public ExportResourceHTTPResponse()
        {
            super();
        }

        /**
         * 设置响应内容输入流
         * 
         * @param content 响应内容输入流
         * @param isHeadRequest 是否为HEAD请求
         * @return 是否执行成功
         */
        public boolean setContentInputStream(InputStream content, boolean isHeadRequest)
        {
            return set(content, isHeadRequest);
        }
    }

    private class ExportResourceHTTPRequest extends HTTPRequest
    {
        /**
         * Kept between calls: with keep-alive the socket stays open and the next post reuses it;
         * otherwise the finally block in post closes it and sets it back to null.
         */
        private Socket postSocket = null;

        /**
         * 构造函数
         */
        public ExportResourceHTTPRequest()
        {
            super();

            // Fixed to POST so the header written in post carries this method.
            setMethod("POST");
        }

        public HTTPResponse post(String strURI)
        {
            // Uploads without keep-alive, so the socket is closed after this one request.
            return post(strURI, false);
        }

        @Override
        public HTTPResponse post(String host, int port, boolean isKeepAlive)
        {
            ExportResourceHTTPResponse httpResponse = new ExportResourceHTTPResponse();

            // A new progress object is made on each call from the enclosing action; the STOPPED
            // checks below read its status.
            final GetTransferProgressResponse transferRes = new GetTransferProgressResponse(ExportResourceAction.this);

            setHost(host + ":" + port);

            setConnection(isKeepAlive ? "Keep-Alive" : "close");

            boolean isHead = false;

            if (isHeadRequest())
            {
                isHead = true;
            }

            InputStream in = null;

            try
            {
                if (postSocket == null)
                {
                    postSocket = new Socket();
                    // Connects with a 31000 ms timeout; a failure goes to the catch, which sets
                    // status code 500 and ERROR.
                    postSocket.connect(new InetSocketAddress(host, port), 31000);
                }

                if ("STOPPED".equals(transferRes.getTransferStatusStateVar()))
                {
                    return httpResponse;
                }

                OutputStream out = postSocket.getOutputStream();

                // After the header, an empty line closes the header block, and the raw body
                // follows with no chunked encoding.
                out.write(getHeader().getBytes());
                out.write("\r\n".getBytes());

                long fileSize = getContentLength();

                in = getContentInputStream();

                transferRes.setTransferLengthStateVar(0);

                transferRes.setTransferTotalStateVar(fileSize);

                int recvSize = 0;
                int dataSize = HTTP.getChunkSize();

                byte[] buffer = new byte[dataSize];

                long readSize = 0;
                long remainingSize = fileSize;

                // Each read asks for at most one chunk and never more than what is left; for
                // example, a chunk size of 8192 and 10000 bytes give reads of 8192 and then 1808.
                recvSize = in.read(buffer, 0, (int) ((dataSize < remainingSize) ? dataSize : remainingSize));

                // The loop ends at end of stream, once the declared length is sent, or on STOPPED;
                // a short read only lowers remainingSize, and the next read asks for the rest.
                while (recvSize > 0 && 0 < remainingSize)
                {
                    out.write(buffer, 0, recvSize);

                    readSize += recvSize;

                    transferRes.setTransferLengthStateVar(readSize);

                    remainingSize -= recvSize;

                    // recvSize is reused here as the size of the next read, not as a count of
                    // bytes received.
                    recvSize = (int) ((dataSize < remainingSize) ? dataSize : remainingSize);

                    if ("STOPPED".equals(transferRes.getTransferStatusStateVar()))
                    {
                        break;
                    }

                    recvSize = in.read(buffer, 0, recvSize);
                }

                out.flush();

                // 获取响应消息体输入流
                in = postSocket.getInputStream();

                // 设置响应消息体输入流
                httpResponse.setContentInputStream(in, isHead);

                // COMPLETED is set once the body is flushed and the response stream attached; the
                // server's reply is not read or checked here.
                transferRes.setTransferStatusStateVar("COMPLETED");
            }
            catch (Exception e)
            {
                httpResponse.setStatusCode(500);

                transferRes.setTransferStatusStateVar("ERROR");
            }
            finally
            {
                // With keep-alive the socket and stream stay open for reuse; otherwise both are
                // closed and the field is cleared, so the next post opens a new connection.
                if (!isKeepAlive)
                {
                    if (null != in)
                    {
                        try
                        {
                            in.close();
                        }
                        catch (Exception ex)
                        {

                        }
                    }

                    try
                    {
                        postSocket.close();
                    }
                    catch (Exception ex)
                    {

                    }

                    postSocket = null;
                }
            }

            return httpResponse;
        }

        public HTTPResponse post(String strURI, boolean isKeepAlive)
        {
            // Host and port are taken from the URI, and setURI stores the URI for the request
            // before the socket post runs.
            String host = HTTP.getHost(strURI);

            int port = HTTP.getPort(strURI);

            setURI(strURI, true);

            return post(host, port, isKeepAlive);
        }
    }
}
