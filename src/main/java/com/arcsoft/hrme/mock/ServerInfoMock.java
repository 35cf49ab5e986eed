/*
 * Holds a media server's identity and state behind IXServerInfo. The constructor fixes the id,
 * name, UUID, thumbnail, type, PIN code and IP. Setters change the network mark, serial number,
 * PIN code and status, lock state, local flag, search flag and uploader flag. Before any setter
 * runs, a server is unlocked, not local, not uploader-capable and a search type, with PIN status 2
 * and no network mark.
 */
package com.arcsoft.hrme.mock;

import com.arcsoft.hrme.entity.IXServerInfo;

public class ServerInfoMock implements IXServerInfo {
    private int dbId;
    private String name;
    private String serverUUID;
    private String thumbPath;
    private String networkMark;
    private String serialNumber;
    private int type;
    private boolean isLocal = false;
    private String pinCode = "";
    private boolean bLocked = false;
    private int pinVerifyStatus = 2;
    private boolean isSupportUploader = false;
    private boolean isSearchType = true;
    private String ip = "";

    public ServerInfoMock(final int id, final String n, final String uuid,
            final String thumbPath, int type, String pinCode, String ip) {
        dbId = id;
        name = n;
        serverUUID = uuid;
        this.thumbPath = thumbPath;
        this.type = type;
        this.pinCode = pinCode;

        this.ip = ip;

    }

    @Override
    public int getDBId() {
        return dbId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getUUId() {
        return serverUUID;
    }

    @Override
    public String getNetworkMark() {
        return networkMark;
    }

    public void setNetworkMark(String mark) {
        networkMark = mark;
    }

    @Override
    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serial) {
        this.serialNumber = serial;
    }

    @Override
    public String getThumbPath() {
        return thumbPath;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String code) {
        pinCode = code;
    }

    @Override
    public boolean isLocked() {
        return bLocked;
    }

    public void setLocked(boolean locked) {
        this.bLocked = locked;
    }

    @Override
    public boolean isSpecServerLocal() {
        return isLocal;
    }

    public void setLocal(boolean localFlag) {
        isLocal = localFlag;
    }

    @Override
    public boolean isSpecServerAll() {
        // Needs a non-null UUID: a null one throws NullPointerException here. isUUIDMatch returns
        // false in that case instead.
        return serverUUID.equals("all");
    }

    @Override
    public boolean isUUIDMatch(String cmpUUID) {
        // Returns false when either UUID is null. The comparison is case-sensitive.
        return (serverUUID != null && serverUUID.equals(cmpUUID));
    }

    @Override
    public int getPinStatus() {
        return pinVerifyStatus;
    }

    public void setPinStatus(int pinStatus) {
        pinVerifyStatus = pinStatus;
    }

    public boolean isSearchType() {
        return isSearchType;
    }

    public void setSearchType(boolean searchType) {
        isSearchType = searchType;
    }

    @Override
    public boolean isNetworkMoved(String netwokAddr) {
        // Counts as moved when no mark has been recorded yet, or when the recorded mark differs
        // from the given address under an exact, case-sensitive comparison.
        return (networkMark == null || !networkMark.equals(netwokAddr));
    }

    public void setIsSupportUploader(boolean isUpload) {
        isSupportUploader = isUpload;
    }

    @Override
    public boolean isSupportUploader() {
        return isSupportUploader;

    }

    @Override
    public String getIp() {
        return ip;
    }

}
