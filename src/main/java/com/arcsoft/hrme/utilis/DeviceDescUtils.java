/*
 * Reads an icon URL from a UPnP device description and a Base64 payload from renderer metadata.
 */
package com.arcsoft.hrme.utilis;

import android.util.Base64;

import com.arcsoft.adk.atv.UPnP;

public class DeviceDescUtils {

    /**
     * Returns the URL of the first icon, or an empty string when the description, its icon list or
     * the first icon is missing.
     */
    public static String getIconName(UPnP.DeviceDesc desc) {
        String s = "";
        if (desc != null && desc.m_DeviceIconList != null && desc.m_DeviceIconList.size() > 0) {
            UPnP.DeviceIcon icondesc = desc.m_DeviceIconList.get(0);
            if (icondesc != null) {
                s = icondesc.m_strUrl;
            }
        }
        return s;
    }

    /**
     * Looks for XML-escaped arcsoft and plinfo tags inside the metadata and Base64-decodes the
     * text between them. Both markers must be present, with the opening one first, for any text to
     * be taken. Null metadata throws.
     */
    public static String getUUIdFromMedaData(String metadata) {
        String last = "&lt;/plinfo&gt;&lt;/arcsoft&gt;";
        String firt = "&lt;arcsoft&gt;&lt;plinfo&gt;";
        String res = "";
        int fp = metadata.indexOf(firt);
        int lp = metadata.indexOf(last);

        if (fp != -1 && lp != -1 && fp < lp) {
            res = metadata.substring(fp + firt.length(), lp);

        }
        String res1 = new String(Base64.decode(res, Base64.DEFAULT));
        return res1;
    }
}
