/*
 * Classifies a MIME-type string into a media category and turns each category into the parts of a
 * content query: URI, selection, sort order and token. It runs that query off the calling thread
 * through a nested AsyncQueryHandler subclass. startQuery cancels any pending query of the four
 * kinds, stamps a cookie with a strictly increasing time and starts the query. onQueryComplete
 * passes the cursor to the listener only when the cookie's stamp is the newest one and closes
 * stale cursors. NONE and WEB get a null URI, a null order and token -1.
 */
package com.arcsoft.hitachi.activity.manager;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.LOG;
import com.arcsoft.hitachi.provider.LocalFileDBAdapter;

/**
 * Query the audio/video/photo/file from the <br/>
 * system media library.
 */
public class MediaDataManager {
    private static final String TAG = "MediaManager";
    
    /**
     * One content URI per queryable type: the first three are the shared-storage MediaStore
     * tables, and FILE uses the local file database adapter's URI.
     */
    private static final Uri IMAGE_CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final Uri VIDEO_CONTENT_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private static final Uri AUDIO_CONTENT_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    private static final Uri FILE_CONTENT_URI = LocalFileDBAdapter.CONTENT_URI;
    
    /**
     * Each token names a query kind to AsyncQueryHandler, both in cancelOperation and in
     * onQueryComplete, so the four must stay distinct and none may be -1, which getQueryToken
     * returns for NONE and WEB.
     */
    private static final int TOKEN_QUERY_AUDIO = 0x01;
    private static final int TOKEN_QUERY_IMAGE = 0x02;
    private static final int TOKEN_QUERY_VIDEO = 0x03;
    private static final int TOKEN_QUERY_LOCAL_FILE = 0x04;
    
    public interface MediaManagerListener {
        void onQueryFinish(MEDIA_TYPE type, final Cursor cursor);
    }
    
    public enum MEDIA_TYPE {
        NONE, FILE, PHOTO, VIDEO, AUDIO, WEB;
    }
    
    /**
     * Prefixes are tested in order and are case-sensitive, so "Image/png" gives NONE, while
     * "file/docx" gives FILE because it starts with "file/doc"; a null type also gives NONE, and
     * WEB is never returned here.
     */
    public static MEDIA_TYPE getMediaType(String type) {
        MEDIA_TYPE mediaType;
        if (type == null) {
            LOG.e(TAG, "mimeType == null");
            mediaType = MEDIA_TYPE.NONE;
        } else {
            if (type.startsWith("image/")) {
                mediaType = MEDIA_TYPE.PHOTO;
            } else if (type.startsWith("video/")) {
                mediaType = MEDIA_TYPE.VIDEO;
            } else if (type.startsWith("audio/")) {
                mediaType = MEDIA_TYPE.AUDIO;
            } else if (type.startsWith("file/doc") || type.startsWith("file/pdf")
                    || type.startsWith("file/xls") || type.startsWith("file/ppt")
                    || type.startsWith("file/txt")) {
                mediaType = MEDIA_TYPE.FILE;
            } else {
                mediaType = MEDIA_TYPE.NONE;
            }
        }
        return mediaType;
    }
    
    public static Uri getQueryUri(MEDIA_TYPE mediaType) {
        Uri uri = null;
        switch (mediaType) {
            case PHOTO:
                uri = IMAGE_CONTENT_URI;
                break;
            case VIDEO:
                uri = VIDEO_CONTENT_URI;
                break;
            case AUDIO:
                uri = AUDIO_CONTENT_URI;
                break;
            case FILE:
                uri = FILE_CONTENT_URI;
                break;
            case NONE:
            case WEB:
                break;
        }
        
        return uri;        
    }
    
    /**
     * A null result means no filter, which holds for PHOTO, NONE, WEB and for AUDIO unless
     * VERSION_STAGE is 1. Otherwise the clause tests the _data path, and SQLite LIKE ignores ASCII
     * case, so ".MP4" also matches '%mp4'.
     */
    public static String getQuerySelection(MEDIA_TYPE mediaType) {
        String selection = null;
        switch (mediaType) {
            case PHOTO:
                break;
            case VIDEO:
                if (ConfigInit.VERSION_STAGE == 1) {
                    selection = "_data LIKE '%mp4'";
                } else {
                    selection = "_data NOT LIKE '%wmv'";// not show the wmv format video
                }
                break;
            case AUDIO:
                if (ConfigInit.VERSION_STAGE == 1) {
                    selection = "_data LIKE '%mp3'";
                }
                break;
            case FILE:
                selection = "mime_type != \"video/mov\"";
                break;
            case NONE:
            case WEB:
                break;
        }
        
        return selection;
    }
    
    /**
     * Photos are always newest-modified first; the other three look up an ORDER BY string in a
     * ConfigInit array by the saved sort index, so that index must be within its array or the
     * lookup throws. A null order leaves sorting to the provider.
     */
    public static String getQueryOder(MEDIA_TYPE mediaType) {
        String oder = null;
        switch (mediaType) {
            case PHOTO:
                oder = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
                break;
            case VIDEO:
                oder = ConfigInit.LIST_SETTINGS_SORT_VIDEO[ConfigInit.getSortVideo()];
                break;
            case AUDIO:
                oder = ConfigInit.LIST_SETTINGS_SORT_MUSIC[ConfigInit.getSortMusic()];
                break;
            case FILE:
                oder = ConfigInit.LIST_SETTINGS_SORT_DOC[ConfigInit.getSortDoc()];
                break;
            case NONE:
            case WEB:
                break;
        }
        
        return oder;     
    }
    
    public static int getQueryToken(MEDIA_TYPE mediaType) {
        int ret = -1;
        switch (mediaType) {
            case PHOTO:
                ret = TOKEN_QUERY_IMAGE;
                break;
            case VIDEO:
                ret = TOKEN_QUERY_VIDEO;
                break;
            case AUDIO:
                ret = TOKEN_QUERY_AUDIO;
                break;
            case FILE:
                ret = TOKEN_QUERY_LOCAL_FILE;
                break;
            case NONE:
            case WEB:
                break;
        }
        
        return ret;     
    }
    
    private Context mContext;
    private ContentResolver mContentResolver;
    private BackgroundQueryHandler mBackgroundQueryHandler;
    
    /**
     * AsyncQueryHandler delivers onQueryComplete on the Looper of the thread that built it, so
     * construct this on the thread that should get the results.
     */
    public MediaDataManager(Context context, MediaManagerListener listener) {
        mContext = context;
        mContentResolver = mContext.getContentResolver();
        mBackgroundQueryHandler = new BackgroundQueryHandler(mContentResolver);
        mBackgroundQueryHandler.setQueryCompleteListener(listener);
    }
    
    /**
     * Async query from the system media library
     * @param mediaType the mediaType to query
     */
    public void startQuery(MEDIA_TYPE mediaType) {
        // A null type is ignored. Cancelling all four tokens drops any query not yet started, but
        // cancelOperation cannot stop one already running, so the stamp check in onQueryComplete
        // is still needed.
        if (mediaType != null) {
            mBackgroundQueryHandler.cancelOperation(TOKEN_QUERY_AUDIO);
            mBackgroundQueryHandler.cancelOperation(TOKEN_QUERY_IMAGE);
            mBackgroundQueryHandler.cancelOperation(TOKEN_QUERY_VIDEO);
            mBackgroundQueryHandler.cancelOperation(TOKEN_QUERY_LOCAL_FILE);

            QueryCookie cookie = mBackgroundQueryHandler.createNewQuery(mediaType);
            mBackgroundQueryHandler.startQuery(
                    getQueryToken(mediaType), cookie, getQueryUri(mediaType), null,
                    getQuerySelection(mediaType), null, getQueryOder(mediaType));
        }
    }
    
    /**
     * Handed to startQuery and returned as the cookie argument of onQueryComplete, carrying the
     * type to report and the stamp to compare.
     */
    private static class QueryCookie {
        private MEDIA_TYPE mediaType;
        private long queryTime;
    }
    
    private static final class BackgroundQueryHandler extends AsyncQueryHandler {
        /**
         * Stamp of the most recently issued query; only a result carrying this exact value reaches
         * the listener.
         */
        private long mQueryTime = 0;
        private MediaManagerListener mListener;

        public BackgroundQueryHandler(ContentResolver cr) {
            super(cr);
        }

        public QueryCookie createNewQuery(MEDIA_TYPE type) {
            QueryCookie cookie = new QueryCookie();
            cookie.mediaType = type;
            // Math.max keeps stamps strictly increasing even within one millisecond or after a
            // clock step back: with a last stamp of 1000 and a clock reading of 1000, the new
            // stamp is 1001.
            cookie.queryTime = mQueryTime = Math.max(System.currentTimeMillis(), mQueryTime + 1);
            return cookie;
        }

        public void setQueryCompleteListener(MediaManagerListener listener) {
            mListener = listener;
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // Tokens other than the four fall through the switch without any action.
            switch (token) {
                case TOKEN_QUERY_AUDIO:
                case TOKEN_QUERY_VIDEO:
                case TOKEN_QUERY_IMAGE:
                case TOKEN_QUERY_LOCAL_FILE:
                    QueryCookie queryCookie = (QueryCookie) cookie;
                    if (cursor != null) {
                    LOG.d(TAG, "cursor.getCount() = " + cursor.getCount());
                    }
                    // A superseded result is closed here because nobody else receives it; a
                    // current one goes to the listener, which then owns the cursor and must close
                    // it. A null cursor is passed on unchanged.
                    if (queryCookie.queryTime != mQueryTime) {
                        LOG.d(TAG, "queryCookie.queryTime != mQueryTime");
                        if (cursor != null) {
                            cursor.close();
                        }
                        return;
                    }
                    if (mListener != null) {
                        MediaManagerListener listener = mListener;
                        listener.onQueryFinish(queryCookie.mediaType, cursor);
                    }
                    break;
            }
        }
    }
    
}
