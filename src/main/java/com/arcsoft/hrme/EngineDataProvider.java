/*
 * Routes content URIs under one authority to per-table adapter classes (servers, video, photo,
 * music, remote items, renders) that share a single database helper. Writes go through delete,
 * insert, update and applyBatch, which take one shared lock and then dispatch to private Internal
 * methods; query dispatches directly without the lock. Deleting or clearing a server also removes
 * that server's music, photo and video items inside one transaction. applyBatch opens a
 * transaction around the framework's per-operation dispatch, so the operations in a batch commit
 * or roll back together. onCreate must run before any other call because it creates the helper
 * that every method uses.
 */
package com.arcsoft.hrme;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.arcsoft.hrme.database.ManagerDBHelper;
import com.arcsoft.hrme.database.MusicItemDbAdapter;
import com.arcsoft.hrme.database.PhotoItemDbAdapter;
import com.arcsoft.hrme.database.RemoteItemDbAdapter;
import com.arcsoft.hrme.database.RenderDbAdapter;
import com.arcsoft.hrme.database.ServerDbAdapter;
import com.arcsoft.hrme.database.VideoItemDbAdapter;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class EngineDataProvider extends ContentProvider{
    /**
     * Created in onCreate and used by every operation; each branch asks it for a writable
     * database, including the read-only query branches.
     */
    private ManagerDBHelper mOpenHelper;

    public static final String SCHEME = "content://";
    /**
     * Every path in sUriMatcher is registered under this authority, so a URI with any other
     * authority matches nothing and reaches the Unknown URI exception.
     */
    public static final String AUTHORITY = "com.arcsoft.provider.hitachi.liveviewer";
    /**
     * Match codes returned by sUriMatcher; each switch below handles only its own subset and
     * throws for the rest.
     */
    private static final int SERVERS = 1;  
    private static final int SERVER_CLEAR = 2;  
    private static final int SERVER_INIT = 3;  
    private static final int VIDEOS = 4;
    private static final int VIDEO_PATH = 5;
    private static final int VIDEO_TITLEALPHA = 6;
    private static final int VIDEO_TITLEALPHAVIDEO = 7;
    private static final int VIDEO_DATE = 8;
    private static final int VIDEO_DATEVIDEO = 9;
    private static final int PHOTOS = 10;
    private static final int PHOTO_SERVER = 11;
    private static final int PHOTO_PATH = 12;
    private static final int PHOTO_DATE = 13;
    private static final int MUSICS = 14;
    private static final int MUSIC_PATH = 15;
    private static final int MUSIC_SONG = 16;
    private static final int MUSIC_ALBUMS = 17;
    private static final int MUSIC_ARTISTS = 18;
    private static final int MUSIC_ARTISTSONGS = 19;
    private static final int MUSIC_ALBUMSONGS = 20;
    private static final int MUSIC_TITLEALPHA = 21;
    private static final int MUSIC_TITLEALPHAVIDEO = 22;
    private static final int MUSIC_ALBUMALPHA = 23;
    private static final int MUSIC_ALPHAALBUM = 24;
    private static final int MUSIC_ARTISTALPHA = 25;
    private static final int MUSIC_ALPHAARTIST = 26;
    private static final int MUSIC_ARTISTALBUM = 27;
    private static final int MUSIC_ARTISTALBUMVIDEO = 28;
    private static final int REMOTES = 29;
    private static final int REMOTE_PATH = 30;
    private static final int RENDERS = 31;
    private static final int PLAYITEMS = 32;
    
    /**
     * Built once in the static block; each path string comes from an adapter constant's toString,
     * so changing those constants changes which URIs this provider accepts.
     */
    private static final UriMatcher sUriMatcher;
    /**
     * One lock per provider instance, held by delete, insert, update and applyBatch but not by
     * query, so a query can run while a write is in progress. It must be reentrant because
     * applyBatch holds it while the base class calls insert, update or delete on this provider,
     * which lock it again on the same thread.
     */
    private final ReentrantLock lock = new ReentrantLock();
    static {
        // NO_MATCH makes match return -1 for an unregistered URI, and -1 is not a case in any
        // switch, so it falls to default.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, ServerDbAdapter.CONTENT_URI_MATCHER.toString(), SERVERS);
        sUriMatcher.addURI(AUTHORITY, ServerDbAdapter.CONTENT_CLEAR_MATCHER.toString(), SERVER_CLEAR);
        sUriMatcher.addURI(AUTHORITY, ServerDbAdapter.CONTENT_INIT_MATCHER.toString(), SERVER_INIT);
        sUriMatcher.addURI(AUTHORITY, VideoItemDbAdapter.CONTENT_URI_MATCHER.toString(), VIDEOS);
        sUriMatcher.addURI(AUTHORITY, VideoItemDbAdapter.CONTENT_PATH_MATCHER.toString(), VIDEO_PATH);
        sUriMatcher.addURI(AUTHORITY, VideoItemDbAdapter.CONTENT_DATE_MATCHER.toString(), VIDEO_DATE);
        sUriMatcher.addURI(AUTHORITY, VideoItemDbAdapter.CONTENT_TITLEALPHA_MATCHER.toString(), VIDEO_TITLEALPHA);
        sUriMatcher.addURI(AUTHORITY, PhotoItemDbAdapter.CONTENT_URI_MATCHER.toString(), PHOTOS);
        sUriMatcher.addURI(AUTHORITY, PhotoItemDbAdapter.CONTENT_SERVER_MATCHER.toString(), PHOTO_SERVER);
        sUriMatcher.addURI(AUTHORITY, PhotoItemDbAdapter.CONTENT_PATH_MATCHER.toString(), PHOTO_PATH);
        sUriMatcher.addURI(AUTHORITY, PhotoItemDbAdapter.CONTENT_DATE_MATCHER.toString(), PHOTO_DATE);
        sUriMatcher.addURI(AUTHORITY, MusicItemDbAdapter.CONTENT_URI_MATCHER.toString(), MUSICS);
        sUriMatcher.addURI(AUTHORITY, MusicItemDbAdapter.CONTENT_SONG_MATCHER.toString(), MUSIC_SONG);
        sUriMatcher.addURI(AUTHORITY, MusicItemDbAdapter.CONTENT_PATH_MATCHER.toString(), MUSIC_PATH);
        sUriMatcher.addURI(AUTHORITY, MusicItemDbAdapter.CONTENT_ALBUM_MATCHER.toString(), MUSIC_ALBUMS);
        sUriMatcher.addURI(AUTHORITY, MusicItemDbAdapter.CONTENT_ARTIST_MATCHER.toString(), MUSIC_ARTISTS);
        sUriMatcher.addURI(AUTHORITY, MusicItemDbAdapter.CONTENT_TITLEALPHA_MATCHER.toString(), MUSIC_TITLEALPHA);
        sUriMatcher.addURI(AUTHORITY, MusicItemDbAdapter.CONTENT_ALBUMALPHA_MATCHER.toString(), MUSIC_ALBUMALPHA);
        sUriMatcher.addURI(AUTHORITY, MusicItemDbAdapter.CONTENT_ALPHAALBUM_MATCHER.toString(), MUSIC_ALPHAALBUM);
        sUriMatcher.addURI(AUTHORITY, MusicItemDbAdapter.CONTENT_ARTISTALPHA_MATCHER.toString(), MUSIC_ARTISTALPHA);
        sUriMatcher.addURI(AUTHORITY, MusicItemDbAdapter.CONTENT_ALPHAARTIST_MATCHER.toString(), MUSIC_ALPHAARTIST);
        sUriMatcher.addURI(AUTHORITY, MusicItemDbAdapter.CONTENT_ARTISTALBUM_MATCHER.toString(), MUSIC_ARTISTALBUM);
        sUriMatcher.addURI(AUTHORITY, RemoteItemDbAdapter.CONTENT_URI_MATCHER.toString(), REMOTES);
        sUriMatcher.addURI(AUTHORITY, RemoteItemDbAdapter.CONTENT_PATH_MATCHER.toString(), REMOTE_PATH);
        sUriMatcher.addURI(AUTHORITY, RenderDbAdapter.CONTENT_URI_MATCHER.toString(), RENDERS);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int rv = 0;
        // The lock is held across the whole of deleteInternal, so a server cascade cannot
        // interleave with another write made through this provider.
        lock.lock();
        try {
            rv = deleteInternal(uri, where, whereArgs);
        } finally {
            lock.unlock();
        }
        return rv;
    }
    
    /**
     * A URI registered in the matcher but not listed in this switch, such as a path or alpha URI,
     * falls to default and throws. Only the VIDEOS, PHOTOS, MUSICS and RENDERS branches return a
     * row count. The other branches always return 0.
     */
    private int deleteInternal(Uri uri, String where, String[] whereArgs) {
        int rv = 0;
        SQLiteDatabase db;
        
         switch (sUriMatcher.match(uri)) {
             // The server id comes only from whereArgs[0] and the where string is ignored; a null
             // or empty whereArgs throws before the transaction starts, and rv stays 0.
             case SERVERS:
                 db = mOpenHelper.getWritableDatabase();
                String serverID = whereArgs[0];
                 db.beginTransaction();
                try {
                    // remove the server and every item belonging to it
                    ServerDbAdapter sq = new ServerDbAdapter(db);
                    sq.deleteServer(serverID);
                    MusicItemDbAdapter mq = new MusicItemDbAdapter(db);
                    mq.deleteItems(serverID);
                    PhotoItemDbAdapter pq = new PhotoItemDbAdapter(db);
                    pq.deleteItems(serverID);
                    VideoItemDbAdapter vq = new VideoItemDbAdapter(db);
                    vq.deleteItems(serverID);
                    // Reached only when all four deletes return normally; if any of them throws,
                    // endTransaction in the finally block runs without this mark and the server
                    // and its items are rolled back together.
                    db.setTransactionSuccessful();
                 }
                 finally {
                     db.endTransaction();
                 }
                break;
             case SERVER_CLEAR:
                db = mOpenHelper.getWritableDatabase();
                 serverID = whereArgs[0];
                 // The comparison ignores case, so "all", "ALL" or "All" skip the block entirely:
                 // nothing is deleted and 0 is returned. A null whereArgs[0] throws a
                 // NullPointerException here. The item tables are cleared in a different order
                 // than in SERVERS, which makes no difference inside one transaction.
                 if (!serverID.equalsIgnoreCase("all")) {
                     db.beginTransaction();
                     try {
                         // remove the server's items but keep the server itself
                     MusicItemDbAdapter mq = new MusicItemDbAdapter(db);
                     mq.deleteItems(serverID);
                     VideoItemDbAdapter vq = new VideoItemDbAdapter(db);
                     vq.deleteItems(serverID);
                     PhotoItemDbAdapter pq = new PhotoItemDbAdapter(db);
                     pq.deleteItems(serverID);
                         db.setTransactionSuccessful();
                     }
                     finally {
                         db.endTransaction();
                     }
                 }
                break;
             // Ignores where and whereArgs and empties the whole render table in its own
             // transaction; returns 0.
             case SERVER_INIT:
                 db = mOpenHelper.getWritableDatabase();
                 db.beginTransaction();
                try {
                     RenderDbAdapter rq = new RenderDbAdapter(db);
                     rq.clearTable();
                     db.setTransactionSuccessful();
                    }
                finally {
                    db.endTransaction();
                }
                break;
             // The caller's where and whereArgs are passed straight to the adapter, and its return
             // value becomes the result. None of the delete branches call notifyChange, unlike
             // every insert branch.
             case VIDEOS: 
                 db = mOpenHelper.getWritableDatabase();
                rv = new VideoItemDbAdapter(db).deleteItems(where, whereArgs);;
                 break;
             case PHOTOS: 
                 db = mOpenHelper.getWritableDatabase();
                rv = new PhotoItemDbAdapter(db).deleteItems(where, whereArgs);
                 break;
             case MUSICS: 
                 db = mOpenHelper.getWritableDatabase();
                 rv = new MusicItemDbAdapter(db).deleteItems(where, whereArgs);;
                 break;
             case RENDERS: 
                 db = mOpenHelper.getWritableDatabase();
                RenderDbAdapter rq = new RenderDbAdapter(db);
                // The adapter's result is the number of rows removed.
                rv = rq.deleteRender(where, whereArgs);
                 break;
             default:
                 throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return rv;
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI, including those the matcher recognises.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri rv = null;
        // Same locking as delete, so inserts are serialized with other writes through this
        // provider.
        lock.lock();
        try {
            rv = insertInternal(uri, values);
        } finally {
            lock.unlock();
        }
        return rv;
    }
    
    private Uri insertInternal(Uri uri, ContentValues values) {
        Uri rv;
        SQLiteDatabase db;
         // Only the six table URIs are accepted; SERVER_CLEAR, SERVER_INIT and the path, date and
         // alpha URIs throw. REMOTES can be inserted here although delete and update reject it.
         switch (sUriMatcher.match(uri)) {
             case SERVERS: 
                 db = mOpenHelper.getWritableDatabase();
                 rv = (new ServerDbAdapter(db)).insert(values);
                 // Observers are notified on the URI the adapter returns for the new row, not on
                 // the request URI, so an observer must register for that URI or an ancestor with
                 // descendant notification.
                 getContext().getContentResolver().notifyChange(rv, null);
                 break;
             case VIDEOS: 
                 db = mOpenHelper.getWritableDatabase();
                 rv = (new VideoItemDbAdapter(db)).insert(values);
                 getContext().getContentResolver().notifyChange(rv, null);
                 break;
             case PHOTOS: 
                 db = mOpenHelper.getWritableDatabase();
                 rv = (new PhotoItemDbAdapter(db)).insert(values);
                 getContext().getContentResolver().notifyChange(rv, null);
                 break;
             case MUSICS: 
                 db = mOpenHelper.getWritableDatabase();
                 rv = (new MusicItemDbAdapter(db)).insert(values);
                 getContext().getContentResolver().notifyChange(rv, null);
                 break;
             case REMOTES: 
                 db = mOpenHelper.getWritableDatabase();
                rv = (new RemoteItemDbAdapter(db)).insert(values);
                 getContext().getContentResolver().notifyChange(rv, null);
                 break;
             case RENDERS: 
                 db = mOpenHelper.getWritableDatabase();
                 RenderDbAdapter adapter = new RenderDbAdapter(db);
                 rv = adapter.insert(values);
                 getContext().getContentResolver().notifyChange(rv, null);
                 break;
             default:
                 throw new IllegalArgumentException("Unknown URI " + uri);
         }
        return rv;
    }

    @Override
    public boolean onCreate() {
        // Every other method reads mOpenHelper, so they all depend on this assignment; the
        // framework calls onCreate before it serves any request.
        mOpenHelper = new ManagerDBHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Runs without the lock. Only SERVERS, VIDEOS, PHOTOS and MUSIC_ALBUMS pass the caller's
        // projection to the adapter; every other branch drops it, so the column set is whatever
        // that adapter chooses.
        Cursor c;
        SQLiteDatabase db;
        switch (sUriMatcher.match(uri)) {
            case SERVERS: {
                db = mOpenHelper.getWritableDatabase();
                c = (new ServerDbAdapter(db)).getServers(selection, projection, selectionArgs, sortOrder);
                break;
            }
            case VIDEOS: {
                db = mOpenHelper.getWritableDatabase();
                c = (new VideoItemDbAdapter(db)).getVideos(selection, projection, selectionArgs, sortOrder);
                break;
            }
            case PHOTOS: {
                db = mOpenHelper.getWritableDatabase();
                c = (new PhotoItemDbAdapter(db)).getPhotos(selection, projection, selectionArgs, sortOrder);
                break;
            }
            case MUSICS: {
                db = mOpenHelper.getWritableDatabase();
                c = (new MusicItemDbAdapter(db)).getMusics(selection, selectionArgs, sortOrder);
                break;
            }
            // Remote items are read through REMOTE_PATH, while the plain REMOTES URI is accepted
            // only by insert and throws here.
            case REMOTE_PATH: {
                db = mOpenHelper.getWritableDatabase();
                c = (new RemoteItemDbAdapter(db)).fetchItem(selection, selectionArgs, sortOrder);
                break;
            }
            case RENDERS: {
                db = mOpenHelper.getWritableDatabase();
                c = (new RenderDbAdapter(db)).getRenders(selection, selectionArgs, sortOrder);
                break;
            }
            // The date and alpha branches use separate grouping URIs on the same tables; each
            // calls its own adapter method with the caller's selection, arguments and sort order.
            case VIDEO_DATE: {
                db = mOpenHelper.getWritableDatabase();
                c = (new VideoItemDbAdapter(db)).getDates(selection, selectionArgs, sortOrder);
                break;
            }
            case PHOTO_DATE: {
                db = mOpenHelper.getWritableDatabase();
                c = (new PhotoItemDbAdapter(db)).getDates(selection, selectionArgs, sortOrder);
                break;
            }
            case MUSIC_ALBUMS: {
                db = mOpenHelper.getWritableDatabase();
                c = (new MusicItemDbAdapter(db)).getAlbums(selection, projection, selectionArgs, sortOrder);
                break;
            }
            case MUSIC_ARTISTS: {
                db = mOpenHelper.getWritableDatabase();
                c = (new MusicItemDbAdapter(db)).getArtists(selection, selectionArgs, sortOrder);
                break;
            }
            case MUSIC_TITLEALPHA:{
                db = mOpenHelper.getWritableDatabase();
                c = (new MusicItemDbAdapter(db)).getTitleAlphas(selection, selectionArgs, sortOrder);
                break;
            }
            case VIDEO_TITLEALPHA:{
                db = mOpenHelper.getWritableDatabase();
                c = (new VideoItemDbAdapter(db)).getTitleAlphas(selection, selectionArgs, sortOrder);
                break;
            }
            case MUSIC_ALBUMALPHA:{
                db = mOpenHelper.getWritableDatabase();
                c = (new MusicItemDbAdapter(db)).getAlbumAlphas(selection, selectionArgs, sortOrder);
                break;
            }
            case MUSIC_ALPHAALBUM:{
                db = mOpenHelper.getWritableDatabase();
                c = (new MusicItemDbAdapter(db)).getAlphaAlbums(selection, selectionArgs, sortOrder);
                break;
            }
            case MUSIC_ARTISTALPHA:{
                db = mOpenHelper.getWritableDatabase();
                c = (new MusicItemDbAdapter(db)).getArtistAlphas(selection, selectionArgs, sortOrder);
                break;
            }
            case MUSIC_ALPHAARTIST:{
                db = mOpenHelper.getWritableDatabase();
                c = (new MusicItemDbAdapter(db)).getAlphaArtists(selection, selectionArgs, sortOrder);
                break;
            }
            // The artist-album lookup also ignores projection; all music grouping cases build
            // their cursors inside MusicItemDbAdapter.
            case MUSIC_ARTISTALBUM:{
                db = mOpenHelper.getWritableDatabase();
                c = (new MusicItemDbAdapter(db)).getArtistAlbum(selection, selectionArgs, sortOrder);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int rv = 0;
        // Same lock as the other write paths; the count comes from the adapter's updateItem.
        lock.lock();
        try {
            rv = updateInternal(uri, values, selection, selectionArgs);
        } finally {
            lock.unlock();
        }
        return rv;
    }

    private int updateInternal(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int rv;
        SQLiteDatabase db;
         // Only the server, video, photo and music tables can be updated; RENDERS, REMOTES and the
         // grouping URIs throw. No branch calls notifyChange, so observers are not told about
         // updates.
         switch (sUriMatcher.match(uri)) {
             case SERVERS:
                 db = mOpenHelper.getWritableDatabase();
                rv = (new ServerDbAdapter(db)).updateItem(values, selection, selectionArgs);
                 break;
             case VIDEOS:
                 db = mOpenHelper.getWritableDatabase();
                rv = (new VideoItemDbAdapter(db)).updateItem(values, selection, selectionArgs);
                 break;
             case PHOTOS:
                 db = mOpenHelper.getWritableDatabase();
                rv = (new PhotoItemDbAdapter(db)).updateItem(values, selection, selectionArgs);
                 break;
             case MUSICS:
                 db = mOpenHelper.getWritableDatabase();
                rv = (new MusicItemDbAdapter(db)).updateItem(values, selection, selectionArgs);
                 break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return rv;
    }
    
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        ContentProviderResult[] rv;
        // The lock is held for the entire batch, so no other write through this provider can run
        // between its operations.
        lock.lock();
        try {
            rv = applyBatchInternal(operations);
        } finally {
            lock.unlock();
        }
        return rv;
    }

    private ContentProviderResult[] applyBatchInternal(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        ContentProviderResult[] rv;
        // The transaction begins before super.applyBatch, which runs each operation through this
        // provider's insert, update or delete on the same thread. A server delete inside the batch
        // opens its own transaction, which nests inside this one.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // If any operation throws, including an OperationApplicationException, the success
            // mark below is skipped and endTransaction rolls back every write made in this
            // transaction; the exception then propagates to the caller.
            rv = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // The result array is returned only after endTransaction has committed the batch.
        return rv;
    }
}
