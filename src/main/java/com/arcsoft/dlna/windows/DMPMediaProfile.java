/*
 * Builds the lists of formats accepted for photos, video and music, as AVDeviceCaps entries shaped
 * for the field-by-field equal checks in UPnPUtils. Each getter fills a new list on every call, so
 * a caller may change what it gets without affecting later calls. Entries made with the
 * three-argument constructor get network "*", which matches any network, and transport http-get.
 */
package com.arcsoft.dlna.windows;

import com.arcsoft.dlna.windows.UPnPUtils.AVDeviceCaps;

import java.util.ArrayList;

public class DMPMediaProfile {


    /**
     * Photo entries carry an empty PN key rather than null, so only transport, network, MIME type
     * and container can tell them apart.
     */
    public static ArrayList<AVDeviceCaps> getPhotoProfiles() {
        ArrayList<AVDeviceCaps> profiles = new ArrayList<AVDeviceCaps>() {
            {
                add(new AVDeviceCaps("image/jpeg", "image/jpeg", ""));
                add(new AVDeviceCaps("image/png", "image/png", ""));
                add(new AVDeviceCaps("image/bmp", "image/bmp", ""));
                add(new AVDeviceCaps("image/x-ms-bmp", "image/x-ms-bmp", ""));
                add(new AVDeviceCaps("image/x-bmp", "image/x-bmp", ""));
                add(new AVDeviceCaps("image/gif", "image/gif", ""));
            }
        };
        return profiles;

    }

    /**
     * Each type appears once per transport because equalTransport compares the text exactly,
     * ignoring case, with no wildcard; an item parsed from rtsp-rtp-udp:*:video/mp4:* can match
     * only the third entry.
     */
    public static ArrayList<AVDeviceCaps> getVideoProfiles() {
        ArrayList<AVDeviceCaps> profiles = new ArrayList<AVDeviceCaps>() {
            {
                add(new AVDeviceCaps("video/mp4", "video/mp4", "", "http-get"));
                add(new AVDeviceCaps("video/3gpp", "video/3gpp", "", "http-get"));
                add(new AVDeviceCaps("video/mp4", "video/mp4", "", "rtsp-rtp-udp"));
                add(new AVDeviceCaps("video/3gpp", "video/3gpp", "", "rtsp-rtp-udp"));
            }
        };
        return profiles;
    }

    public static ArrayList<AVDeviceCaps> getMusicProfiles() {
        ArrayList<AVDeviceCaps> profiles = new ArrayList<AVDeviceCaps>() {
            {
                // Keys keep the DLNA.ORG_PN= prefix because GetProtocol_DLNA_PN_KEY returns the
                // whole match, prefix included, so these strings compare directly with parsed
                // keys.
                add(new AVDeviceCaps("audio/mpeg", "audio/mpeg", "DLNA.ORG_PN=MP3"));
                add(new AVDeviceCaps("audio/mpeg", "audio/mpeg", "DLNA.ORG_PN=MP3X"));

                add(new AVDeviceCaps("audio/3gpp", "audio/3gpp", "DLNA.ORG_PN=AMR_3GPP"));
                add(new AVDeviceCaps("audio/3gpp", "audio/3gpp", "DLNA.ORG_PN=AMR_WBplus"));

                // Container and MIME type differ here, and equalCONTENTFORMAT and equalMimeType
                // check these two fields separately.
                add(new AVDeviceCaps("audio/3gpp", "audio/vnd.dlna.adts", "DLNA.ORG_PN=AAC_ADTS"));
                add(new AVDeviceCaps("audio/3gpp", "audio/vnd.dlna.adts", "DLNA.ORG_PN=AAC_ADTS_320"));
                add(new AVDeviceCaps("audio/3gpp", "audio/3gpp", "DLNA.ORG_PN=AAC_ISO"));
                add(new AVDeviceCaps("audio/3gpp", "audio/3gpp", "DLNA.ORG_PN=AAC_ISO_320"));
                add(new AVDeviceCaps("audio/3gpp", "audio/3gpp", "DLNA.ORG_PN=AAC_LTP_ISO"));
                add(new AVDeviceCaps("audio/3gpp", "audio/vnd.dlna.adts", "DLNA.ORG_PN=AAC_LTP_ISO"));
                add(new AVDeviceCaps("audio/3gpp", "audio/vnd.dlna.adts", "DLNA.ORG_PN=HEAAC_L2_ADTS"));
                add(new AVDeviceCaps("audio/3gpp", "audio/3gpp", "DLNA.ORG_PN=HEAAC_L2_ISO"));
                add(new AVDeviceCaps("audio/3gpp", "audio/vnd.dlna.adts", "DLNA.ORG_PN=HEAAC_L3_ADTS"));
                add(new AVDeviceCaps("audio/3gpp", "audio/3gpp", "DLNA.ORG_PN=HEAAC_L3_ISO"));
                add(new AVDeviceCaps("audio/3gpp", "audio/3gpp", "DLNA.ORG_PN=BSAC_ISO"));

                add(new AVDeviceCaps("audio/mp4", "audio/mp4", "DLNA.ORG_PN=AAC_ISO"));
                add(new AVDeviceCaps("audio/mp4", "audio/mp4", "DLNA.ORG_PN=AAC_ISO_320"));
                add(new AVDeviceCaps("audio/mp4", "audio/mp4", "DLNA.ORG_PN=AAC_LTP_ISO"));
                add(new AVDeviceCaps("audio/mp4", "audio/mp4", "DLNA.ORG_PN=HEAAC_L2_ISO"));
                add(new AVDeviceCaps("audio/mp4", "audio/mp4", "DLNA.ORG_PN=HEAAC_L3_ISO"));
                add(new AVDeviceCaps("audio/mp4", "audio/mp4", "DLNA.ORG_PN=BSAC_ISO"));

                // An empty key is not null: with key checking on, these entries accept items with
                // no PN key, which parse to null and count as a match, but reject any item
                // carrying a DLNA.ORG_PN value.
                add(new AVDeviceCaps("audio/x-aac", "audio/x-aac", ""));
                add(new AVDeviceCaps("audio/aac", "audio/aac", ""));
                add(new AVDeviceCaps("audio/wav", "audio/wav", ""));
                add(new AVDeviceCaps("audio/x-wav", "audio/x-wav", ""));

                add(new AVDeviceCaps("audio/amr", "audio/amr", ""));
                add(new AVDeviceCaps("audio/x-amr", "audio/x-amr", ""));

                add(new AVDeviceCaps("audio/midi", "audio/midi", ""));
                add(new AVDeviceCaps("audio/x-midi", "audio/x-midi", ""));

                add(new AVDeviceCaps("application/ogg", "application/ogg", ""));
            }
        };

        return profiles;
    }

}
