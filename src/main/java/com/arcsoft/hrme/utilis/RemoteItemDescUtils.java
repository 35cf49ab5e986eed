/*
 * Converts a UPnP.RemoteItemDesc tree to a JSON object with short keys and back again. formatJson
 * writes the descriptor's scalar fields, then its present item, and within that item its resource
 * list and album-art list. parse reads the same keys in the same nesting. A null present item or
 * list is written as JSON null and read back as null. An empty list becomes [] and comes back as
 * an empty list. formatFromItem ignores its argument and returns a default descriptor.
 */
package com.arcsoft.hrme.utilis;

import com.arcsoft.adk.atv.UPnP;
import com.arcsoft.hrme.entity.IXMediaInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteItemDescUtils {

    public static JSONObject formatJson(UPnP.RemoteItemDesc itemDesc) throws Exception {
        JSONObject descJson = new JSONObject();
        descJson.put("objid", itemDesc.m_strObjId);
        descJson.put("parentid", itemDesc.m_strParentId);
        descJson.put("title", itemDesc.m_strTitle);
        descJson.put("property", itemDesc.m_lProperty);
        descJson.put("ccount", itemDesc.m_lChildCount);
        // JSONObject.NULL is used because putting a Java null removes the key. isNull("present")
        // in parse is true for both an absent key and JSON null.
        descJson.put("present", itemDesc.m_PresentItem == null ? JSONObject.NULL : formatPresentItemJson(itemDesc.m_PresentItem));

        return descJson;
    }

    private static JSONObject formatPresentItemJson(UPnP.PresentItem presentItem) throws Exception {
        JSONObject presentJson ;
        if (presentItem == null) {
            presentJson = null;
        } else {
            presentJson = new JSONObject();
            // put with a null value drops the key. A null creator, date, album, genre or artist is
            // therefore simply absent, which is why parsePresentItem reads these with optString(…,
            // null).
            presentJson.put("creator", presentItem.m_strCreator);
            presentJson.put("date",    presentItem.m_strDate);
            presentJson.put("album",   presentItem.m_strAlbum);
            presentJson.put("genre",   presentItem.m_strGenre);
            presentJson.put("artist",  presentItem.m_strArtist);
            presentJson.put("class",   presentItem.m_iItemClass);
            // A null list is written as JSON null and an empty list as [], so parse can tell the
            // two apart.
            if (presentItem.m_ResourceList == null) {
                presentJson.put("rclist", JSONObject.NULL);
            } else {
                JSONArray rcArray = new JSONArray();
                presentJson.put("rclist", rcArray);
                for (int i = 0; i < presentItem.m_ResourceList.size(); i++) {
                    UPnP.PresentItem_Resource pir = presentItem.m_ResourceList.get(i);
                    rcArray.put(formatPresentItemResource(pir));
                }
            }

            if (presentItem.m_AlbumArtUriList == null) {
                presentJson.put("aaul", JSONObject.NULL);
            } else {
                JSONArray ulArray = new JSONArray();
                presentJson.put("aaul", ulArray);
                for (int i = 0; i < presentItem.m_AlbumArtUriList.size(); i++) {
                    UPnP.PresentItem_AlbumArtUri paa = presentItem.m_AlbumArtUriList.get(i);
                    ulArray.put(formatPresentAlbumArtUri(paa));
                }
            }
        }

        return presentJson;
    }

    /**
     * Every field is written, including the numeric ones. parseResource reads each of these keys
     * with getString or getLong, so every key is required on the way back.
     */
    private static JSONObject formatPresentItemResource(UPnP.PresentItem_Resource pir) throws Exception {
        JSONObject rcJson;
        if (pir == null) {
            rcJson = null;
        } else {
            rcJson = new JSONObject();
            rcJson.put("uri",        pir.m_strUri);
            rcJson.put("procinfo",   pir.m_strProtocolInfo);
            rcJson.put("dura",       pir.m_lDuration);
            rcJson.put("size",       pir.m_lSize);
            rcJson.put("proc",       pir.m_strProtection);
            rcJson.put("bitrate",    pir.m_lBitrate);
            rcJson.put("bitper",     pir.m_lBitsPerSample);
            rcJson.put("sampfreq",   pir.m_lSampleFrequency);
            rcJson.put("audioch",    pir.m_lNbAudioChannels);
            rcJson.put("solution",    pir.m_strResolution);
            rcJson.put("color",      pir.m_lColorDepth);
        }

        return rcJson;
    }

    private static JSONObject formatPresentAlbumArtUri(UPnP.PresentItem_AlbumArtUri paa) throws Exception {
        JSONObject paaJson;
        if (paa == null) {
            paaJson = null;
        } else {
            paaJson = new JSONObject();
            paaJson.put("uri", paa.m_strAlbumArtUri);
        }

        return paaJson;
    }

    /**
     * Any missing key other than a present item text field or list, or a value that cannot be
     * coerced to the requested type, throws
     * JSONException. No partially filled descriptor is returned.
     */
    public static UPnP.RemoteItemDesc parse(String formatedMessage) throws Exception {
        // Malformed text throws JSONException from this constructor before any descriptor is
        // built.
        JSONObject descJson = new JSONObject(formatedMessage);
        UPnP.RemoteItemDesc itemDesc = new UPnP.RemoteItemDesc();
        itemDesc.m_strObjId = descJson.getString("objid");
        itemDesc.m_strParentId = descJson.getString("parentid");
        itemDesc.m_strTitle = descJson.getString("title");
        itemDesc.m_lProperty = descJson.getInt("property");
        itemDesc.m_lChildCount = descJson.getInt("ccount");
        // present item
        itemDesc.m_PresentItem = descJson.isNull("present") ? null : parsePresentItem(descJson.getJSONObject("present"));

        return itemDesc;
    }

    private static UPnP.PresentItem parsePresentItem(JSONObject presentJson) throws Exception {
        UPnP.PresentItem presentItem;

        if (presentJson.equals(JSONObject.NULL)) {
            presentItem = null;
        } else {
            presentItem = new UPnP.PresentItem();
            // A missing key gives null, matching formatPresentItemJson, which leaves out null text
            // fields.
            presentItem.m_strCreator = presentJson.optString("creator", null);
            presentItem.m_strDate    = presentJson.optString("date", null);
            presentItem.m_strAlbum   = presentJson.optString("album", null);
            presentItem.m_strGenre   = presentJson.optString("genre", null);
            presentItem.m_strArtist  = presentJson.optString("artist", null);
            // "class" is required: getInt throws if it is missing or not numeric.
            presentItem.m_iItemClass = presentJson.getInt("class");
            // An absent key and JSON null both give a null list. Any other non-array value makes
            // getJSONArray throw.
            JSONArray rcArray = presentJson.isNull("rclist") ? null : presentJson.getJSONArray("rclist");
            presentItem.m_ResourceList = parseResourceList(rcArray);
            JSONArray ulArray = presentJson.isNull("aaul") ? null : presentJson.getJSONArray("aaul");
            presentItem.m_AlbumArtUriList = parseAlbumArtUriList(ulArray);
        }
        return presentItem;
    }

    private static List<UPnP.PresentItem_Resource> parseResourceList(JSONArray rcArray) throws Exception {
        List<UPnP.PresentItem_Resource> rcList;
        if (rcArray == null) {
            rcList = null;
        } else {
            // Null elements are kept as null entries, so the list keeps the same length and
            // indexes as the JSON array.
            rcList = new ArrayList<UPnP.PresentItem_Resource>(rcArray.length());
            for (int i = 0; i < rcArray.length(); i++) {
                rcList.add(rcArray.isNull(i) ? null : parseResource(rcArray.getJSONObject(i)));
            }
        }
        return rcList;
    }

    private static UPnP.PresentItem_Resource parseResource(JSONObject rcJson) throws Exception {
        UPnP.PresentItem_Resource pir;
        if (rcJson.equals(JSONObject.NULL)) {
            pir = null;
        } else {
            pir = new UPnP.PresentItem_Resource();
            // Unlike the present item's text fields, every resource key is read with getString or
            // getLong. A resource missing any key aborts the whole parse.
            pir.m_strUri      =  rcJson.getString("uri");
            pir.m_strProtocolInfo =  rcJson.getString("procinfo");
            pir.m_lDuration   =  rcJson.getLong("dura");
            pir.m_lSize        =  rcJson.getLong("size");
            pir.m_strProtection  =  rcJson.getString("proc");
            pir.m_lBitrate      =  rcJson.getLong("bitrate");
            pir.m_lBitsPerSample =  rcJson.getLong("bitper");
            pir.m_lSampleFrequency =  rcJson.getLong("sampfreq");
            pir.m_lNbAudioChannels =  rcJson.getLong("audioch");
            pir.m_strResolution =  rcJson.getString("solution");
            pir.m_lColorDepth =  rcJson.getLong("color");
        }

        return pir;
    }

    private static List<UPnP.PresentItem_AlbumArtUri> parseAlbumArtUriList(JSONArray ulArray) throws Exception {
        List<UPnP.PresentItem_AlbumArtUri> rlList;
        if (ulArray == null) {
            rlList = null;
        } else {
            rlList = new ArrayList<UPnP.PresentItem_AlbumArtUri>(ulArray.length());
            for (int i = 0; i < ulArray.length(); i++) {
                rlList.add(ulArray.isNull(i) ? null : parseAlbumArtUri(ulArray.getJSONObject(i)));
            }
        }
        return rlList;
    }

    private static UPnP.PresentItem_AlbumArtUri parseAlbumArtUri(JSONObject paaJson) throws Exception {
        UPnP.PresentItem_AlbumArtUri paa;
        if (paaJson.equals(JSONObject.NULL)) {
            paa = null;
        } else {
            // The constructor argument is overwritten on the next line by the value from "uri".
            paa = new UPnP.PresentItem_AlbumArtUri("");
            paa.m_strAlbumArtUri = paaJson.getString("uri");
        }
        return paa;
    }

    /**
     * mediaInfo is not read. The result has only the default field values of a newly constructed
     * RemoteItemDesc.
     */
    public static UPnP.RemoteItemDesc formatFromItem(IXMediaInfo mediaInfo) {
        UPnP.RemoteItemDesc itemDesc = new UPnP.RemoteItemDesc();

        return itemDesc;
    }
}
