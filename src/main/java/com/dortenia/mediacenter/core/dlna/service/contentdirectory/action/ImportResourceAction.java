/*
 * Handles an ImportResource control action. It resolves the destination URI's id parameter to a
 * file item, adds a transfer ID to the comma-separated list, and returns while a background thread
 * downloads the source URI. On a 200 response, MonitorFileUtil.copy writes the body into the
 * upload save folder under the destination node's title. When the copy succeeds, the node is
 * pointed at the new file. The class is also the copy's listener: onStart, onUpdate and onStop
 * feed the shared progress object, and onUpdate runs the stop command once the status reads
 * STOPPED.
 */
package com.dortenia.mediacenter.core.dlna.service.contentdirectory.action;

import com.dortenia.mediacenter.common.util.CSVUtils;
import com.dortenia.mediacenter.core.dlna.protocols.request.contentdirectory.ImportResourceRequest;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.GetTransferProgressResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.ImportResourceResponse;
import com.dortenia.mediacenter.core.dlna.service.IServiceControl;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.ContentDirectory;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ContentNode;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.item.file.FileItemNode;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;
import com.dortenia.mediacenter.core.util.HttpUtil;
import com.dortenia.mediacenter.core.util.MonitorFileUtil;
import com.dortenia.mediacenter.core.util.ThreadCore;

import java.io.File;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class ImportResourceAction extends ImportResourceRequest implements MonitorFileUtil.Listener
{
    /**
     * Created in actionControlReceived before the thread starts; isCancel and the listener
     * callbacks read it, so they need that call to have run first.
     */
    private GetTransferProgressResponse transferRes;

    /**
     * Stop handle saved in onStart and executed from onUpdate when a cancel is seen.
     */
    private MonitorFileUtil.StopCommand command;

    /**
     * Kept in a field because the worker thread reads its title and sets its file after the copy.
     */
    private ContentNode destNode;

    /**
     * 构造函数
     * 
     * @param action Action
     */
    public ImportResourceAction(Action action)
    {
        super(action);
    }

    /*
     * (non-Javadoc)
     * @see com.dortenia.mediacenter.core.dlna.protocols.request.contentdirectory.ImportResourceRequest
     * #actionControlReceived(com.dortenia.mediacenter.core.upnp.control.ActionRequest,
     * com.dortenia.mediacenter.core.dlna.service.IServiceControl)
     */
    @Override
    public boolean actionControlReceived(ActionRequest actionReq, IServiceControl serviceCtrl)
    {
        final ContentDirectory contentDirectory = (ContentDirectory) serviceCtrl;

        int transferID = contentDirectory.getTransferID();

        final ImportResourceResponse resResponse = new ImportResourceResponse(this);

        String strDestinationUri = getDestinationURI();

        // Looked up by the id query parameter of the destination URI; only a file item is
        // accepted.
        destNode = contentDirectory.findContentNodeByID(HttpUtil.getParameterList(strDestinationUri).getValue("id"));

        if (null == destNode || !(destNode instanceof FileItemNode))
        {
            return resResponse.returnNoSuchDestinationResource();
        }

        resResponse.setTransferID(transferID);

        String strTransferIDs = resResponse.getTransferIDs();

        strTransferIDs = CSVUtils.appendIntCSV(strTransferIDs, transferID, ",");

        resResponse.setTransferIDs(strTransferIDs);

        transferRes = new GetTransferProgressResponse(this);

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

                    // Any non-200 response ends the thread without changing the transfer status.
                    if (response.getStatusLine().getStatusCode() == 200)
                    {
                        long lContentLength = response.getEntity().getContentLength();

                        InputStream inputStream = response.getEntity().getContent();

                        String uploadSavePath = contentDirectory.getDLNAContext().getLocalResourceConfiguration().getUploadSavePath();

                        // The file name is the node title appended to the configured save path;
                        // for example, path /data/upload and title song.mp3 give
                        // /data/upload/song.mp3.
                        uploadSavePath += File.separator + destNode.getTitle();

                        File dest = new File(uploadSavePath);

                        // Only a successful copy updates the system update ID and binds the
                        // written file to the node.
                        if (MonitorFileUtil.copy(inputStream, lContentLength, dest, ImportResourceAction.this, false))
                        {
                            resResponse.setSystemUpdateID(contentDirectory.getSystemUpdateID());

                            ((FileItemNode) destNode).setFile(dest);
                        }
                    }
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

    public boolean isCancel()
    {
        // Reads the status only; STOPPED has to be set on the progress object from outside this
        // class.
        return "STOPPED".equals(transferRes.getTransferStatusStateVar());
    }

    @Override
    public void onStart(MonitorFileUtil.StopCommand command, boolean isNewFile, long length)
    {
        this.command = command;

        // Progress restarts at zero, with the length passed in by the copy used as the total.
        transferRes.setTransferStatusStateVar("IN_PROGRESS");

        transferRes.setTransferLengthStateVar(0);

        transferRes.setTransferTotalStateVar(length);
    }

    @Override
    public void onStop(long length, boolean isSuccessed)
    {
        transferRes.setTransferStatusStateVar((isSuccessed ? "COMPLETED" : "ERROR"));
    }

    @Override
    public void onUpdate(long downLen, long length)
    {
        transferRes.setTransferLengthStateVar(downLen);

        // Checked on every progress update, so a stop takes effect at the next update; the null
        // check covers updates that arrive before onStart.
        if (isCancel() && null != command)
        {
            command.execute();
        }
    }
}
