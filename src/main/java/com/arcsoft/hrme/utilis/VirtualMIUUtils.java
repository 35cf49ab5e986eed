/*
 * Builds DIDL-Lite metadata for a remote item with a renderer UUID embedded in it. The item's DIDL
 * text comes from UPnPManager. Its final "</item></DIDL-Lite>" is cut off, a desc element in a
 * fixed namespace carrying renderUUID is appended, and the item and document are closed again.
 */
package com.arcsoft.hrme.utilis;

import android.util.Base64;

import com.arcsoft.adk.atv.UPnP;
import com.arcsoft.dlna.UPnPManager;

public class VirtualMIUUtils {

    public static String formatVirtualMIUMetaData(UPnPManager pManager, String renderUUID, UPnP.RemoteItemDesc itemDesc) {
        String strMetaData = pManager.GetRemoteMediaDidlData(itemDesc);
        // lastIndexOf means only the final closing pair is removed. If it is absent, the text is
        // kept whole and the closing tags are still appended.
        int pos = strMetaData.lastIndexOf("</item></DIDL-Lite>");
        if (pos != -1) {
            strMetaData = strMetaData.substring(0, pos);
        }
        String uuidInfo = "<arcsoft><plinfo>" + renderUUID + "</plinfo></arcsoft></desc>";

        Base64.encodeToString(uuidInfo.getBytes(), Base64.DEFAULT);
        // uuidInfo already ends with "</desc>", which closes the desc element opened here. The
        // UUID is inserted as plain text.
        String virtualMetaData = strMetaData + "<desc nameSpace=\"urn:schemas-arcsoft-com:dha-1-0/\">" + uuidInfo + "</item></DIDL-Lite>";
        return virtualMetaData;
    }
}
