/*
 * Serializable description of one cast receiver: its identifying code, display name, host, device
 * type, the ports used for commands, control and files, an optional tag, how it was found (mDNS or
 * QR code) and when it was last seen. The constructor fills only code, name, host, type and
 * fromQR, so the ports start at 0, tag at null, fromMdns at false and updateTime at 0 until
 * setters fill them.
 */
package com.fenvinia.model;

import java.io.Serializable;

public class Sink implements Serializable {

    /**
     * Values for the type field; isTv compares against TYPE_TV only, so every other value,
     * including TYPE_UNKNOWN, counts as not a TV.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_TV = 1;
    public static final int TYPE_WIN = 2;
    public static final int TYPE_PHONE = 3;

    private int cmdPort;
    private String code;
    private int controlPort;
    private int filePort;
    private String host;
    private String name;
    private String tag;
    private int type;
    // discovered via mDNS
    private boolean fromMdns;
    // scanned from a QR code
    private boolean fromQR;
    /**
     * Milliseconds from System.currentTimeMillis in SinkMgr, refreshed whenever the sink is added
     * or found again by code; SinkMgr.removeDead ages entries from this value.
     */
    private long updateTime;

    /**
     * Ports stay 0 here and must be set separately before any connection that needs them.
     */
    public Sink(String code, String name, String host, int type, boolean fromQR) {
        this.code = code;
        this.name = name;
        this.host = host;
        this.type = type;
        this.fromQR = fromQR;
    }


    public int getCmdPort() {
        return cmdPort;
    }

    public String getCode() {
        return code;
    }

    public int getControlPort() {
        return controlPort;
    }

    public int getFilePort() {
        return filePort;
    }

    public String getHost() {
        return host;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    public int getType() {
        return type;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public boolean isFromMdns() {
        return fromMdns;
    }

    public boolean isFromQR() {
        return fromQR;
    }

    public boolean isTv() {
        return type == TYPE_TV;
    }

    public void setCmdPort(int cmdPort) {
        this.cmdPort = cmdPort;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setControlPort(int controlPort) {
        this.controlPort = controlPort;
    }

    public void setFilePort(int filePort) {
        this.filePort = filePort;
    }

    public void setFromMdns(boolean fromMdns) {
        this.fromMdns = fromMdns;
    }

    public void setFromQR(boolean fromQR) {
        this.fromQR = fromQR;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // Leaves out tag, fromMdns, controlPort and filePort, so log lines built from it do not
        // show those fields.
        return "Sink{" +
                "code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", host='" + host + '\'' +
                ", type=" + type +
                ", fromQR=" + fromQR +
                ", updateTime=" + updateTime +
                ", cmdPort=" + cmdPort +
                '}';
    }
}
