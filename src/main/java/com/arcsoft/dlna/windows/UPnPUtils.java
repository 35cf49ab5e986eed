/*
 * Parses DLNA protocolInfo strings of the form transport:network:type:extra into AVDeviceCaps and
 * picks the first resource of a remote item that a player can handle. On the caps route,
 * ExtractAVDeviceCaps splits the string, AVPresentItemCaps adds the DLNA.ORG_CI flag, and the
 * result is compared with each sink entry in turn. On the string route, protocolInfo is only
 * searched for listed MIME substrings.
 */
package com.arcsoft.dlna.windows;

import com.arcsoft.adk.atv.UPnP.PresentItem_Resource;
import com.arcsoft.adk.atv.UPnP.RemoteItemDesc;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UPnPUtils {
    private static final String LOG_TAG = UPnPUtils.class.getSimpleName();

    /**
     * Every field keeps raw text: the PN key keeps its DLNA.ORG_PN= prefix and is null when
     * absent; for application/ types the MIME type ends with ';' and the content format keeps its
     * CONTENTFORMAT="..." wrapper.
     */
    public static class AVDeviceCaps {
        /**
         * 根据客户端传递过来的字段解析得到的所有的支持格式都给保存下来
         */
        public String mstrTransPort;
        public String mstrNetWork;
        public String mstrmimeType;
        public String mstrCONTENTFORMAT;
        public String mstrDLNAPN_KEY;

        public AVDeviceCaps() {
        }

        /**
         * Network "*" passes equalNetwork against any value.
         */
        public AVDeviceCaps(String containerFormat, String mimeType, String DLNAPN_KEY) {
            mstrmimeType = mimeType;
            mstrCONTENTFORMAT = containerFormat;
            mstrDLNAPN_KEY = DLNAPN_KEY;
            mstrNetWork = "*";
            mstrTransPort = "http-get";
        }

        public AVDeviceCaps(String containerFormat, String mimeType, String DLNAPN_KEY, String transPort) {
            mstrmimeType = mimeType;
            mstrCONTENTFORMAT = containerFormat;
            mstrDLNAPN_KEY = DLNAPN_KEY;
            mstrNetWork = "*";
            mstrTransPort = transPort;
        }

        /**
         * No wildcard is honoured here, and a null on either side never matches.
         */
        public boolean equalTransport(AVDeviceCaps cap) {
            if (mstrTransPort == null || cap.mstrTransPort == null)
                return false;

            return mstrTransPort.equalsIgnoreCase(cap.mstrTransPort);

        }

        /**
         * A "*" anywhere in either value matches everything, while a null on either side does not.
         */
        public boolean equalNetwork(AVDeviceCaps cap) {
            if (mstrNetWork == null || cap.mstrNetWork == null)
                return false;

            if (mstrNetWork.contains("*") || cap.mstrNetWork.contains("*"))
                return true;

            return mstrNetWork.equalsIgnoreCase(cap.mstrNetWork);
        }

        /**
         * True when the MIME type is missing or has no '/', as in a bare value such as mp3.
         */
        public boolean IsInvalidMimeTypeForCTT() {
            if (mstrmimeType == null)
                return true;
            return !mstrmimeType.contains("/");

        }

        public boolean equalMimeType(AVDeviceCaps cap) {
            if (mstrmimeType == null || cap.mstrmimeType == null)
                return false;

            if (mstrmimeType.contains("*") || cap.mstrmimeType.contains("*"))
                return true;

            return mstrmimeType.equalsIgnoreCase(cap.mstrmimeType);
        }

        public boolean equalCONTENTFORMAT(AVDeviceCaps cap) {
            if (mstrCONTENTFORMAT == null || cap.mstrCONTENTFORMAT == null)
                return false;

            if (mstrCONTENTFORMAT.contains("*") || cap.mstrCONTENTFORMAT.contains("*"))
                return true;

            return mstrCONTENTFORMAT.equalsIgnoreCase(cap.mstrCONTENTFORMAT);
        }

        /**
         * The reverse of the other checks: a null key on either side counts as a match, so a
         * missing PN never excludes an entry, while an empty key equals only another empty key.
         */
        public boolean equalDLNAPN_KEY(AVDeviceCaps cap) {
            if (mstrDLNAPN_KEY == null || cap.mstrDLNAPN_KEY == null)
                return true;

            return mstrDLNAPN_KEY.equalsIgnoreCase(cap.mstrDLNAPN_KEY);
        }

    }

    public static class AVPresentItemCaps extends AVDeviceCaps {

        /**
         * 0 or 1 from DLNA.ORG_CI when present, -1 when absent.
         */
        public int miCIFlag = -1;

        /**
         * The CI flag stays -1 until ExtractAVPresentItemCaps sets it.
         */
        public AVPresentItemCaps(AVDeviceCaps cap) {
            mstrTransPort = cap.mstrTransPort;
            mstrNetWork = cap.mstrNetWork;
            mstrmimeType = cap.mstrmimeType;
            mstrCONTENTFORMAT = cap.mstrCONTENTFORMAT;
            mstrDLNAPN_KEY = cap.mstrDLNAPN_KEY;
        }

        /**
         * Returns null when protocolInfo has fewer than four colon-separated fields; the CI flag
         * is searched across the whole string, not only the fourth field.
         */
        public static AVPresentItemCaps ExtractAVPresentItemCaps(String strProtocolInfo) {
            AVPresentItemCaps ret = null;
            AVDeviceCaps cap = ExtractAVDeviceCaps(strProtocolInfo);
            if (cap != null) {
                ret = new AVPresentItemCaps(cap);
                ret.miCIFlag = GetProtocol_DLNA_CI_KEY(strProtocolInfo);

            }
            return ret;

        }

        /**
         * Sink entries are tried in order and the loop stops at the first that passes; an empty
         * list gives false. For an item from http-get:*:image/png:* with needPNKey false, the jpeg
         * entry fails on MIME type and the png entry matches on all four fields.
         */
        public boolean MatchProtocol(List<AVDeviceCaps> sinkCaps, boolean needPNKey) {
            if (sinkCaps == null || this == null)
                return false;

            boolean bMatch = false;
            for (int j = 0; j < sinkCaps.size(); j++) {
                AVDeviceCaps sCap = sinkCaps.get(j);

                if (sCap.equalTransport(this) && sCap.equalNetwork(this) && sCap.equalMimeType(this) &&
                        sCap.equalCONTENTFORMAT(this))
                    bMatch = true;
                else
                    bMatch = false;

                if (needPNKey && bMatch && this.mstrDLNAPN_KEY != null)
                    bMatch = sCap.equalDLNAPN_KEY(this);

                if (bMatch)
                    break;
            }
            return bMatch;
        }
    }

    /**
     * strProtocolInfo must be non-null. "&quot;" is turned into a quote first so the CONTENTFORMAT
     * pattern, which looks for literal quotes, also matches escaped input. The split is on every
     * colon, so a colon inside a field shifts the fields after it.
     */
    public static AVDeviceCaps ExtractAVDeviceCaps(String strProtocolInfo) {
        AVDeviceCaps cap = null;

        String strTmp = strProtocolInfo;
        strTmp = strTmp.replace("&quot;", "\"");
        String[] strArray = strTmp.split(":");
        // Fields after the fourth are ignored.
        if (strArray.length < 4)
            return null;
        cap = new AVDeviceCaps();
        cap.mstrTransPort = strArray[0];
        cap.mstrNetWork = strArray[1];
        // For application/ types the third field is split by regex into a MIME part and a content
        // format part; if a pattern finds nothing, that field stays null and then fails
        // equalMimeType or equalCONTENTFORMAT against every sink entry.
        if (strArray[2].contains("application/")) {

            // The greedy .+ runs to the last letter or digit followed by ';', so
            // application/x-test;CONTENTFORMAT="video/mp4" gives the MIME type application/x-test;
            // with its semicolon.
            Pattern pat = Pattern.compile("(application/).+[0-9a-zA-Z];");
            Matcher m = pat.matcher(strArray[2]);
            while (m.find()) {
                String str = m.group();
                cap.mstrmimeType = str;
            }
            // On the same input this yields CONTENTFORMAT="video/mp4" with prefix and quotes, so
            // it equals a sink container only if the sink holds that same wrapped text or a "*".
            pat = Pattern.compile("(CONTENTFORMAT=\").+[0-9a-zA-Z/]\"");
            m = pat.matcher(strArray[2]);
            while (m.find()) {
                String str = m.group();
                cap.mstrCONTENTFORMAT = str;
            }
        } else {
            // wav 需要特殊处理
            if (strArray[2].contains("wav")) {
                // Removes every x- or X- in the field, so audio/x-wav becomes audio/wav; this runs
                // for any type containing wav.
                strArray[2] = strArray[2].replace("x-", "");
                strArray[2] = strArray[2].replace("X-", "");
            }
            // Non-application types store the same text as MIME type and container, so a sink
            // entry is tested twice against one value.
            cap.mstrmimeType = strArray[2];
            cap.mstrCONTENTFORMAT = strArray[2];
        }
        // The key is read from the fourth field only:
        // http-get:*:audio/mpeg:DLNA.ORG_PN=MP3;DLNA.ORG_OP=01 yields DLNA.ORG_PN=MP3.
        cap.mstrDLNAPN_KEY = GetProtocol_DLNA_PN_KEY(strArray[3]);
        return cap;
    }

    /**
     * Returns the first match, prefix included, or null when there is none; the name ends at the
     * first character that is not a letter, digit or underscore.
     */
    private static String GetProtocol_DLNA_PN_KEY(String strProtocolInfo) {
        String ret = null;
        Pattern pat = Pattern.compile("(DLNA.ORG_PN=)[0-9a-zA-Z_]+");
        Matcher m = pat.matcher(strProtocolInfo);
        while (m.find()) {
            String str = m.group();
            ret = str;
            break;
        }
        return ret;
    }

    private static int GetProtocol_DLNA_CI_KEY(String strProtocolInfo) {
        Pattern pat = Pattern.compile("(DLNA.ORG_CI=)[0|1]");
        Matcher m = pat.matcher(strProtocolInfo);
        while (m.find()) {
            String strTmp = m.group();
            if (strTmp.contains("0"))
                return 0;
            else if (strTmp.contains("1"))
                return 1;
        }
        return -1;
    }

    /**
     * 该方法是遍历itemDes中的所有资源来捕捉sink设备是否能够播放，其中比较字段包括: TransPort,
     * NetWork, mimeType, CONTENTFORMAT, DLNA_PN_KEY等字段的比较
     *
     * @param deviceCapsList sink设备支持的格式
     * @param itemDes 播放的资源
     * @return 第一个能够播放的资源，没有则返回null
     */
    public static PresentItem_Resource DMPVideoMatchProtocol(ArrayList<AVDeviceCaps> deviceCapsList, RemoteItemDesc itemDes) {
        // Resources are tried in list order; a protocolInfo that cannot be parsed gives a null
        // itemCap, which the overload below rejects.
        for (int i = 0; i < itemDes.m_PresentItem.m_ResourceList.size(); i++) {
            PresentItem_Resource resource = itemDes.m_PresentItem.m_ResourceList.get(i);
            AVPresentItemCaps itemCap = AVPresentItemCaps.ExtractAVPresentItemCaps(resource.m_strProtocolInfo);
            if (DMPVideoMatchProtocol(deviceCapsList, itemCap))
                return resource;
        }
        return null;
    }

    /**
     * 比较itemCap与sink设备支持的格式是否匹配
     *
     * @param deviceCapsList sink设备支持的格式
     * @param itemCap 资源的protocolInfo解析结果
     * @return true支持播放，false不支持播放
     */
    private static boolean DMPVideoMatchProtocol(ArrayList<AVDeviceCaps> deviceCapsList, AVPresentItemCaps itemCap) {
        List<AVDeviceCaps> sinkCaps = deviceCapsList;
        if (sinkCaps == null || itemCap == null)
            return false;

        boolean bMatch = false;
        for (int j = 0; j < sinkCaps.size(); j++) {
            AVDeviceCaps sCap = sinkCaps.get(j);

            if (sCap.equalTransport(itemCap) && sCap.equalNetwork(itemCap) && sCap.equalMimeType(itemCap) &&
                    sCap.equalCONTENTFORMAT(itemCap))
                bMatch = true;
            else
                bMatch = false;


            // When the item has a PN key and the sink entry's key is non-null, the two keys are
            // not compared; instead the item key must contain a term from each of four groups.
            // DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520 has AVC, MP4, BL and AAC and passes;
            // DLNA.ORG_PN=AVC_TS_MP_HD_AC3_T has neither MP4 nor 3GPP and fails.
            if (bMatch && itemCap.mstrDLNAPN_KEY != null) {

                // A sink entry with a null key skips the group test and accepts any item key.
                if (sCap.mstrDLNAPN_KEY == null || itemCap.mstrDLNAPN_KEY == null)
                    bMatch = true;
                else {
                    boolean MPEG4_AVC = itemCap.mstrDLNAPN_KEY.contains("MPEG4") || itemCap.mstrDLNAPN_KEY.contains("AVC");
                    boolean MP4_3GPP = itemCap.mstrDLNAPN_KEY.contains("MP4") || itemCap.mstrDLNAPN_KEY.contains("3GPP");
                    // MP also occurs inside MPEG4 and MP4, so this group holds whenever either of
                    // those appears.
                    boolean P2_MP = itemCap.mstrDLNAPN_KEY.contains("P2") || itemCap.mstrDLNAPN_KEY.contains("H263") ||
                            itemCap.mstrDLNAPN_KEY.contains("BL") || itemCap.mstrDLNAPN_KEY.contains("MP");
                    boolean AAC_MPEG1 = itemCap.mstrDLNAPN_KEY.contains("AAC") || itemCap.mstrDLNAPN_KEY.contains("AMR") || itemCap.mstrDLNAPN_KEY.contains("MPEG1_L3");

                    if (MPEG4_AVC && MP4_3GPP && P2_MP && AAC_MPEG1)
                        bMatch = true;
                    else
                        bMatch = false;
                }
            }

            if (bMatch)
                break;
        }
        return bMatch;
    }

    /**
     * 该方法是遍历itemDes中的所有资源来捕捉sink设备是否能够播放
     * 其中比较字段包括: protocolInfo中的mimeType字段的比较
     *
     * @param itemDes 播放的资源
     * @return 第一个能够播放的资源，没有则返回null
     */
    public static PresentItem_Resource DMPAudioMatchProtocol(RemoteItemDesc itemDes) {
        // No sink list is consulted; only each resource's own protocolInfo text decides, and the
        // first resource that passes is returned.
        for (int i = 0; i < itemDes.m_PresentItem.m_ResourceList.size(); i++) {
            PresentItem_Resource resource = itemDes.m_PresentItem.m_ResourceList.get(i);
            if (DMPAudioMatchProtocol(resource.m_strProtocolInfo))
                return resource;
        }
        return null;
    }

    private static boolean DMPAudioMatchProtocol(String strProtocolInfo) {
        // Matching is by substring anywhere in protocolInfo; audio/mpeg also needs MP3 somewhere
        // in the string, such as in DLNA.ORG_PN=MP3, while the other types pass on the type alone.
        return (strProtocolInfo.contains("audio/mpeg") && strProtocolInfo.contains("MP3")) ||
                strProtocolInfo.contains("audio/3gpp")
                || strProtocolInfo.contains("audio/mp4")
                || strProtocolInfo.contains("audio/x-aac") || strProtocolInfo.contains("audio/aac") || strProtocolInfo.contains("audio/amr") || strProtocolInfo.contains("audio/x-amr") || strProtocolInfo.contains("audio/x-wav") || strProtocolInfo.contains("audio/wav") || strProtocolInfo.contains("audio/midi") || strProtocolInfo.contains("audio/x-midi") || strProtocolInfo.contains("application/ogg") || strProtocolInfo.contains("audio/ogg") || strProtocolInfo.contains("audio/x-ogg") || strProtocolInfo.contains("audio/xmf")
                || strProtocolInfo.contains("audio/x-xmf")
                || strProtocolInfo.contains("audio/mxmf")
                || strProtocolInfo.contains("audio/x-mxmf")
                || strProtocolInfo.contains("audio/rtttl")
                || strProtocolInfo.contains("audio/x-rtttl")
                || strProtocolInfo.contains("audio/rtx")
                || strProtocolInfo.contains("audio/x-rtx")
                || strProtocolInfo.contains("audio/ota")
                || strProtocolInfo.contains("audio/x-ota")
                || strProtocolInfo.contains("audio/imy")
                || strProtocolInfo.contains("audio/x-imy")
                || strProtocolInfo.contains("audio/imelody");

    }

    /**
     * Same first-match scan as DMPAudioMatchProtocol, but with the narrower list below.
     */
    public static PresentItem_Resource DMPAudioMatchProtocol2(RemoteItemDesc itemDes) {
        for (int i = 0; i < itemDes.m_PresentItem.m_ResourceList.size(); i++) {
            PresentItem_Resource resource = itemDes.m_PresentItem.m_ResourceList.get(i);
            if (DMPAudioMatchProtocol2(resource.m_strProtocolInfo))
                return resource;
        }
        return null;
    }


    /**
     * Public entry points to the private string checks for a single protocolInfo.
     */
    public static boolean isDMPAudioMatchProtocol(String strProtocolInfo) {
        return DMPAudioMatchProtocol2(strProtocolInfo);
    }

    public static boolean isDMPVideoMatchProtocol(String strProtocolInfo) {
        return DMPVideoMatchProtocol(strProtocolInfo);
    }

    public static boolean isDMPPhotoMatchProtocol(String strProtocolInfo) {
        return DMPPhotoMatchProtocol(strProtocolInfo);
    }

    /**
     * Null or empty input is rejected first; compared with DMPAudioMatchProtocol, this list leaves
     * out the WAV, Ogg and imelody types.
     */
    private static boolean DMPAudioMatchProtocol2(String strProtocolInfo) {
        if (strProtocolInfo == null || strProtocolInfo.length() == 0)
            return false;

        boolean result = (strProtocolInfo.contains("audio/mpeg") && strProtocolInfo.contains("MP3")) ||
                strProtocolInfo.contains("audio/3gpp") ||
                strProtocolInfo.contains("audio/mp4")
                || strProtocolInfo.contains("audio/x-aac") || strProtocolInfo.contains("audio/aac") || strProtocolInfo.contains("audio/amr") || strProtocolInfo.contains("audio/x-amr")
                || strProtocolInfo.contains("audio/midi") || strProtocolInfo.contains("audio/x-midi") || strProtocolInfo.contains("audio/xmf")
                || strProtocolInfo.contains("audio/x-xmf")
                || strProtocolInfo.contains("audio/mxmf")
                || strProtocolInfo.contains("audio/x-mxmf")
                || strProtocolInfo.contains("audio/rtttl")
                || strProtocolInfo.contains("audio/x-rtttl")
                || strProtocolInfo.contains("audio/rtx")
                || strProtocolInfo.contains("audio/x-rtx")
                || strProtocolInfo.contains("audio/ota")
                || strProtocolInfo.contains("audio/x-ota")
                || strProtocolInfo.contains("audio/imy")
                || strProtocolInfo.contains("audio/x-imy");
        return result;
    }

    /**
     * Accepts any protocolInfo containing video/mp4 or video/3gpp, whatever the transport or PN
     * key.
     */
    private static boolean DMPVideoMatchProtocol(String strProtocolInfo) {

        if (strProtocolInfo == null || strProtocolInfo.length() == 0)
            return false;

        return strProtocolInfo.contains("video/mp4") ||
                strProtocolInfo.contains("video/3gpp");
    }

    private static boolean DMPPhotoMatchProtocol(String strProtocolInfo) {
        if (strProtocolInfo == null || strProtocolInfo.length() == 0)
            return false;

        return strProtocolInfo.contains("image/jpeg") || strProtocolInfo.contains("image/png") ||
                strProtocolInfo.contains("image/bmp") || strProtocolInfo.contains("image/x-ms-bmp") ||
                strProtocolInfo.contains("image/x-bmp") ||
                strProtocolInfo.contains("image/gif");
    }

    /**
     * Checks every resource whose URI equals url, ignoring case, and returns true if any of them
     * has an MP4, 3GPP or ADTS audio type; a URI match with another type does not end the search,
     * and no URI match gives false.
     */
    static boolean DMPAudioIsMP4or3GPP(String url, RemoteItemDesc itemDes) {
        for (int i = 0; i < itemDes.m_PresentItem.m_ResourceList.size(); i++) {
            PresentItem_Resource tmp = itemDes.m_PresentItem.m_ResourceList.get(i);
            if (tmp.m_strUri.equalsIgnoreCase(url)) {
                if (tmp.m_strProtocolInfo.contains("audio/mp4") || tmp.m_strProtocolInfo.contains("audio/3gpp") || tmp.m_strProtocolInfo.contains("audio/vnd.dlna.adts"))
                    return true;
            }
        }
        return false;
    }

    /**
     * MatchProtocol runs with needPNKey false, so PN keys are ignored and the first resource
     * matching a sink entry on transport, network, MIME type and container is returned.
     */
    public static PresentItem_Resource DMPPhotoMatchProtocol(ArrayList<AVDeviceCaps> deviceCapsList, RemoteItemDesc itemDes) {
        for (int i = 0; i < itemDes.m_PresentItem.m_ResourceList.size(); i++) {
            PresentItem_Resource resource = itemDes.m_PresentItem.m_ResourceList.get(i);
            AVPresentItemCaps itemCap = AVPresentItemCaps.ExtractAVPresentItemCaps(resource.m_strProtocolInfo);
            // protocolInfo with fewer than four fields cannot be parsed
            if (itemCap != null && itemCap.MatchProtocol(deviceCapsList, false))
                return resource;
        }
        return null;
    }

}
