/*
 * Holds the state of one entry in a transfer task queue: where the file comes from and where it
 * goes, optional display names for both ends, the MIME type, bytes moved so far against the total
 * size, and the status and type of the transfer. The getters and setters carry these values as
 * they are, except for two getters that fall back to the URL when no name is set. update copies
 * another item's state into this one but keeps this item's id, so an entry already in a queue can
 * be refreshed without changing its identity.
 */
package com.dortenia.mediacenter.dlna.dmt.model;

import com.dortenia.mediacenter.core.dlna.enumeration.MediaClassType;

/**
 * 任务队列中每个传输项
 */
public class TransferItem {

    /**
     * 唯一标识
     */
    private int    id;

    /**
     * 名称
     */
    private String title;

    /**
     * The only input to getMediaClassType, which derives the media class from this value on each
     * call instead of storing it.
     */
    private String mimeType;

    /**
     * 文件名
     */
    private String fileName;

    /**
     * 文件位置
     */
    private String sourceURL;

    /**
     * 文件将被存储到的目标设备的位置
     */
    private String destURL;

    /**
     * 源设备Id
     */
    private String sourceName;

    /**
     * 目标设备Id
     */
    private String destName;

    /**
     * 传输状态
     */
    private TransferStatus transferStatus;

    /**
     * 传输类型
     */
    private TransferType transferType;

    /**
     * 已传输大小
     */
    private long transferSize;

    /**
     * 总大小
     */
    private long fileSize;

    private String orgPn;

    private int dateTime;

    public int getDateTime() {
        return dateTime;
    }

    /**
     * Returns destURL when no display name was set, so callers that show the destination get the
     * URL rather than null.
     */
    public String getDestName() {
        if (destName == null) {
            return destURL;
        }
        return destName;
    }

    public String getDestURL() {
        return destURL;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getId() {
        return id;
    }

    /**
     * Computed on every call, so it follows any later setMimeType without extra bookkeeping.
     */
    public MediaClassType getMediaClassType() {
        return MediaClassType.getMediaClassTypeByMime(mimeType);
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getOrgPn() {
        return orgPn;
    }

    /**
     * Same fallback as getDestName: with no name set, the source URL stands in for it.
     */
    public String getSourceName() {
        if (sourceName == null) {
            return sourceURL;
        }
        return sourceName;
    }

    public String getSourceURL() {
        return sourceURL;
    }

    public String getTitle() {
        return title;
    }

    public long getTransferSize() {
        return transferSize;
    }

    public TransferStatus getTransferStatus() {
        return transferStatus;
    }

    public TransferType getTransferType() {
        return transferType;
    }

    public void setDateTime(int dateTime) {
        this.dateTime = dateTime;
    }

    public void setDestName(String destName) {
        this.destName = destName;
    }

    public void setDestURL(String destURL) {
        this.destURL = destURL;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setOrgPn(String orgPn) {
        this.orgPn = orgPn;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setSourceURL(String sourceURL) {
        this.sourceURL = sourceURL;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTransferSize(long transferSize) {
        this.transferSize = transferSize;
    }

    public void setTransferStatus(TransferStatus transferStatus) {
        this.transferStatus = transferStatus;
    }

    public void setTransferType(TransferType transferType) {
        this.transferType = transferType;
    }

    /**
     * Copies every field except id from task, which must not be null. Names are read through
     * getSourceName and getDestName, so a null name on task is stored here as that task's URL. For
     * example, a task with sourceName null and sourceURL "a" leaves sourceName "a" here.
     */
    public void update(TransferItem task) {
        this.mimeType = task.getMimeType();
        this.title = task.getTitle();
        this.fileName = task.getFileName();
        this.sourceURL = task.getSourceURL();
        this.destURL = task.getDestURL();

        this.sourceName = task.getSourceName();
        this.destName = task.getDestName();

        this.transferStatus = task.getTransferStatus();
        this.transferType = task.getTransferType();
        this.transferSize = task.getTransferSize();
        this.fileSize = task.getFileSize();
        this.dateTime = task.getDateTime();
        this.orgPn = task.getOrgPn();

    }

}
