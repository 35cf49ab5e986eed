/*
 * Publishes or withdraws a media server through UPnPManager.EnableDMS. enable builds a device
 * description with the given friendly name and UUID, attaches an icon for each of four fixed files
 * in the app's files directory that exists, and passes the description with true. disable passes a
 * new, empty description with false. Each icon's width and height are read from its file through
 * MetadataImage, and its depth is set to 24.
 */
package com.arcsoft.dlna;

import android.content.Context;

import com.arcsoft.adk.atv.MetadataImage;
import com.arcsoft.adk.atv.UPnP;

import java.io.File;
import java.util.ArrayList;

public class DMSOperation {
    private final Context m_Context;
    private final UPnPManager m_UPnP;

    public DMSOperation(Context context, UPnPManager uPnP) {
        m_Context = context;
        m_UPnP = uPnP;
    }

    /**
     * Icons are added in a fixed order: large PNG, small PNG, large JPG, small JPG. Missing files
     * are skipped, so the icon list can be empty.
     */
    public void enable(String name, String strUUID) {
        UPnP.DeviceDesc m_deviceDesc = new UPnP.DeviceDesc();
        m_deviceDesc.m_strModelName = Const.DEVICE_STAGE_REMOTE;
        m_deviceDesc.m_strManufacturer = "ArcSoft Inc.";
        m_deviceDesc.m_strUuid = strUUID;
        m_deviceDesc.m_strFriendlyName = name;
        m_deviceDesc.m_DeviceIconList = new ArrayList<UPnP.DeviceIcon>();

        addPngIcon(m_deviceDesc);
        addJpgIcon(m_deviceDesc);

        m_UPnP.EnableDMS(true, m_deviceDesc);
    }

    /**
     * No name, UUID or icon is set on this description; only the false flag accompanies it.
     */
    public void disable() {
        UPnP.DeviceDesc m_deviceDesc = new UPnP.DeviceDesc();
        m_UPnP.EnableDMS(false, m_deviceDesc);
    }

    /**
     * Checks each file separately, so one size can be present without the other.
     */
    private void addJpgIcon(UPnP.DeviceDesc m_deviceDesc) {
        String path1 = GetLargeDMSIconPathJPG();
        String path2 = GetSmallDMSIconPathJPG();

        File f1 = new File(path1);
        if (f1.exists()) {
            UPnP.DeviceIcon ic = new UPnP.DeviceIcon();
            MetadataImage.LocalImageInfoManager vm = new MetadataImage.LocalImageInfoManager(path1);
            ic.m_lDepth = 24;
            ic.m_lWidth = vm.getDimensionWidth();
            ic.m_lHeight = vm.getDimensionHeight();
            ic.m_strUrl = path1;

            m_deviceDesc.m_DeviceIconList.add(ic);
        }
        f1 = new File(path2);
        if (f1.exists()) {
            UPnP.DeviceIcon ic = new UPnP.DeviceIcon();
            MetadataImage.LocalImageInfoManager vm = new MetadataImage.LocalImageInfoManager(path2);
            ic.m_lDepth = 24;
            ic.m_lWidth = vm.getDimensionWidth();
            ic.m_lHeight = vm.getDimensionHeight();
            ic.m_strUrl = path2;

            m_deviceDesc.m_DeviceIconList.add(ic);
        }
    }

    private void addPngIcon(UPnP.DeviceDesc m_deviceDesc) {
        String path1 = GetLargeDMSIconPathPNG();
        String path2 = GetSmallDMSIconPathPNG();

        File f1 = new File(path1);
        if (f1.exists()) {
            UPnP.DeviceIcon ic = new UPnP.DeviceIcon();
            MetadataImage.LocalImageInfoManager vm = new MetadataImage.LocalImageInfoManager(path1);
            ic.m_lDepth = 24;
            ic.m_lWidth = vm.getDimensionWidth();
            ic.m_lHeight = vm.getDimensionHeight();
            ic.m_strUrl = path1;

            m_deviceDesc.m_DeviceIconList.add(ic);
        }
        f1 = new File(path2);
        if (f1.exists()) {
            UPnP.DeviceIcon ic = new UPnP.DeviceIcon();
            MetadataImage.LocalImageInfoManager vm = new MetadataImage.LocalImageInfoManager(path2);
            ic.m_lDepth = 24;
            ic.m_lWidth = vm.getDimensionWidth();
            ic.m_lHeight = vm.getDimensionHeight();
            ic.m_strUrl = path2;

            m_deviceDesc.m_DeviceIconList.add(ic);
        }
    }
    
    /**
     * Each path getter first calls checkDir, so fetching a path can create the directory as a side
     * effect.
     */
    private String GetLargeDMSIconPathPNG() {
        checkDir("/data/data/com.arcsoft.hrmt/files");
        return "/data/data/com.arcsoft.hrmt/files/dlna_icon_larger_p.png";
    }

    private String GetSmallDMSIconPathPNG() {
        checkDir("/data/data/com.arcsoft.hrmt/files");
        return "/data/data/com.arcsoft.hrmt/files/dlna_icon_small_p.png";
    }

    private String GetLargeDMSIconPathJPG() {
        checkDir("/data/data/com.arcsoft.hrmt/files");
        return "/data/data/com.arcsoft.hrmt/files/dlna_icon_larger_j.jpg";
    }

    private String GetSmallDMSIconPathJPG() {
        checkDir("/data/data/com.arcsoft.hrmt/files");
        return "/data/data/com.arcsoft.hrmt/files/dlna_icon_small_j.jpg";
    }

    /**
     * mkdir creates only the final directory and returns a result that is not checked. If creation
     * fails, the icon files later simply don't exist and no icons are added.
     */
    private void checkDir(String path) {
        File f = new File(path);
        if (!f.exists()) {
            f.mkdir();
        }
    }
}
