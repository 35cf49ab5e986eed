/*
 * Turns a media item into a compact "type/uuid/path" string, and turns that string back into an
 * adk metadata record. formatUriPath builds the string. format splits it, decodes each part and
 * asks the matching Link*DataHelper for a cursor. It then has the db adapter convert the first row
 * into a MusicInfo, VideoInfo or PhotoInfo, and passes that to a private converter that builds the
 * Metadata subclass. Each converter sets strPath from LinkService.formatFileUri. When the stored
 * size is zero, it falls back to the file on disk for the size and, if needed, the title. No state
 * is kept between calls.
 */
package com.arcsoft.hrme.utilis;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.arcsoft.adk.atv.Metadata;
import com.arcsoft.adk.atv.MetadataAudio;
import com.arcsoft.adk.atv.MetadataImage;
import com.arcsoft.adk.atv.MetadataVideo;
import com.arcsoft.homelink.LinkService;
import com.arcsoft.homelink.dbhelper.LinkMusicDataHelper;
import com.arcsoft.homelink.dbhelper.LinkPhotoDataHelper;
import com.arcsoft.homelink.dbhelper.LinkVideoDataHelper;
import com.arcsoft.hrme.database.MusicItemDbAdapter;
import com.arcsoft.hrme.database.PhotoItemDbAdapter;
import com.arcsoft.hrme.database.VideoItemDbAdapter;
import com.arcsoft.hrme.entity.IXMediaDefinition;
import com.arcsoft.hrme.entity.IXMediaInfo;
import com.arcsoft.hrme.mock.MusicInfo;
import com.arcsoft.hrme.mock.PhotoInfo;
import com.arcsoft.hrme.mock.VideoInfo;

import java.io.File;

public class LinkDataUtils {
    private static final String LOG_TAG = LinkDataUtils.class.getSimpleName();
    /**
     * Builds "type/uuid/path", e.g. type Media_Type_Music, uuid "ab", path "x/y.mp3" gives "m/ab/x%2Fy.mp3".
     * Uri.encode escapes '/', so format() always gets exactly three segments back.
     */
    public static String formatUriPath(IXMediaInfo mediaInfo) {
        String strType;
        // type Media_Type_Music is music, type Media_Type_Photo is photo, everything else is
        // treated as video
        if (mediaInfo.getType() == IXMediaDefinition.Media_Type_Music) {
            strType = "m";
        } else if (mediaInfo.getType() == IXMediaDefinition.Media_Type_Photo) {
            strType = "p";
        } else {
            strType = "v";
        }
        return strType + "/" + Uri.encode(mediaInfo.getServerUUID()) + "/" + Uri.encode(mediaInfo.getPath());
    }

    /**
     * Returns null when the helper gives no cursor or an empty one. A string with fewer than three
     * segments throws ArrayIndexOutOfBoundsException on schemas[1] or schemas[2].
     */
    public static Metadata.MetadataInfo format(Context context, String filePathInfo) {
        Metadata.MetadataInfo metadataInfo = null;
        // String.split drops trailing empty segments, so an encoded empty path ("m/ab/") yields
        // only two elements.
        String[] schemas   = filePathInfo.split("/");
        String type = Uri.decode(schemas[0]);
        String  devID = Uri.decode(schemas[1]);
        String  filePath = Uri.decode(schemas[2]);
        // The match ignores case, so "M" also selects the music branch.
        if (type.compareToIgnoreCase("m") == 0) {
            Cursor cursor = null;
            try {
                cursor = LinkMusicDataHelper.getMusicInfo(context, devID, filePath);
                if (cursor != null && cursor.moveToFirst()) {
                    MusicInfo musicInfo = MusicItemDbAdapter.formatItemInfo(cursor);
                    // formatItemInfo reads the row before the finally block closes the cursor,
                    // which happens even on this early return.
                    return formatAudioInfo(musicInfo);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (type.compareToIgnoreCase("v") == 0) {
            Cursor cursor = null;
            try {
                cursor = LinkVideoDataHelper.getVideoInfo(context, devID, filePath);
                if (cursor != null && cursor.moveToFirst()) {
                    VideoInfo videoInfo = VideoItemDbAdapter.formatItemInfo(cursor);
                    return formatVideoInfo(videoInfo);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            // Any type letter other than m or v, including "p" and unknown letters, is looked up
            // as a photo.
            Cursor cursor = null;
            try {
                cursor = LinkPhotoDataHelper.getPhotoInfo(context, devID, filePath);
                if (cursor != null && cursor.moveToFirst()) {
                    PhotoInfo photoInfo = PhotoItemDbAdapter.formatItemInfo(cursor);
                    return formatImageInfo(photoInfo);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        
        // metadataInfo is never reassigned, so reaching this line means no row was found and null
        // is returned.
        return metadataInfo;
    }

    /**
     * Artist and album are blanked and resolution is zeroed instead of being read from the source
     * item.
     */
    private static MetadataVideo.VideoInfo formatVideoInfo(VideoInfo mediaInfo) {
        MetadataVideo.VideoInfo videoInfo = new MetadataVideo.VideoInfo();
        videoInfo.lIndex =0;
        videoInfo.strPath = LinkService.formatFileUri(mediaInfo.getServerUUID(), mediaInfo.getPath()).toString();
        videoInfo.lSize = mediaInfo.getSize();
        videoInfo.strMimeType = mediaInfo.getMimeType();
        videoInfo.strTitle = mediaInfo.getName();
        videoInfo.lDuration = mediaInfo.getDuration();
        videoInfo.strArtist = "";
        videoInfo.strAlbum = "";
        videoInfo.strDate = mediaInfo.getCreateTime();
        videoInfo.lResolutionX=0;
        videoInfo.lResolutionY=0;

        // A stored size of zero triggers a fallback that treats strPath as a filesystem path. If
        // that file exists, its length replaces the size.
        if (videoInfo.lSize == 0) {
            File file = new File(videoInfo.strPath);
            if (file.exists()) {
                videoInfo.lSize = file.length();
                // A title is only derived when the stored name is null. For example,
                // "clip.part.mp4" has its last dot at index 9, giving "clip.part".
                if (videoInfo.strTitle == null) {
                    String strName = file.getName();
                    int len = strName.lastIndexOf('.');
                    // A name whose only dot is at index 0, such as ".mp4", gives len 0, so the
                    // title stays null. A name with no dot gives -1, with the same result.
                    if (len > 0) {
                        videoInfo.strTitle = strName.substring(0,len);
                    }
                }
            }
        }
        videoInfo.bPresentItem = true;

        return videoInfo;
    }

    /**
     * Same mapping as formatVideoInfo, except that artist and album are copied and there are no
     * resolution fields.
     */
    private static MetadataAudio.AudioInfo formatAudioInfo(MusicInfo mediaInfo) {
        MetadataAudio.AudioInfo audioInfo = new MetadataAudio.AudioInfo();
        audioInfo.lIndex = 0;
        audioInfo.strPath = LinkService.formatFileUri(mediaInfo.getServerUUID(), mediaInfo.getPath()).toString();
        audioInfo.lSize = mediaInfo.getSize();
        audioInfo.strMimeType = mediaInfo.getMimeType();
        audioInfo.strTitle = mediaInfo.getName();
        audioInfo.lDuration = mediaInfo.getDuration();
        audioInfo.strArtist = mediaInfo.getArtist();
        audioInfo.strAlbum = mediaInfo.getAlbum();
        audioInfo.strDate = mediaInfo.getCreateTime();
        // Size and title fallback from the local file, working exactly as in formatVideoInfo.
        if (audioInfo.lSize == 0) {
            File file = new File(audioInfo.strPath);
            if (file.exists()) {
                audioInfo.lSize = file.length();
                if (audioInfo.strTitle == null) {
                    String strName = file.getName();
                    int len = strName.lastIndexOf('.');
                    if (len > 0) {
                        audioInfo.strTitle = strName.substring(0,len);
                    }
                }
            }
        }
        audioInfo.bPresentItem = true;
        return audioInfo;
    }

    
    /**
     * Images carry no duration. The resolution is set to zero after the size and title fallback.
     */
    private static MetadataImage.ImageInfo formatImageInfo(PhotoInfo photoInfo) {
        MetadataImage.ImageInfo imageInfo = new MetadataImage.ImageInfo();
        imageInfo.lIndex = 0;
        imageInfo.strPath = LinkService.formatFileUri(photoInfo.getServerUUID(), photoInfo.getPath()).toString();
        imageInfo.lSize = photoInfo.getSize();
        imageInfo.strMimeType = photoInfo.getMimeType();
        imageInfo.strTitle = photoInfo.getName();
        imageInfo.strDate = photoInfo.getCreateTime();
        if (imageInfo.lSize == 0) {
            File file = new File(imageInfo.strPath);
            if (file.exists()) {
                imageInfo.lSize = file.length();
                if (imageInfo.strTitle == null) {
                    String strName = file.getName();
                    int len = strName.lastIndexOf('.');
                    if (len > 0) {
                        imageInfo.strTitle = strName.substring(0,len);
                    }
                }
            }
        }

        imageInfo.lResolutionX = 0;
        imageInfo.lResolutionY = 0;

        imageInfo.bPresentItem = true;

        return imageInfo;
    }
}
