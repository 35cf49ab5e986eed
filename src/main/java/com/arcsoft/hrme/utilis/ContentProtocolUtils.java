/*
 * Picks which resource URI of a remote UPnP item to send to a media renderer. getDMRBestMatchURL
 * reads the renderer model name, then passes the item and the renderer's sink capability list to
 * MatchProtocol. MatchProtocol walks the item's resources, which filterPresentItemResource splits
 * into two lists, and returns the first acceptable one. getHttpPath walks the same two lists but
 * only looks for an http-get protocol string. Both search the first list before the second, so a
 * candidate in the first list always wins over one in the second.
 */
package com.arcsoft.hrme.utilis;

import com.arcsoft.adk.atv.UPnP;
import com.arcsoft.dlna.windows.UPnPUtils;
import com.arcsoft.hrme.entity.IXMediaInfo;

import java.util.ArrayList;
import java.util.List;

public class ContentProtocolUtils {

    /**
     * Returns the URI of the resource MatchProtocol chooses, or null when it finds none.
     */
    public static String getDMRBestMatchURL(IXMediaInfo itemInfo, UPnP.RemoteItemDesc itemDesc, List<UPnPUtils.AVDeviceCaps> SinkAVCaps, String modelName) {

        String strURL = null;
        boolean isTMLinkSoft = isTMLinkSoft(modelName);
        UPnP.PresentItem_Resource res = MatchProtocol(itemDesc, SinkAVCaps,
            isTMLinkSoft);
        if (res != null) {
            strURL = res.m_strUri;
        }

        return strURL;

    }

    // Checks whether the renderer model is one of the ArcSoft link renderers
    private static boolean isTMLinkSoft(String modelName) {
        boolean isLink = false;

        if (modelName != null) {
            if (modelName.equalsIgnoreCase("Stage Remote")) {
                isLink = true;
            } else if (modelName.equalsIgnoreCase("ArcSoft Link 3")) {
                isLink = true;
            } else if (modelName.startsWith("")) {
                isLink = true;
            } else {
                isLink = modelName.toUpperCase().contains("ARCSOFT");
            }
        }

        return isLink;

    }

    /**
     * itemDes must be non-null. An item with no present item, or with an empty resource list,
     * yields null before any list is built. When bSelfDMR is true and the first list is non-empty,
     * its first entry is returned with no capability check. Otherwise each resource's protocol
     * info string is parsed and tested against the sink caps, first list then second, and the
     * first match wins. bestRC is only set in the bSelfDMR branch, so falling through both loops
     * returns null.
     */
    private static UPnP.PresentItem_Resource MatchProtocol(UPnP.RemoteItemDesc itemDes, List<UPnPUtils.AVDeviceCaps> SinkAVCaps, boolean bSelfDMR) {

        UPnP.PresentItem_Resource bestRC = null;
        UPnPUtils.AVPresentItemCaps piCap;
        if (itemDes.m_PresentItem == null) {
            return null;
        }
        if (itemDes.m_PresentItem.m_ResourceList.size() == 0) {
            return null;
        }
        ArrayList<UPnP.PresentItem_Resource> orgList = new ArrayList<>();
        ArrayList<UPnP.PresentItem_Resource> otherList = new ArrayList<>();
        itemDes.filterPresentItemResource(orgList, otherList);
        if (bSelfDMR && orgList.size() > 0) {
            bestRC = orgList.get(0);
            return bestRC;
        }
        // find in org list
        for (UPnP.PresentItem_Resource piRc : orgList) {
            piCap = UPnPUtils.AVPresentItemCaps.ExtractAVPresentItemCaps(piRc.m_strProtocolInfo);
            if (piCap.MatchProtocol(SinkAVCaps, true)) {
                return piRc;
            }
        }
        for (UPnP.PresentItem_Resource piRc : otherList) {
            piCap = UPnPUtils.AVPresentItemCaps.ExtractAVPresentItemCaps(piRc.m_strProtocolInfo);
            if (piCap.MatchProtocol(SinkAVCaps, true)) {
                return piRc;
            }
        }
        return bestRC;
    }

    /**
     * Returns the URI of the first resource whose protocol info contains "http-get", searching the
     * first list and then the second. When neither list has one, the result is an empty string,
     * not null.
     */
    public static String getHttpPath(UPnP.RemoteItemDesc itemDesc) {

        ArrayList<UPnP.PresentItem_Resource> orgList = new ArrayList<>();
        ArrayList<UPnP.PresentItem_Resource> otherList = new ArrayList<>();
        itemDesc.filterPresentItemResource(orgList, otherList);
        for (UPnP.PresentItem_Resource piRc : orgList) {
            if (piRc.m_strProtocolInfo.indexOf("http-get") >= 0) {
                return piRc.m_strUri;
            }
        }

        for (UPnP.PresentItem_Resource piRc : otherList) {
            if (piRc.m_strProtocolInfo.indexOf("http-get") >= 0) {
                return piRc.m_strUri;
            }
        }

        return "";

    }
}
