/*
 * Synchronizes music rows in a content provider with items found on media servers, and answers the
 * browse queries over those rows. Each updateMusics overload turns its input into MusicInfo
 * objects tagged with a server id and a sync timestamp. It then asks getExistMusics which paths
 * that server already has, queues an insert for new paths or a timestamp-only update for known
 * ones, and applies them in one batch. Because updates rewrite only the timestamp, a later
 * deleteExpiredMusics call with the same timestamp removes the server's rows that the sync did not
 * touch. The getters build selection clauses in which the id "all" drops the server filter.
 */
package com.arcsoft.hrme;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.arcsoft.adk.atv.UPnP;
import com.arcsoft.hrme.database.MusicItemDbAdapter;
import com.arcsoft.hrme.entity.IXMediaDefinition;
import com.arcsoft.hrme.entity.IXMediaInfo;
import com.arcsoft.hrme.mock.MediaInfoFactory;
import com.arcsoft.hrme.mock.MusicInfo;
import com.arcsoft.hrme.utilis.GroupUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.Map;

/**
 * Holds only static helpers and no fields; every method uses the ContentResolver it is given.
 */
public class EngineMusicDataHelper
{
    /**
     * Syncs UPnP browse results for one server. Returns true only when at least one new path was
     * queued for insert. Returns false on empty input, when no item converts, or when any
     * exception is caught. An exception raised before applyBatch leaves the provider unchanged,
     * since applyBatch is the only write.
     */
    public static boolean updateMusics(ContentResolver cr, List<UPnP.RemoteItemDesc> items, String deviceId, String timeStamp)
    {
        boolean isInsert = false;
        if (items.size() <= 0)
        {
            return isInsert;
        }
        else
        {
            try
            {
                // Keeps each converted info with its source descriptor, because new paths also
                // need that descriptor written through EngineDataHelper.insertItemDesc.
                Map<MusicInfo, UPnP.RemoteItemDesc> willInsertMusicMap   = new HashMap<MusicInfo, UPnP.RemoteItemDesc>();
                List <String> willInsertPathArray                        = new ArrayList<String>();
                for (int i = 0; i < items.size(); i++)
                {
                    UPnP.RemoteItemDesc itemDesc = items.get(i);
                    // Items the factory cannot convert come back null and are skipped, so they
                    // neither count as inserts nor appear in the path list.
                    MusicInfo info               = (MusicInfo) MediaInfoFactory.from(itemDesc, 1);
                    if (null != info)
                    {
                        info.setServerUUID(deviceId);
                        info.setTimeStamp(timeStamp);
                        willInsertMusicMap.put (info, itemDesc);
                        willInsertPathArray.add(info.getPath());
                    }
                }
                // Returning here avoids a provider query and an empty batch when no item
                // converted.
                if (willInsertPathArray.size() <= 0)
                    return isInsert;
                // get exist items
                List<String> existPathArray                         = getExistMusics(cr, deviceId, willInsertPathArray);
                // The capacity is only a hint; each new path adds two operations, so the list may
                // grow past it.
                ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>(items.size());
                // insert or update items
                for(Map.Entry<MusicInfo, UPnP.RemoteItemDesc> musicEntry : willInsertMusicMap.entrySet())
                {
                    MusicInfo info = musicEntry.getKey();
                    // Known paths only get their timestamp refreshed, which keeps them from being
                    // removed by a later deleteExpiredMusics call with this timestamp; their other
                    // stored columns stay as they were.
                    if(existPathArray.contains(info.getPath()))
                        contentProviderOperations.add(updateMusic(info));
                    else
                    {
                        // INSERT INTO DB
                        contentProviderOperations.add(insertMusic(info));
                        // INSERT INTO UPNP ITEM DB
                        contentProviderOperations.add(EngineDataHelper.insertItemDesc(info.getPath(), musicEntry.getValue()));
                        // Set only on the insert branch, so a sync that finds every path already
                        // stored returns false even though rows were updated.
                        isInsert = true;
                    }
                }
                // All operations go to this provider authority in one call; an exception thrown
                // here is caught below and makes the result false.
                cr.applyBatch("com.arcsoft.provider.hitachi.liveviewer", contentProviderOperations);
                return isInsert;
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
            catch (OperationApplicationException e)
            {
                e.printStackTrace();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        // Reached only after one of the catch blocks above has run.
        return false;
    }

    /**
     * Same sync as the list overload, but reading rows from a cursor. It walks getCount rows and
     * leaves the cursor open, so the caller still owns it and must close it. Returns true only
     * when some row led to an insert; a null cursor gives false.
     */
    public static boolean updateMusics(ContentResolver cr, Cursor cursor, String deviceId, String timeStamp)
    {
        boolean isInsert = false;
        if(null == cursor)
        {
            return isInsert;
        }
        else
        {
            try
            {
                //construct path list
                List<MusicInfo> willInsertMusicMap   = new ArrayList<MusicInfo>();
                List <String> willInsertPathArray    = new ArrayList<String>();
                // Rewinds first so rows the caller already moved past are still read. The result
                // of moveToFirst is not checked; an empty cursor gives size 0 and the loop does
                // not run.
                cursor.moveToFirst();
                int size = cursor.getCount();
                for (int i = 0; i < size; i++)
                {
                    // The factory reads the cursor's current row. moveToNext below runs even when
                    // the factory returns null, so a row that fails to convert does not stall the
                    // walk.
                    MusicInfo info = (MusicInfo) MediaInfoFactory.from(cursor, 1);
                    if (null != info)
                    {
                        // Server type 1 is stamped on every converted row, the same value the
                        // third overload writes.
                        info.setServerType(1);
                        info.setServerUUID(deviceId);
                        info.setTimeStamp(timeStamp);
                        willInsertMusicMap.add(info);
                        willInsertPathArray.add(info.getPath());
                    }
                    cursor.moveToNext();
                }
                if(willInsertPathArray.size() <= 0)
                    return isInsert;
                //get exist items
                List<String> existPathArray = getExistMusics(cr, deviceId, willInsertPathArray);
                //insert or update items
                ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>(size);
                for(MusicInfo info : willInsertMusicMap)
                {
                    if(existPathArray.contains(info.getPath()))
                        contentProviderOperations.add(updateMusic(info));
                    else
                    {
                        //INSERT INTO DB
                        contentProviderOperations.add(insertMusic(info));
                        // Unlike the UPnP overload, no item descriptor is inserted here; only the
                        // music table gets the new row.
                        isInsert = true;
                    }
                }
                cr.applyBatch("com.arcsoft.provider.hitachi.liveviewer", contentProviderOperations);
                return isInsert;
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
            catch (OperationApplicationException e)
            {
                e.printStackTrace();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Imports already resolved IXMediaInfo items into the store under one local path. Only
     * non-null items of music type are used, and they are changed in place. The caller therefore
     * sees the rewritten path, duration, server fields and create time afterwards.
     */
    public static boolean updateMusics(ContentResolver cr, List<IXMediaInfo> items, String deviceId, String timeStamp, String localPath)
    {
        boolean isInsert = false;
        if(items.size() == 0)
        {
            return isInsert;
        }
        else
        {
            try
            {
                //construct path list
                List <String> willInsertPathArray                   = new ArrayList<String>();
                for(IXMediaInfo info : items)
                {
                    if(null != info && info.getType() == IXMediaDefinition.Media_Type_Music)
                    {
                        // The server type is read here, before it is overwritten with 1 below;
                        // reversing these steps would skip the conversion. Example: a type 2
                        // duration of 215000 becomes 215, and because integer division drops the
                        // remainder, 215999 also gives 215.
                        if(info.getServerType() == 2)
                        {
                            //convert duration from milliseconds to seconds
                            ((MusicInfo)info).setDuration(((MusicInfo)info).getDuration() / 1000L);
                        }
                        ((MusicInfo)info).setPath(localPath);
                        ((MusicInfo)info).setThumbPath(localPath);
                        ((MusicInfo)info).setServerType(1);
                        ((MusicInfo)info).setServerUUID(deviceId);
                        ((MusicInfo)info).setTimeStamp(timeStamp);
                        // The create time is the moment of import, formatted in the default time
                        // zone, not a value taken from the item.
                        SimpleDateFormat formatter  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date curDate                = new Date(System.currentTimeMillis());
                        ((MusicInfo)info).setCreateTime(formatter.format(curDate));
                        // Every qualifying item now carries localPath, so the list holds that path
                        // once per item, and the existence check below gives the same answer for
                        // all of them.
                        willInsertPathArray.add(info.getPath());
                    }
                }
                if(willInsertPathArray.size() <= 0)
                    return isInsert;
                //get exist items
                List<String> existPathArray = getExistMusics(cr, deviceId, willInsertPathArray);
                //insert or update items
                ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>(willInsertPathArray.size());
                // The second pass repeats the first pass's filter, so only items rewritten above
                // get an operation.
                for(IXMediaInfo info : items)
                {
                    if(null != info && info.getType() == IXMediaDefinition.Media_Type_Music)
                    {
                        if(existPathArray.contains(info.getPath()))
                            contentProviderOperations.add(updateMusic((MusicInfo)info));
                        else
                        {
                            //INSERT INTO DB
                            contentProviderOperations.add(insertMusic((MusicInfo)info));
                            isInsert = true;
                        }
                    }
                }
                cr.applyBatch("com.arcsoft.provider.hitachi.liveviewer", contentProviderOperations);
                return isInsert;
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
            catch (OperationApplicationException e)
            {
                e.printStackTrace();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Builds the insert for one new row. type is fixed at 1, and serverflag holds the server UUID,
     * the column every query and delete in this class filters on. The gp columns hold GroupUtils
     * group names of name, album and artist, which the alpha queries below sort and filter by.
     */
    private static ContentProviderOperation insertMusic(MusicInfo info)
    {
        return ContentProviderOperation.newInsert(MusicItemDbAdapter.CONTENT_URI)
                .withValue("name"          , info.getName())
                .withValue("path"          , info.getPath())
                .withValue("type"          , 1)
                .withValue("serverflag"    , info.getServerUUID())
                .withValue("thumbpath"     , info.getThumbPath())
                .withValue("date"          , info.getCreateTime())
                .withValue("duration"      , info.getDuration())
                .withValue("genre"         , info.getGenre())
                .withValue("album"         , info.getAlbum())
                .withValue("artist"        , info.getArtist())
                .withValue("gpname"        , GroupUtils.getGroupName(info.getName()))
                .withValue("gpalbum"       , GroupUtils.getGroupName(info.getAlbum()))
                .withValue("gpartist"      , GroupUtils.getGroupName(info.getArtist()))
                .withValue("timestamp"     , info.getTimeStamp())
                .withValue("size"          , info.getSize())
                .withValue("mtype"         , info.getMimeType())
                .withValue("profile"       , info.getProfile())
                .build();
    }

    /**
     * Matches the row by path and server together, so the same path stored under another server is
     * not touched. Only the timestamp changes, and that is what marks the row as seen in this
     * sync.
     */
    private static ContentProviderOperation updateMusic(MusicInfo info)
    {
        return ContentProviderOperation.newUpdate(MusicItemDbAdapter.CONTENT_URI)
                .withSelection("path=? AND serverflag=?", new String[]{info.getPath(), info.getServerUUID()})
                .withValue("timestamp", info.getTimeStamp())
                .build();
    }

    /**
     * Removes one server's row by path; returns true when the provider reports at least one
     * deleted row, so a path with no stored row gives false.
     */
    public static boolean deleteExpiredMusic(ContentResolver cr, String serverUUID, String path)
    {
        String [] queryParam    = {serverUUID, path};
        int nState              = cr.delete(MusicItemDbAdapter.CONTENT_URI, "serverflag=? AND path=?", queryParam);
        return (nState > 0);
    }

    /**
     * Deletes every row of the server whose timestamp differs from the given one, meaning rows
     * neither inserted nor refreshed by the sync that used it. Example: after a sync with
     * timestamp T, a row still carrying an older T0 is deleted, while rows carrying T stay.
     */
    public static boolean deleteExpiredMusics(ContentResolver cr, String serverUUID, String timeStamp)
    {
        String [] queryParam    = {serverUUID, timeStamp};
        int nState              = cr.delete(MusicItemDbAdapter.CONTENT_URI, "serverflag=? AND timestamp<>?", queryParam);
        return (nState > 0);
    }

    /**
     * Drops all rows of one server regardless of timestamp; returns true when anything was
     * deleted.
     */
    public static boolean clearServerMusics(ContentResolver cr, String serverUUID)
    {
        String [] queryParam    = {serverUUID};
        int nState              = cr.delete(MusicItemDbAdapter.CONTENT_URI, "serverflag=?", queryParam);
        return (nState > 0);
    }

    /**
     * Returns which of the wanted paths the server already has. It loads all of that server's rows
     * instead of passing the paths into the query, then filters in memory through a HashSet. The
     * clause therefore stays "serverflag=?" however many paths are wanted. A path stored in
     * several rows appears once per row in the result.
     */
    private static List<String> getExistMusics(ContentResolver cr, String deviceID, List<String> willInsertPathArray)
    {
        Cursor cursor = getMusics(cr, deviceID, new ArrayList<String>());
        try
        {
            Set<String> wantedPaths     = new HashSet<String>(willInsertPathArray);
            List<String> existInfoArray = new ArrayList<String>();
            // A fresh cursor starts before the first row, so moveToNext visits every row, the
            // first included.
            while(cursor.moveToNext())
            {
                MusicInfo info = MusicItemDbAdapter.formatItemInfo(cursor);
                if(wantedPaths.contains(info.getPath()))
                    existInfoArray.add(info.getPath());
            }
            return existInfoArray;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * Builds an OR of path matches joined by AND to the server filter, with the arguments in the
     * same order as the placeholders. For paths [a, b] and device d, the clause is "(path=? or
     * path=?) AND serverflag=?" and the args are [a, b, d]. An empty list leaves just
     * "serverflag=?" with args [d].
     */
    public static Cursor getMusics(ContentResolver cr, final String deviceID, final List<String> pathArray)
    {
        StringBuilder sb = new StringBuilder();
        int size    = pathArray.size();
        if(size > 0)
        {
            sb.append("(");
            for(int i=0; i<size; i++)
            {
                sb.append("path=?");
                if(i < size - 1)
                    sb.append(" or ");
            }
            sb.append(")");
            sb.append(" AND ");
        }
        sb.append("serverflag=?");
        String clause   = sb.toString();
        String[] args = new String[size + 1];
        // The array is one slot larger than the list, so toArray fills it in place. By the List
        // contract the slot after the last element is set to null, which is why the device id is
        // written only after this call.
        pathArray.toArray(args);
        args[size]    = deviceID;
        return cr.query(MusicItemDbAdapter.CONTENT_URI,
                null, clause, args, "name ASC");
    }

    /**
     * Returns music rows sorted by name; the literal id "all" means no server filter, and any
     * other id restricts the rows to that server.
     */
    public static Cursor getMusics(ContentResolver cr, final String id)
    {
        String clause = null;
        String[] args = null;
        if(!id.equals("all"))
        {
            clause  = "serverflag=?";
            args    = new String[]{id};
        }
        return cr.query(MusicItemDbAdapter.CONTENT_URI,
                null, clause, args, "name ASC");
    }


    /**
     * Album rows come from their own provider URI and follow the same "all" rule as getMusics.
     */
    public static Cursor getMusicAlbums(ContentResolver cr, final String id)
    {
        String clause = null;
        String[] args = null;
        if(!id.equals("all"))
        {
            clause  = "serverflag=?";
            args    = new String[]{id};
        }
        return cr.query(MusicItemDbAdapter.CONTENT_ALBUM_URI,
                null, clause, args, "album ASC");
    }

    /**
     * Here the test is the other way round: "all" filters by album only, and any other id filters
     * by server and album.
     */
    public static Cursor getMusicAlbumInfoX(ContentResolver cr, final String id, final String album)
    {
        String clause = null;
        String[] args = null;
        if(id.equals("all"))
        {
            clause = "album=?";
            args = new String[]{album};
        }
        else
        {
            clause  = "serverflag=? AND album=?";
            args    = new String[]{id, album};
        }
        return cr.query(MusicItemDbAdapter.CONTENT_ALBUM_URI,
                null, clause, args, "album ASC");
    }

    public static Cursor getMusicTitleAlpha(ContentResolver cr, final String id)
    {
        String clause = null;
        String[] args = null;
        if(!id.equals("all"))
        {
            clause  = "serverflag=?";
            args    = new String[]{id};
        }
        // Sorting by length first puts longer group names ahead of shorter ones and sorts
        // alphabetically only within the same length; for example, a two-character group name
        // comes before any one-character name.
        return cr.query(MusicItemDbAdapter.CONTENT_TITLEALPHAS_URI,
                null, clause, args, "length(gpname) DESC, "
                + "gpname ASC");
    }

    /**
     * Returns songs whose name group equals titleAlpha, one of the groups listed by
     * getMusicTitleAlpha, sorted by name.
     */
    public static Cursor getTitleAlphaMusics(ContentResolver cr, final String id, String titleAlpha)
    {
        String clause = null;
        String[] args = null;
        if(id.equals("all"))
        {
            clause = "gpname=?";
            args = new String[]{titleAlpha};
        }
        else
        {
            clause  = "serverflag=? AND gpname=?";
            args    = new String[]{id, titleAlpha};
        }
        return cr.query(MusicItemDbAdapter.CONTENT_URI,
                null, clause, args, "name ASC");
    }

    /**
     * Artist groups, ordered like the title groups: longest group name first, then alphabetically.
     */
    public static Cursor getMusicArtistAlpha(ContentResolver cr, final String id)
    {
        String clause = null;
        String[] args = null;
        if(!id.equals("all"))
        {
            clause  = "serverflag=?";
            args    = new String[]{id};
        }
        return cr.query(MusicItemDbAdapter.CONTENT_ARTISTALPHAS_URI,
                null, clause, args, "length(gpartist) DESC, "
                + "gpartist ASC");
    }

    /**
     * Returns artist rows within one artist group, adding the server filter unless id is "all".
     */
    public static Cursor getAlphaArtists(ContentResolver cr, final String id, final String alpha)
    {
        String clause = null;
        String[] args = null;
        if(id.equals("all"))
        {
            clause = "gpartist=?";
            args = new String[]{alpha};
        }
        else
        {
            clause  = "serverflag=? AND gpartist=?";
            args    = new String[]{id, alpha};
        }
        return cr.query(MusicItemDbAdapter.CONTENT_ALPHAARTISTS_URI,
                null, clause, args, "artist ASC");
    }

    public static Cursor getMusicArtist(ContentResolver cr, final String id)
    {
        String clause = null;
        String[] args = null;
        if(!id.equals("all"))
        {
            clause  = "serverflag=?";
            args    = new String[]{id};
        }
        // Orders by the artist URI's ncount column, highest first.
        return cr.query(MusicItemDbAdapter.CONTENT_ARTIST_URI,
                null, clause, args, "ncount desc");
    }

    public static Cursor getArtistAlbum(ContentResolver cr, final String id, final String artist)
    {
        String clause = null;
        String[] args = null;
        if(id.equals("all"))
        {
            clause = "artist=?";
            args = new String[]{artist};
        }
        else
        {
            clause  = "serverflag=? AND artist=?";
            args    = new String[]{id, artist};
        }
        return cr.query(MusicItemDbAdapter.CONTENT_ARTISTALBUMS_URI,
                null, clause, args, "album ASC");
    }

    /**
     * Counts an artist's albums by running getArtistAlbum and reading the row count. A null or
     * empty cursor gives 0, and the cursor is closed in finally because it is not returned.
     */
    public static int getArtistAlbumCount(ContentResolver cr, final String id, final String artist)
    {
        Cursor cursor = null;
        try
        {
            cursor = getArtistAlbum(cr, id, artist);
            if(cursor == null || !cursor.moveToFirst())
                return 0;
            else
            {
                return cursor.getCount();
            }
        }
        finally
        {
            if(null != cursor)
                cursor.close();
        }
    }

    /**
     * Returns songs matching both artist and album, adding the server filter unless id is "all".
     */
    public static Cursor getArtistAlbumSongs(ContentResolver cr, final String id, final String artist, final String album)
    {
        String clause = null;
        String[] args = null;
        if(id.equals("all"))
        {
            clause = "artist=? AND album=?";
            args = new String[]{artist, album};
        }
        else
        {
            clause  = "serverflag=? AND artist=? AND album=?";
            args    = new String[]{id, artist, album};
        }
        return cr.query(MusicItemDbAdapter.CONTENT_URI,
                null, clause, args, "name ASC");
    }

    public static Cursor getArtistSongs(ContentResolver cr, final String id, final String artist)
    {
        String clause = null;
        String[] args = null;
        if(id.equals("all"))
        {
            clause = "artist=?";
            args = new String[]{artist};
        }
        else
        {
            clause  = "serverflag=? AND artist=?";
            args    = new String[]{id, artist};
        }
        return cr.query(MusicItemDbAdapter.CONTENT_URI,
                null, clause, args, "name ASC");
    }

    /**
     * Album groups sorted longest group name first, like the title and artist group queries.
     */
    public static Cursor getMusicAlbumAlpha(ContentResolver cr, final String id)
    {
        String clause = null;
        String[] args = null;
        if(!id.equals("all"))
        {
            clause  = "serverflag=?";
            args    = new String[]{id};
        }
        return cr.query(MusicItemDbAdapter.CONTENT_ALBUMALPHAS_URI,
                null, clause, args, "length(gpalbum) DESC, "
                + "gpalbum ASC");
    }

    public static Cursor getAlphaAlbums(ContentResolver cr, final String id, final String alpha)
    {
        String clause = null;
        String[] args = null;
        if(id.equals("all"))
        {
            clause = "gpalbum=?";
            args = new String[]{alpha};
        }
        else
        {
            clause  = "serverflag=? AND gpalbum=?";
            args    = new String[]{id, alpha};
        }
        return cr.query(MusicItemDbAdapter.CONTENT_ALPHAALBUMS_URI,
                null, clause, args, "album ASC");
    }

    public static Cursor getAlbumMusics(ContentResolver cr, final String id, final String album)
    {
        String clause = null;
        String[] args = null;
        if(id.equals("all"))
        {
            clause = "album=?";
            args = new String[]{album};
        }
        else
        {
            clause  = "serverflag=? AND album=?";
            args    = new String[]{id, album};
        }
        return cr.query(MusicItemDbAdapter.CONTENT_URI,
                null, clause, args, "name ASC");
    }


    /**
     * Runs the alpha artists query with only the optional server filter and no group filter,
     * sorted by artist, the same rows getAlphaArtists returns for every group.
     */
    public static Cursor getArtistsAlbumCount(ContentResolver cr, final String id)
    {
        String clause = null;
        String[] args = null;
        if(!id.equals("all"))
        {
            clause  = "serverflag=?";
            args    = new String[]{id};
        }
        return cr.query(MusicItemDbAdapter.CONTENT_ALPHAARTISTS_URI,
                null, clause, args, "artist ASC");
    }
}
