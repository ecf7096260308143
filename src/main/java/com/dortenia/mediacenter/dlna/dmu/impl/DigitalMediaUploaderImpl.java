/*
 * Sends local files or existing media items to a remote UPnP/DLNA device. Each upload first posts
 * a ContentDirectory CreateObject request under a parent container, or under the any-container id
 * when no container is given. It then reads the import URI from the response and passes the data
 * transfer to the DigitalMediaTransfer set through setDigitalMediaTransfer. Requests run off the
 * caller's thread through scheduleTask, which uses a private executor created in start and shut
 * down in stop, and the base class scheduler otherwise. Results come back through
 * AsyncTaskCallback, and each DeviceItem overload converts its argument with getDevice before
 * delegating to the Device overload.
 */
package com.dortenia.mediacenter.dlna.dmu.impl;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.common.util.Assert;
import com.dortenia.mediacenter.common.util.StringUtils;
import com.dortenia.mediacenter.common.util.ThreadPoolTaskExecutor;
import com.dortenia.mediacenter.core.dlna.AsyncTaskCallback;
import com.dortenia.mediacenter.core.dlna.media.MediaParser;
import com.dortenia.mediacenter.core.dlna.model.ProtocolInfo;
import com.dortenia.mediacenter.core.dlna.profile.ProfileParserContext;
import com.dortenia.mediacenter.core.dlna.protocols.request.contentdirectory.CreateObjectRequest;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.CreateObjectResponse;
import com.dortenia.mediacenter.core.http.HttpWatchRequest;
import com.dortenia.mediacenter.core.upnp.Device;
import com.dortenia.mediacenter.dlna.dmp.model.ContainerItem;
import com.dortenia.mediacenter.dlna.dmp.model.ContentItem;
import com.dortenia.mediacenter.dlna.dmp.model.MediaItem;
import com.dortenia.mediacenter.dlna.dmt.DigitalMediaTransfer;
import com.dortenia.mediacenter.dlna.dmu.DigitalMediaUploader;
import com.dortenia.mediacenter.dlna.model.DeviceItem;

import java.io.File;
import java.io.InputStream;
import java.util.Vector;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 数字媒体上传器实现类
 */
public class DigitalMediaUploaderImpl extends DigitalMediaUploader {

    private Log logger = LogFactory.getLog(this.getClass());

    /**
     * Does the byte transfer once an import URI is known. enqueueUpload and both task classes call
     * it, so it must be set before uploading, or those paths end in a caught exception and report
     * false.
     */
    private DigitalMediaTransfer digitalMediaTransfer;

    /**
     * Created in start and shut down in stop. While it is null or shut down, scheduleTask falls
     * back to the base class scheduler.
     */
    private ThreadPoolExecutor uploadTaskExecutor;

    /**
     * 构建新的 http 请求
     */
    private HttpWatchRequest createHttpRequest(InputStream inputStream, long length, String mimeType,
            HttpWatchRequest.IWatchListener messageListener) {
        HttpWatchRequest requestMessage = new HttpWatchRequest();
        requestMessage.setWatchListener(messageListener);
        requestMessage.setContentLength(length);
        requestMessage.setContentInputStream(inputStream);

        requestMessage.setMethod("POST");
        requestMessage.setTransferEncoding("chunked");
        requestMessage.setHeader("Accept", "*/*");
        requestMessage.setHeader("User-Agent", "DLNADOC/1.50");
        requestMessage.setContentType("application/x-www-form-urlencoded");
        requestMessage.setHeader("Cache-Control", "no-store,no-cache");
        requestMessage.setHeader("Pragma", "no-cache");

        return requestMessage;
    }

    @Override
    public void createContainer(String title, Device deviceInfo, final AsyncTaskCallback<ContainerItem> callback) {
        createContainer(title, null, deviceInfo, callback);
    }

    @Override
    public void createContainer(final String title, final ContainerItem containerItem, final Device deviceInfo,
            final AsyncTaskCallback<ContainerItem> callback) {
        // A missing title or device is reported through the callback with a null container instead
        // of throwing, and nothing is scheduled.
        if (title == null || deviceInfo == null) {
            logger.error("title can not be null and device can not be null. ");
            if (callback != null) {
                callback.onCompleted(null, -1);
            }
            return;
        }
        scheduleTask(new Runnable() {

            @Override
            public void run() {
                CreateObjectRequest request = new CreateObjectRequest(deviceInfo);
                // With no parent container, or one without an id, the request uses the DLNA
                // any-container id, which lets the device choose where to place the new object.
                String parentContainerId = "DLNA.ORG_AnyContainer";
                if (containerItem != null && containerItem.getId() != null) {
                    parentContainerId = containerItem.getId().getId();
                }
                request.setContainerID(parentContainerId);

                request.setContainerElements(title);
                CreateObjectResponse response = (CreateObjectResponse) request.post();

                // Only the first parsed entry counts, and only if it is a container. An empty
                // result or a non-container entry reaches the callback as null.
                Vector<ContentItem> items = MediaParser.parseResult(response.getResult());
                ContainerItem createdContainerItem = null;
                if (items != null && items.size() > 0) {
                    ContentItem item = items.get(0);
                    if (item instanceof ContainerItem) {
                        createdContainerItem = (ContainerItem) item;
                    }
                }
                if (callback != null) {
                    // Every callback in this class passes -1 as its second argument, on both
                    // success and failure paths.
                    callback.onCompleted(createdContainerItem, -1);
                }
            }

        });
    }

    @Override
    public void createContainer(final String title, final ContainerItem containerItem, final DeviceItem device,
            AsyncTaskCallback<ContainerItem> callback) {
        createContainer(title, containerItem, getDevice(device), callback);
    }

    @Override
    public void createContainer(String title, DeviceItem deviceInfo, final AsyncTaskCallback<ContainerItem> callback) {
        createContainer(title, getDevice(deviceInfo), callback);
    }

    @Override
    public void createMediaItem(File fileItem, Device deviceInfo, final AsyncTaskCallback<CreateObjectResponse> callback) {
        createMediaItem(fileItem, null, deviceInfo, callback);
    }

    @Override
    public void createMediaItem(final File fileItem, final ContainerItem containerItem, final Device device,
            final AsyncTaskCallback<CreateObjectResponse> callback) {
        // Invalid input still yields a response object: a new, empty CreateObjectResponse rather
        // than null, so the callback can read it without a null check.
        if (fileItem == null || device == null) {
            logger.error("fileItem can not be null and device can not be null. ");
            if (callback != null) {
                callback.onCompleted(new CreateObjectResponse(), -1);
            }
            return;
        }
        scheduleTask(new Runnable() {

            @Override
            public void run() {
                CreateObjectRequest request = new CreateObjectRequest(device);
                String parentContainerId = "DLNA.ORG_AnyContainer";
                if (containerItem != null && containerItem.getId() != null) {
                    parentContainerId = containerItem.getId().getId();
                }
                request.setContainerID(parentContainerId);
                request.setElements(fileItem);
                CreateObjectResponse response = (CreateObjectResponse) request.post();
                if (callback != null) {
                    // Only creates the object on the device. To move the file, the caller must
                    // pass this response to enqueueUpload, which needs its import URI.
                    callback.onCompleted(response, -1);
                }
            }

        });
    }

    @Override
    public void createMediaItem(File fileItem, ContainerItem containerItem, DeviceItem deviceInfo,
            AsyncTaskCallback<CreateObjectResponse> callback) {
        createMediaItem(fileItem, containerItem, getDevice(deviceInfo), callback);
    }

    @Override
    public void createMediaItem(File fileItem, DeviceItem deviceInfo, final AsyncTaskCallback<CreateObjectResponse> callback) {
        createMediaItem(fileItem, null, getDevice(deviceInfo), callback);
    }

    @Override
    public boolean enqueueUpload(File fileItem, Device deviceInfo, CreateObjectResponse objectResponse) {
        // Unlike the other entry points, this runs on the caller's thread and returns directly.
        // Null arguments, an empty import URI or any exception give false.
        if (fileItem == null || deviceInfo == null || objectResponse == null) {
            logger.error("parameters can not be null. ");
            return false;
        }
        boolean result = false;
        try {
            String importURI = objectResponse.getImportURI();

            if (!StringUtils.hasLength(importURI)) {
                return false;
            }

            String mimeType = CreateObjectRequest.getMimeType(fileItem);
            // The import URI from the CreateObject response is the destination, the device's
            // friendly name labels it, and the MIME type is derived from the file itself.
            result = digitalMediaTransfer.upload(fileItem, importURI, null, deviceInfo.getFriendlyName(), mimeType);
        } catch (Exception e) {
            logger.error("Enqueue upload task failed. ", e);
        }
        return result;
    }

    @Override
    public boolean enqueueUpload(File fileItem, DeviceItem deviceInfo, CreateObjectResponse objectResponse) {
        return enqueueUpload(fileItem, getDevice(deviceInfo), objectResponse);
    }

    @Override
    public void scheduleTask(Runnable runnable) {
        // Tasks scheduled before start or after stop still run, through the base class scheduler
        // instead of this executor.
        if ((uploadTaskExecutor != null) && (!uploadTaskExecutor.isShutdown())) {
            uploadTaskExecutor.execute(runnable);
        } else {
            super.scheduleTask(runnable);
        }
    }

    /**
     * 设置 数字媒体传输器
     * 
     * @param digitalMediaTransfer
     *            数字媒体传输器
     */
    public void setDigitalMediaTransfer(DigitalMediaTransfer digitalMediaTransfer) {
        this.digitalMediaTransfer = digitalMediaTransfer;
    }

    @Override
    public boolean start() {
        uploadTaskExecutor = new ThreadPoolTaskExecutor(0, 1, 1000);
        return super.start();
    }

    @Override
    public boolean stop() {
        if (uploadTaskExecutor != null) {
            // shutdown lets already queued tasks finish but accepts no new ones. After this,
            // scheduleTask sees isShutdown and uses the base scheduler.
            uploadTaskExecutor.shutdown();
        }
        return super.stop();
    }

    @Override
    public void upload(MediaItem mediaItem, Device deviceInfo, AsyncTaskCallback<Boolean> callback) {
        upload(mediaItem, null, deviceInfo, callback);
    }

    @Override
    public void upload(MediaItem mediaItem, ContainerItem containerItem, Device deviceInfo, AsyncTaskCallback<Boolean> callback) {
        // UploadTask reads the data from the item's resource URL, so an item without one is
        // rejected here and reported as false.
        if (mediaItem == null || mediaItem.getResourceURL() == null || deviceInfo == null) {
            logger.error("the 'resourceURL' property of mediaItem can not be null, device can not be null. ");
            if (callback != null) {
                callback.onCompleted(false, -1);
            }
            return;
        }
        scheduleTask(new UploadTask(mediaItem, containerItem, deviceInfo, callback));
    }

    @Override
    public void upload(MediaItem mediaItem, ContainerItem containerItem, DeviceItem deviceInfo,
            AsyncTaskCallback<Boolean> callback) {
        upload(mediaItem, containerItem, getDevice(deviceInfo), callback);
    }

    @Override
    public void upload(MediaItem mediaItem, DeviceItem deviceInfo, AsyncTaskCallback<Boolean> callback) {
        upload(mediaItem, getDevice(deviceInfo), callback);
    }

    @Override
    public void upload(File fileItem, Device deviceInfo, AsyncTaskCallback<Boolean> callback) {
        upload(fileItem, null, deviceInfo, callback);
    }

    @Override
    public void upload(final File fileItem, final ContainerItem containerItem, final Device deviceInfo,
            final AsyncTaskCallback<Boolean> callback) {
        // Input is checked in two ways. A missing or non-regular file fails through Assert on the
        // caller's thread rather than through the callback, and a null fileItem throws
        // NullPointerException on this line. A null device is reported as false.
        Assert.isTrue(fileItem.isFile() && fileItem.exists(), "fileItem is not file or not exists. ");
        if (deviceInfo == null) {
            if (callback != null) {
                callback.onCompleted(false, -1);
            }
            return;
        }
        scheduleTask(new LocalUploadTask(fileItem, containerItem, deviceInfo, callback));
    }

    @Override
    public void upload(File fileItem, ContainerItem containerItem, DeviceItem deviceInfo, AsyncTaskCallback<Boolean> callback) {
        upload(fileItem, containerItem, getDevice(deviceInfo), callback);
    }

    @Override
    public void upload(File fileItem, DeviceItem deviceInfo, AsyncTaskCallback<Boolean> callback) {
        upload(fileItem, getDevice(deviceInfo), callback);
    }

    /**
     * Runs the whole local-file upload on the executor: create the object, then transfer the file
     * to its import URI. result starts false, and the finally block reports it, so each run calls
     * the callback once whether it succeeds, gets no import URI or throws.
     */
    private class LocalUploadTask implements Runnable {
        File fileItem;

        ContainerItem containerItem;

        Device device;

        AsyncTaskCallback<Boolean> callback;

        boolean result = false;

        public LocalUploadTask(File fileItem, ContainerItem containerItem, Device device, AsyncTaskCallback<Boolean> callback) {
            this.fileItem = fileItem;
            this.containerItem = containerItem;
            this.device = device;
            this.callback = callback;
        }

        @Override
        public void run() {

            try {
                CreateObjectRequest request = new CreateObjectRequest(device);
                String parentContainerId = "DLNA.ORG_AnyContainer";
                if (containerItem != null && containerItem.getId() != null) {
                    parentContainerId = containerItem.getId().getId();
                }
                request.setContainerID(parentContainerId);

                request.setElements(fileItem);
                CreateObjectResponse response = (CreateObjectResponse) request.post();

                String importURI = response.getImportURI();
                // An empty import URI means the device gave no location for the data. The return
                // still passes through finally, so the callback receives false.
                if (!StringUtils.hasLength(importURI)) {
                    result = false;
                    logger.warn("Create object failed. code: " + response.getCode());
                    return;
                }
                logger.debug("Local Create object import uri: " + importURI);

                String mimeType = CreateObjectRequest.getMimeType(fileItem);

                // Unlike enqueueUpload, this path also passes a default DLNA profile id derived
                // from the file's MIME type.
                String defProfileIDByMimeType = new ProfileParserContext(mimeType).parseDefProfileIDByMimeType();

                result = digitalMediaTransfer.upload(fileItem, importURI, null, device.getFriendlyName(), mimeType,
                        defProfileIDByMimeType);
            } catch (Exception e) {
                logger.error("Upload failed. " + e.getMessage());
                result = false;
            } finally {
                if (callback != null) {
                    callback.onCompleted(result, -1);
                }
            }

        }

    }

    /**
     * Follows the same two steps as LocalUploadTask, but for a MediaItem whose data comes from its
     * resource URL. The item's title, MIME type and DLNA profile from its parsed protocol info go
     * with the transfer.
     */
    private class UploadTask implements Runnable {
        MediaItem mediaItem;

        ContainerItem containerItem;

        Device device;

        AsyncTaskCallback<Boolean> callback;

        boolean result = false;

        public UploadTask(MediaItem mediaItem, ContainerItem containerItem, Device device, AsyncTaskCallback<Boolean> callback) {
            this.mediaItem = mediaItem;
            this.containerItem = containerItem;
            this.device = device;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                CreateObjectRequest request = new CreateObjectRequest(device);
                String parentContainerId = "DLNA.ORG_AnyContainer";
                if (containerItem != null && containerItem.getId() != null) {
                    parentContainerId = containerItem.getId().getId();
                }
                request.setContainerID(parentContainerId);

                request.setElements(mediaItem);
                CreateObjectResponse response = (CreateObjectResponse) request.post();

                String importURI = response.getImportURI();
                // As in LocalUploadTask, returning here still runs finally, so the callback
                // reports false.
                if (!StringUtils.hasLength(importURI)) {
                    result = false;
                    logger.warn("Create object failed. code: " + response.getCode());
                    return;
                }
                logger.debug("Create object import uri: " + importURI);

                // If the item has no parsed protocol info, the getDlnaOrgPn call below throws
                // NullPointerException, and the catch turns it into a false result.
                ProtocolInfo parsedProtocolInfo = mediaItem.getParsedProtocolInfo();

                result = digitalMediaTransfer.upload(mediaItem.getTitle(), mediaItem.getResourceURL(), importURI, null,
                        device.getFriendlyName(), mediaItem.getMimeType(), parsedProtocolInfo.getDlnaOrgPn());
            } catch (Exception e) {
                logger.error("Upload failed. " + e.getMessage());
                result = false;
            } finally {
                if (callback != null) {
                    callback.onCompleted(result, -1);
                }
            }

        }

    }

}
