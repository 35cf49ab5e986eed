/*
 * Keeps the photo table behind the provider in step with what a media server reports, and runs the
 * queries that read it back. Each updatePhotos overload turns its input into PhotoInfo objects
 * stamped with the server UUID and a sync timestamp, and asks getExistPhotos which paths that
 * server already has. It then sends one applyBatch that refreshes the timestamp on known rows and
 * inserts new ones. Rows a pass did not touch keep their old timestamp, and deleteExpiredPhotos
 * can then remove them. Rows are keyed by the pair of path and serverflag throughout.
 */
package com.arcsoft.hrme;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.arcsoft.adk.atv.UPnP;
import com.arcsoft.hrme.database.PhotoItemDbAdapter;
import com.arcsoft.hrme.entity.IXMediaDefinition;
import com.arcsoft.hrme.entity.IXMediaInfo;
import com.arcsoft.hrme.mock.MediaInfoFactory;
import com.arcsoft.hrme.mock.PhotoInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EnginePhotoDataHelper {
	
	/**
	 * Returns true only when the batch was applied and held at least one insert. An empty list, no
	 * convertible items or any caught exception all give false.
	 */
	public static boolean updatePhotos(ContentResolver cr, List<UPnP.RemoteItemDesc> items, String serverUUID, String timestamp) {
		boolean hasInsertOperator = false;
		// This dereferences items before the try, so a null list throws to the caller instead of
		// returning false.
		if(items.size() <= 0)
			return hasInsertOperator;
		try {
			Map<PhotoInfo, UPnP.RemoteItemDesc> willInsertPhotoMap = new HashMap<PhotoInfo, UPnP.RemoteItemDesc>();
			List<String> willInsertPathArray = new ArrayList<String>();
			for(int i=0; i<items.size(); i++) {
				UPnP.RemoteItemDesc itemDesc = items.get(i);
				// The 3 passed here is the same value insertPhoto writes to the type column; a
				// null result skips the item.
				PhotoInfo photo = (PhotoInfo)MediaInfoFactory.from(itemDesc, 3);
				if(photo != null) {
					photo.setServerUUID(serverUUID);
					photo.setTimeStamp(timestamp);
					willInsertPhotoMap.put(photo, itemDesc);
					willInsertPathArray.add(photo.getPath());
				}
			}
			if(willInsertPathArray.size() <= 0) {
				return hasInsertOperator;
			}

			// Only paths from this call are checked, and only among rows whose serverflag is this
			// server.
			List<String> existPathArray = getExistPhotos(cr, serverUUID, willInsertPathArray);
			
			// Each new photo adds two operations here, so the list can outgrow this initial
			// capacity.
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(items.size());
			for(Iterator<Map.Entry<PhotoInfo, UPnP.RemoteItemDesc>> iter = willInsertPhotoMap.entrySet().iterator(); iter.hasNext(); ) {
				Map.Entry<PhotoInfo, UPnP.RemoteItemDesc> photoEntry = iter.next();
				PhotoInfo photo = photoEntry.getKey();
				if(existPathArray.contains(photo.getPath())) { 
					ops.add(updatePhoto(photo));
				}else {
					ops.add(insertPhoto(photo));
					// New photos from a RemoteItemDesc also get an item-description row from
					// EngineDataHelper, queued in the same batch just after the photo insert.
					ops.add(EngineDataHelper.insertItemDesc(photo.getPath(), photoEntry.getValue()));
					hasInsertOperator = true;
				}
			}
			
			cr.applyBatch("com.arcsoft.provider.hitachi.liveviewer", ops);
			return hasInsertOperator;
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		// Reached only when an exception was caught; any inserts that had been queued are not
		// reported.
		return false;
	}

	/**
	 * Cursor-fed variant: it reads every row of items from the first, sets server type 1 on each
	 * photo and does not queue item-description rows.
	 */
	public static boolean updatePhotos(ContentResolver cr, Cursor items, String serverUUID, String timestamp) {
		boolean hasInsertOperator = false;
		if(items == null) return hasInsertOperator;
		
		try {
			List<String> willInsertPathArray = new ArrayList<String>();
			List<PhotoInfo> willInsertPhotoMap = new ArrayList<PhotoInfo>();
			// The cursor is repositioned here and left after its last row; it is not closed, so
			// the caller still owns it.
			items.moveToFirst();
			int cnt = items.getCount();
			// The loop runs exactly getCount() times and advances even when a row fails to
			// convert, so a null photo never stalls it.
			for(int i=0; i<cnt; i++) {
				PhotoInfo photo = (PhotoInfo)MediaInfoFactory.from(items, 3);
				if(photo != null) {
					photo.setServerType(1);
					photo.setServerUUID(serverUUID);
					photo.setTimeStamp(timestamp);
					willInsertPathArray.add(photo.getPath());
					willInsertPhotoMap.add(photo);
				}
				items.moveToNext();
			}
			if(willInsertPathArray.size() <= 0) {
				return hasInsertOperator;
			}

			List<String> existPathArray = getExistPhotos(cr, serverUUID, willInsertPathArray);
			
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(cnt);
			for(Iterator<PhotoInfo> iter = willInsertPhotoMap.iterator(); iter.hasNext(); ) {
				PhotoInfo photo = iter.next();
				if(existPathArray.contains(photo.getPath())) { 
					ops.add(updatePhoto(photo));
				}else
				{
					ops.add(insertPhoto(photo));
					hasInsertOperator = true;
				}
			}
			
			cr.applyBatch("com.arcsoft.provider.hitachi.liveviewer", ops);
			return hasInsertOperator;
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}

	/**
	 * Variant for already-built media objects: only non-null entries of the photo media type are
	 * used. Each one is changed in place, with its path and thumb path both set to url, so the
	 * caller's objects carry the new values afterwards.
	 */
	public static boolean updatePhotos(ContentResolver cr, List<IXMediaInfo> items, String serverUUID, String timestamp, String url) {
		boolean hasInsertOperator = false;
		if(items.size() <= 0)
			return hasInsertOperator;

		try {
			List<String> willInsertPathArray = new ArrayList<String>();
			for(IXMediaInfo photo : items) {
				if(photo != null && photo.getType() == IXMediaDefinition.Media_Type_Photo) {
					((PhotoInfo)photo).setServerType(1);
					((PhotoInfo)photo).setPath(url);
					((PhotoInfo)photo).setThumbPath(url);
					((PhotoInfo)photo).setServerUUID(serverUUID);
					((PhotoInfo)photo).setTimeStamp(timestamp);
					
					// The create time is the moment of this sync, in the same "yyyy-MM-dd
					// HH:mm:ss" shape that SQLite's strftime in getDatePhotos can parse.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");      
					Date curDate = new Date(System.currentTimeMillis());
					((PhotoInfo)photo).setCreateTime(formatter.format(curDate));

					willInsertPathArray.add(photo.getPath());
				}
			}
			
			if(willInsertPathArray.size() <= 0) {
				return hasInsertOperator;
			}
			List<String> existPathArray = getExistPhotos(cr, serverUUID, willInsertPathArray);
			
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(willInsertPathArray.size());
			// The same type filter as the first loop runs again, so exactly the photos stamped
			// above are written.
			for(IXMediaInfo photo : items) {
				if(photo != null && photo.getType() == IXMediaDefinition.Media_Type_Photo) {
					if(existPathArray.contains(photo.getPath())) { 
						ops.add(updatePhoto((PhotoInfo)photo));
					}else {
						ops.add(insertPhoto((PhotoInfo)photo));
						hasInsertOperator = true;
					}
				}
			}
			cr.applyBatch("com.arcsoft.provider.hitachi.liveviewer", ops);
			return hasInsertOperator;
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	
	/**
	 * Builds a full-row insert for the photo; the serverflag column holds the server UUID and
	 * timestamp holds the sync pass value.
	 */
	private static ContentProviderOperation insertPhoto(PhotoInfo photo) {
		return ContentProviderOperation.newInsert(PhotoItemDbAdapter.CONTENT_URI)
			.withValue("name", photo.getName())
			.withValue("path", photo.getPath())
			.withValue("type", 3)
			.withValue("serverflag", photo.getServerUUID())
			.withValue("thumbpath", photo.getThumbPath())
			.withValue("date", photo.getCreateTime())
			.withValue("timestamp", photo.getTimeStamp())
			.withValue("size", photo.getSize())
			.withValue("mtype", photo.getMimeType())
			.withValue("profile", photo.getProfile())
			.build();
	}
	
	/**
	 * Matches on path plus serverflag, so only the row held for this photo's server has its
	 * timestamp refreshed. Refreshing the timestamp is what keeps a row out of deleteExpiredPhotos.
	 */
	private static ContentProviderOperation updatePhoto(PhotoInfo photo) {
		return ContentProviderOperation.newUpdate(PhotoItemDbAdapter.CONTENT_URI)
		.withSelection("path=? AND serverflag=?", new String[]{photo.getPath(), photo.getServerUUID()})
		.withValue("timestamp", photo.getTimeStamp())
		.build();
	}
	
	/**
	 * Deletes the row for one path on one server and reports whether any row went.
	 */
	public static boolean deleteExpiredPhoto(ContentResolver cr, String serverUUID, String path) {
		String selection = "serverflag=? AND path=?";
		String[] selectionArgs = new String[]{serverUUID, path};
		int cnt = cr.delete(PhotoItemDbAdapter.CONTENT_URI, selection, selectionArgs);
		return cnt > 0;
	}
	
	/**
	 * Removes every row of the server whose timestamp is not the given pass value. For example,
	 * rows stamped T1 that a sync with T2 did not touch stay at T1 and are deleted here, while the
	 * rows it updated or inserted now read T2 and stay.
	 */
	public static boolean deleteExpiredPhotos(ContentResolver cr, String serverUUID, String timeStamp) {
		String selection = "serverflag=? AND timestamp<>?";
		String[] selectionArgs = new String[]{serverUUID, timeStamp};
		int cnt = cr.delete(PhotoItemDbAdapter.CONTENT_URI, selection, selectionArgs);
		return cnt > 0;
	}
	
	/**
	 * Drops all rows for the server, whatever their timestamp.
	 */
	public static boolean clearServerPhotos(ContentResolver cr, String serverUUID) {
		String selection = "serverflag=?";
		String[] selectionArgs = new String[]{serverUUID};
		int cnt = cr.delete(PhotoItemDbAdapter.CONTENT_URI, selection, selectionArgs);
		return cnt > 0;
	}
	
	/**
	 * Returns those paths from pathArray that already have a row for serverUUID, one entry per
	 * matching row, in the query's name order.
	 */
	private static List<String> getExistPhotos(ContentResolver cr, String serverUUID, List<String> pathArray) {
		// One placeholder per path passes SQLite's 999-variable limit for large libraries, so the
		// server's rows are read and filtered here.
		Cursor items = getPhotos(cr, serverUUID, new ArrayList<String>());
		try {
			// A hash set turns each row check into a constant-time lookup instead of a scan of
			// pathArray.
			Set<String> wantedPaths = new HashSet<String>(pathArray);
			List<String> existInfoArray = new ArrayList<String>();
			while(items.moveToNext()) {
				PhotoInfo photo = PhotoItemDbAdapter.formatItemInfo(items);
				if(wantedPaths.contains(photo.getPath()))
					existInfoArray.add(photo.getPath());
			}
			return existInfoArray;
		}finally {
			if(items != null)
				items.close();
		}
	}
	
	/**
	 * Builds an OR group of path placeholders ANDed with the server filter. With two paths the
	 * selection is "(path=? or path=?) AND serverflag=?" and the arguments are the two paths
	 * followed by the UUID. An empty list gives just "serverflag=?".
	 */
	public static Cursor getPhotos(ContentResolver cr, String serverUUID, List<String> pathArray) {
		String selection = null;
		StringBuilder sb = new StringBuilder();
		int size = pathArray.size();
		if(size > 0) {
			sb.append("(");
			for(int i=0; i<size; i++) {
				sb.append("path=?");
				if(i < size - 1) {
					sb.append(" or ");
				}				
			}
			sb.append(")");
			sb.append(" AND ");
		}
		sb.append("serverflag=?");
		selection = sb.toString();
		
		String[] selectionArgs = new String[size+1];
		// The array has one slot more than the list, so toArray copies the paths into it in order
		// and sets the slot after them to null; the next line overwrites that slot.
		pathArray.toArray(selectionArgs);
		selectionArgs[size] = serverUUID;
		return cr.query(PhotoItemDbAdapter.CONTENT_URI, null, selection, selectionArgs, "name ASC");
	}
	
	/**
	 * The literal "all" drops the server filter; rows with the same date are ordered by _id.
	 */
	public static Cursor getPhotos(ContentResolver cr, String serverUUID) {
		String selection = null;
		String[] selectionArgs = null;
		if(!serverUUID.equals("all")) {
			selection = "serverflag=?";
			selectionArgs = new String[]{serverUUID};
		}
		return cr.query(PhotoItemDbAdapter.CONTENT_URI, null, selection, selectionArgs, "date DESC,_id ASC");
	}
	
	/**
	 * Reads the dates URI instead of the item URI, with the same "all" rule for the server filter.
	 */
	public static Cursor getPhotoDates(ContentResolver cr, String serverUUID) {
		String selection = null;
		String[] selectionArgs = null;
		if(!serverUUID.equals("all")) {
			selection = "serverflag=?";
			selectionArgs = new String[]{serverUUID};
		}
		return cr.query(PhotoItemDbAdapter.CONTENT_DATES_URI, null, selection, selectionArgs, "date DESC");		
	}
	
	/**
	 * date must be a year-month string shaped like strftime's "%Y-%m" output to match any row. A
	 * null or empty date instead selects rows whose date column SQLite cannot turn into a
	 * year-month, which includes null dates.
	 */
	public static Cursor getDatePhotos(ContentResolver cr, String serverUUID, String date) {
		String selection = null;
		String[] selectionArgs = null;
		if(date != null && date.length() != 0) {
			if(!serverUUID.equals("all")) {
				selection = "serverflag=? AND strftime('%Y-%m', date)=?" ;
				selectionArgs = new String[]{serverUUID, date};
			}else {
				selection = "strftime('%Y-%m', date)=?";
				selectionArgs = new String[]{date};
			}				
		}else {
			if(!serverUUID.equals("all")) {
				selection = "serverflag=? AND strftime('%Y-%m', date) is null";
				selectionArgs = new String[]{serverUUID};
			}else {
				// No arguments are needed here, so selectionArgs stays null.
				selection = "strftime('%Y-%m', date) is null";
			}
		}
		return cr.query(PhotoItemDbAdapter.CONTENT_URI, null, selection, selectionArgs, "date DESC");
	}
}
