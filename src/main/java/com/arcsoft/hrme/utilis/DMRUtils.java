/*
 * Helpers for working with a DLNA media renderer. They compare the playing URL, map numeric media
 * and content type codes between the engine and the renderer, and turn a list of remote items into
 * an M3U file or a playlist object. They also rebuild a list of media info objects from the track
 * metadata a renderer reports. Both playlist builders take the URI and duration from the first
 * resource of each item, so every item they receive needs a present item with at least one
 * resource. getDMRPlaylist ties CommFun's metadata parsing to the private type mapping further
 * down.
 */
package com.arcsoft.hrme.utilis;

import android.content.Context;

import com.arcsoft.adk.atv.MRCPCallback;
import com.arcsoft.adk.atv.UPnP;
import com.arcsoft.base.TimeUtil;
import com.arcsoft.dlna.CommFun;
import com.arcsoft.dlna.windows.UPnPUtils;
import com.arcsoft.hrme.entity.IXMediaInfo;
import com.arcsoft.hrme.mock.MediaInfoFactory;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DMRUtils {
    /**
     * Null-safe URL comparison. Two nulls count as playing the same thing, one null against a
     * non-null never matches, and otherwise the strings must be equal.
     */
    public static boolean isDMRPlaying(UPnP.MediaRenderDesc mrDesc, String curUrl) {
        if ((mrDesc.m_strURL == null) && (curUrl == null)) {
            return true;
        }

        if ((curUrl == null) && (mrDesc.m_strURL != null)) {
            return false;
        }

        if ((curUrl != null) && (mrDesc.m_strURL == null)) {
            return false;
        }

        return mrDesc.m_strURL.equals(curUrl);
    }

    /**
     * Maps engine codes 52, 53 and 54 to renderer content types 1, 2 and 3; any other code gives
     * 0.
     */
    public static int getDMRContentTypeFromEngineMediaType(int engineMediaType) {
        int nContentType = 0;

        switch (engineMediaType) {
            case 52:
                nContentType = 1;
                break;
            case 53:
                nContentType = 2;
                break;
            case 54:
                nContentType = 3;
                break;
        }
        return nContentType;
    }

    /**
     * Each item adds a line break, an #EXTINF line, another line break and the URI of its first
     * resource. The #EXTINF line holds title, artist, album and duration separated by bars. The
     * duration is multiplied by 1000, so 245 becomes 245000. Null fields are appended as the text
     * null by string concatenation, and an empty playlist writes an empty file.
     */
    public static String savePlaylistToM3UFile(Context context,
                                               List<UPnP.RemoteItemDesc> playlist) {
        String strM3u = "";

        for (int i = 0; i < playlist.size(); i++) {
            UPnP.RemoteItemDesc itemDesc = playlist.get(i);
            strM3u += "\r\n";
            strM3u += "#EXTINF:";
            strM3u += itemDesc.m_strTitle;
            strM3u += "|";
            strM3u += itemDesc.m_PresentItem.m_strArtist;
            strM3u += "|";
            strM3u += itemDesc.m_PresentItem.m_strAlbum;
            strM3u += "|";
            strM3u += Long.toString(itemDesc.m_PresentItem.m_ResourceList
                .get(0).m_lDuration * 1000L);
            strM3u += "\r\n";
            strM3u += itemDesc.m_PresentItem.m_ResourceList.get(0).m_strUri;
        }
        FileOutputStream dos = null;

        // The file is opened in private mode, replacing any earlier content. Open and write errors
        // are only printed, and the built string is returned either way.
        try {
            dos = context.openFileOutput("selfplaylist.m3u",
                Context.MODE_PRIVATE);
            // getBytes encodes with the platform default charset.
            byte[] byM3u = strM3u.getBytes();
            dos.write(byM3u);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return strM3u;
    }

    /**
     * Builds the path from the package name and the same file name that savePlaylistToM3UFile
     * writes.
     */
    public static String getDefaultM3uFilePath(Context context) {
        String filePath = "/data/data/" + context.getPackageName()
            + "/files/selfplaylist.m3u";
        return filePath;

    }

    /**
     * Copies title, album, artist, first resource URI and duration into one playlist item per
     * input, in input order. Here the duration is copied unscaled, unlike the M3U line.
     */
    public static UPnP.SelfDMRPlaylist formatSelfDMRPlayList( List<UPnP.RemoteItemDesc> playlist) {
        List<UPnP.SelfDMRPlaylistItem> itemList = new ArrayList<UPnP.SelfDMRPlaylistItem>();

        for (int i = 0; i < playlist.size(); i++) {
            UPnP.RemoteItemDesc itemDesc = playlist.get(i);
            UPnP.SelfDMRPlaylistItem plItem = new UPnP.SelfDMRPlaylistItem();
            plItem.m_strUrl = itemDesc.m_PresentItem.m_ResourceList.get(0).m_strUri;
            plItem.m_strTitle = itemDesc.m_strTitle;
            plItem.m_strAlbum = itemDesc.m_PresentItem.m_strAlbum;
            plItem.m_strArtist = itemDesc.m_PresentItem.m_strArtist;
            plItem.m_lDuration = itemDesc.m_PresentItem.m_ResourceList.get(0).m_lDuration;

            itemList.add(plItem);

        }
        UPnP.SelfDMRPlaylist retPlaylist = new UPnP.SelfDMRPlaylist();
        retPlaylist.m_playlist = itemList;

        return retPlaylist;

    }

    public static String loadDefaultM3uMetaData(Context context, int selType) {
        return "";
    }

    /**
     * The content type read from the track metadata selects both the media type passed to
     * MediaInfoFactory and the branch. Types 11 and 12 carry a whole playlist decoded from the
     * metadata, which gives one entry per playlist item. Any other type gives a single entry.
     */
    public static List<IXMediaInfo> getDMRPlaylist(MRCPCallback.DataOnGetPositionInfo DataOnGetPosInfo) {
        List<IXMediaInfo> mediaInfos = new ArrayList<IXMediaInfo>();
        int nContentType = CommFun.DMRGetContentType(DataOnGetPosInfo.m_strTrackMetadata);
        int mediaType = getOutMediaTypeFrom(nContentType);

        if (isDMRSelfPlaylist(nContentType)) {
            UPnP.SelfDMRPlaylist selfList = CommFun.DMRGetSelfPlaylistInfo(DataOnGetPosInfo.m_strTrackMetadata);
            for (UPnP.SelfDMRPlaylistItem playitemInfo : selfList.m_playlist) {
                IXMediaInfo info = MediaInfoFactory.formatMediaInfo(playitemInfo, mediaType);
                mediaInfos.add(info);
            }
        } else {
            // For a single track, only the duration parsed from the duration string and a title
            // taken from the metadata's file name are known; artist and album stay null.
            UPnP.MediaInfoBase mediaInfo = new UPnP.MediaInfoBase();
            mediaInfo.m_lDuration = TimeUtil.convertTimeStringToSec(DataOnGetPosInfo.m_strTrackDuration);
            mediaInfo.m_strTitle = CommFun.DMRGetFileNameFromMeta(DataOnGetPosInfo.m_strTrackMetadata);
            mediaInfo.m_strArtist = null;
            mediaInfo.m_strAlbum = null;
            IXMediaInfo info = MediaInfoFactory.formatMediaInfo(mediaInfo, mediaType);
            mediaInfos.add(info);
        }
        return mediaInfos;
    }

    private static boolean isDMRSelfPlaylist(int nContentType) {
        return (nContentType == 11)
            || (nContentType == 12);
    }

    /**
     * Content type 1 maps to 2, types 2 and 11 map to 1, types 3 and 12 map to 3, and anything
     * else maps to 0. Each playlist type therefore shares its media type with one single-track
     * type.
     */
    private static int getOutMediaTypeFrom(int nContentType) {
        int mediaType = 0;

        switch (nContentType) {
            case 1:
                mediaType = 2;
                break;
            case 2:
            case 11:
                mediaType = 1;
                break;
            case 3:
            case 12:
                mediaType = 3;
                break;
        }
        return mediaType;
    }

    /**
     * Parses each sink string in order and drops those UPnPUtils returns null for, so the list may
     * be shorter than the array or empty. A null array throws.
     */
    public static List<UPnPUtils.AVDeviceCaps> ExtractAVDeviceCaps( String[] SinkValues){

        List<UPnPUtils.AVDeviceCaps> rs = new ArrayList<>();
        for (int i = 0; i < SinkValues.length; i++) {
            UPnPUtils.AVDeviceCaps caps = UPnPUtils.ExtractAVDeviceCaps(SinkValues[i]);
            if(caps != null) {
                rs.add(caps);
            }
        }
        return rs;

    }
}
