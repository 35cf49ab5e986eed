/*
 * Keeps the provider's file table in step with files on storage, always going through the
 * ContentResolver so changes pass through MediaDataProvider and notify observers. Inserts and
 * updates read name, size and modification time from a File, with time stored in seconds, and
 * updates find their row by absolute path in _data. getFileFromDB reads rows back as a map from
 * path to stored time. Two static helpers decide which directories to skip and which stored type a
 * file extension gets.
 */
package com.arcsoft.hitachi.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.arcsoft.hitachi.LOG;

import java.io.File;
import java.util.HashMap;

public class LocalFileManager {
    private static final String TAG = "LocalFileManager";

    private Context mContext;

    public LocalFileManager(Context context) {
        mContext = context;
    }

    private Context getContext() {
        return mContext;
    }

    /**
     * Each call adds a new row without checking for an existing row with the same path; a null
     * mime_type is stored as null and local is left unset.
     */
    public void insertMediaFile(File file, String mime_type) {
        ContentValues values = new ContentValues();

        values.put(LocalFileDBAdapter.KEY_DATA, file.getAbsolutePath());
        values.put(LocalFileDBAdapter.KEY_TITLE, file.getName());
        values.put(LocalFileDBAdapter.KEY_FILE_SIZE, file.length());
        // Milliseconds to seconds, e.g. 12345678 ms becomes 12345; a missing file gives 0 here and
        // 0 for its size.
        values.put(LocalFileDBAdapter.KEY_DATE_ADDED, file.lastModified() / 1000);
        values.put(LocalFileDBAdapter.KEY_MIME_TYPE, mime_type);

        getContext().getContentResolver().insert(LocalFileDBAdapter.CONTENT_URI, values);
    }

    /**
     * The selection is passed raw with no arguments; a null selection deletes every row.
     */
    public void deleteMediaFile(String selection) {
        getContext().getContentResolver().delete(LocalFileDBAdapter.CONTENT_URI, selection, null);
    }

    /**
     * Only title, size and time change; _data and mime_type stay. If no row has this path, nothing
     * is updated and no row is inserted.
     */
    public void updateMediaFile(File file) {
        ContentValues values = new ContentValues();

        values.put(LocalFileDBAdapter.KEY_TITLE, file.getName());
        values.put(LocalFileDBAdapter.KEY_FILE_SIZE, file.length());
        values.put(LocalFileDBAdapter.KEY_DATE_ADDED, file.lastModified() / 1000);

        getContext().getContentResolver().update(LocalFileDBAdapter.CONTENT_URI, values,
                LocalFileDBAdapter.KEY_DATA + "=?", new String[] {file.getAbsolutePath()});

    }

    public HashMap<String, Long> getFileFromDB(String selection) {
        HashMap<String, Long> filelist = new HashMap<String, Long>();
        // A null projection makes the adapter select all table columns, so both columns read below
        // are present.
        Cursor cursor = getContext().getContentResolver().query(LocalFileDBAdapter.CONTENT_URI,
                null, selection, null, LocalFileDBAdapter.KEY_DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                LOG.d(TAG, "getCount = " + cursor.getCount());
                for (int i = 0, count = cursor.getCount(); i < count; i++) {
                    cursor.moveToPosition(i);
                    String path = cursor.getString(cursor.getColumnIndex(LocalFileDBAdapter.KEY_DATA));
                    Long date_added = cursor.getLong(cursor.getColumnIndex(LocalFileDBAdapter.KEY_DATE_ADDED));
                    // With duplicate paths, later rows overwrite earlier ones; since rows come
                    // newest first, rows (p, 20) then (p, 10) leave p mapped to 10.
                    filelist.put(path, date_added);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        }
        return filelist;
    }

    /**
     * Files and null return false. A directory whose absolute path starts with the external
     * storage path plus "/Android/data" is skipped, as is any folder whose name starts with "." or
     * one of the two fixed prefixes.
     */
    public static boolean isIgnoreScanFolder(File file) {
        if (file != null && file.isDirectory()) {
            String fileName = file.getName();
            if (fileName.startsWith(".")
                    || fileName.startsWith("My SugarSync Folders")
                    || fileName.startsWith("SkyDrive")
                    || file.getAbsolutePath().startsWith(Environment.getExternalStorageDirectory() + "/Android/data")) {
                return true;
            }else {
                return false;
            }
        }
        return false;
    }

    /**
     * Matches on the lower-cased path, so "REPORT.DOCX" gives DOC. A null path, a .mov file or any
     * other extension returns null.
     */
    public static String getFileMimeType(String filePath){
        String type = null;
        if (filePath == null) {
            return null;
        }

        String path_lower = filePath.toLowerCase();
        if(path_lower.endsWith(".doc") || path_lower.endsWith(".docx")){
            type = LocalFileDBAdapter.MIME_TYPE.DOC;
        }else if(path_lower.endsWith(".xls") || path_lower.endsWith(".xlsx")){
            type = LocalFileDBAdapter.MIME_TYPE.XLS;
        }else if(path_lower.endsWith(".ppt") || path_lower.endsWith(".pptx")){
            type = LocalFileDBAdapter.MIME_TYPE.PPT;
        }else if(path_lower.endsWith(".pdf")){
            type = LocalFileDBAdapter.MIME_TYPE.PDF;
        }else if(path_lower.endsWith(".txt")){
            type = LocalFileDBAdapter.MIME_TYPE.TXT;
        }else if(path_lower.endsWith(".mov")){
            // .mov files get no type
        }
        return type;
    }
}
