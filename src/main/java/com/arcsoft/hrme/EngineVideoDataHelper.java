/*
 * Keeps a content provider's video table in step with media servers, and runs read queries over
 * that table. Each updateVideos overload turns its input into VideoInfo objects stamped with a
 * server UUID and a sync timestamp. It then asks getExistVideos which of their paths that server
 * already has, and applies one batch: known paths get only a timestamp update, and new paths get a
 * full insert. Rows missed by a pass keep an older timestamp, so calling deleteExpiredVideos with
 * the same timestamp afterwards removes them. The query methods filter on serverflag, where the
 * device id "all" drops that filter, and they hand their cursors to the caller to close.
 */
package com.arcsoft.hrme;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.arcsoft.adk.atv.UPnP;
import com.arcsoft.hrme.database.VideoItemDbAdapter;
import com.arcsoft.hrme.entity.IXMediaDefinition;
import com.arcsoft.hrme.entity.IXMediaInfo;
import com.arcsoft.hrme.mock.MediaInfoFactory;
import com.arcsoft.hrme.mock.VideoInfo;
import com.arcsoft.hrme.utilis.GroupUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EngineVideoDataHelper {

	/**
	 * Returns true only when the batch applied and at least one path was new; a pass that only
	 * refreshes timestamps returns false. An empty list returns false before the try block.
	 */
	public static boolean updateVideos(ContentResolver cr, List<UPnP.RemoteItemDesc> items, String serverUUID, String timeStamp) {
		boolean ret = false;
		if (items.size() <= 0) {
			return ret;
		}
		try {
			Map<VideoInfo, UPnP.RemoteItemDesc> willInsertVideoMap = new HashMap<VideoInfo, UPnP.RemoteItemDesc>();
			List<String> willInsertPathArray = new ArrayList<String>();
			for (int i = 0; i < items.size(); ++i) {
				UPnP.RemoteItemDesc itemDesc = items.get(i);
				// Items that the factory does not turn into a video give null and are skipped. The
				// cast assumes that kind 2 yields a VideoInfo.
				VideoInfo video = (VideoInfo) MediaInfoFactory.from(itemDesc, 2);
				if (video != null) {
					video.setServerType(1);
					video.setServerUUID(serverUUID);
					video.setTimeStamp(timeStamp);
					willInsertVideoMap.put(video, itemDesc);
					willInsertPathArray.add(video.getPath());
				}
			}
			// If no item became a video, there is nothing to query or write.
			if (willInsertPathArray.size() <= 0) {
				return false;
			}

			// A path counts as existing only within this server's rows, so the same path under
			// another server UUID is still inserted.
			List<String> existPathArray = getExistVideos(cr, serverUUID, willInsertPathArray);
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			for (Map.Entry<VideoInfo, UPnP.RemoteItemDesc> videoEntry : willInsertVideoMap.entrySet()) {
				VideoInfo video = videoEntry.getKey();
				if (existPathArray.contains(video.getPath())) {
					ops.add(updateVideo(video));
				} else {
					ops.add(insertVideo(video));
					// New videos also get a second operation from EngineDataHelper, which takes
					// the raw item description keyed by the same path. It goes into the same batch
					// as the insert.
					ops.add(EngineDataHelper.insertItemDesc(video.getPath(), videoEntry.getValue()));
					ret = true;
				}
			}
			// Every operation goes to the provider authority in one applyBatch call. A failure is
			// caught below and turns the result into false.
			cr.applyBatch("com.arcsoft.provider.hitachi.liveviewer", ops);
		} catch (RemoteException e) {
			ret = false;
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			ret = false;
			e.printStackTrace();
		} catch (Exception e) {
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * This overload copies rows from another cursor. It keeps whatever server type the factory
	 * read, and it adds no item-description rows. The cursor is neither closed nor repositioned
	 * afterwards, so it stays owned by the caller.
	 */
	public static boolean updateVideos(ContentResolver cr, Cursor cursor, String serverUUID, String timeStamp) {
		boolean ret = false;
		if (cursor == null) {
			return ret;
		}
		try {
			List<VideoInfo> willInsertVideoMap = new ArrayList<VideoInfo>();
			List<String> willInsertPathArray = new ArrayList<String>();
			// The loop steps by row count rather than by moveToNext's result. On an empty cursor,
			// count is 0 and the body never runs.
			cursor.moveToFirst();
			int count = cursor.getCount();
			for (int i = 0; i < count; ++i) {
				VideoInfo video = (VideoInfo) MediaInfoFactory.from(cursor, 2);
				if (video != null) {
					video.setServerUUID(serverUUID);
					video.setTimeStamp(timeStamp);
					willInsertVideoMap.add(video);
					willInsertPathArray.add(video.getPath());
				}
				cursor.moveToNext();
			}
			if (willInsertPathArray.size() <= 0) {
				return false;
			}

			List<String> existPathArray = getExistVideos(cr, serverUUID, willInsertPathArray);
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			for (VideoInfo video : willInsertVideoMap) {
				if (existPathArray.contains(video.getPath())) {
					ops.add(updateVideo(video));
				} else {
					ops.add(insertVideo(video));
					ret = true;
				}
			}
			cr.applyBatch("com.arcsoft.provider.hitachi.liveviewer", ops);
		} catch (RemoteException e) {
			ret = false;
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			ret = false;
			e.printStackTrace();
		} catch (Exception e) {
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Every video item gets the same localPath as both path and thumbnail. As a result, all of
	 * them find the same entry in existPathArray and take the same branch below.
	 */
	public static boolean updateVideos(ContentResolver cr, List<IXMediaInfo> items, String serverUUID, String timeStamp, String localPath) {
		boolean ret = false;
		if (items.size() <= 0) {
			return ret;
		}
		try {
			List<String> willInsertPathArray = new ArrayList<String>();
			for (IXMediaInfo video : items) {
				if (video != null && video.getType() == IXMediaDefinition.Media_Type_Video){
					// duration from server type 2 is in milliseconds
					if (video.getServerType() == 2) {
						((VideoInfo) video).setDuration(((VideoInfo) video).getDuration() / 1000L);
					}
					((VideoInfo) video).setServerType(1);
					((VideoInfo) video).setPath(localPath);
					((VideoInfo) video).setThumbPath(localPath);
					((VideoInfo) video).setServerUUID(serverUUID);
					((VideoInfo) video).setTimeStamp(timeStamp);
					// The creation time is the current clock in "yyyy-MM-dd HH:mm:ss". SQLite's
					// strftime can parse this form, so getDateVideos and the date grouping can
					// bucket these rows by month.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");       
					Date curDate = new Date(System.currentTimeMillis());
					((VideoInfo) video).setCreateTime(formatter.format(curDate));
					willInsertPathArray.add(video.getPath());
				}
			}
			if (willInsertPathArray.size() <= 0) {
				return false;
			}

			List<String> existPathArray = getExistVideos(cr, serverUUID, willInsertPathArray);
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			// The list is walked again with the same filter, so only the items changed in the
			// first loop produce operations.
			for (IXMediaInfo video : items) {
				if (video != null && video.getType() == IXMediaDefinition.Media_Type_Video) {
					if (existPathArray.contains(video.getPath())) {
						ops.add(updateVideo((VideoInfo) video));
					} else {
						ops.add(insertVideo((VideoInfo) video));
						ret = true;
					}
				}
			}
			cr.applyBatch("com.arcsoft.provider.hitachi.liveviewer", ops);
		} catch (RemoteException e) {
			ret = false;
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			ret = false;
			e.printStackTrace();
		} catch (Exception e) {
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * The stored type is always 2, whatever the object carries. gpname is derived from the name,
	 * and getVideoTitleAlphas and getTitleAlphaVideos group on that column.
	 */
	private static ContentProviderOperation insertVideo(VideoInfo video) {
		ContentProviderOperation operation = ContentProviderOperation.newInsert(VideoItemDbAdapter.CONTENT_URI)
				.withValue("name", video.getName())
				.withValue("path", video.getPath())
				.withValue("type", 2)
				.withValue("serverflag", video.getServerUUID())
				.withValue("thumbpath", video.getThumbPath())
				.withValue("date", video.getCreateTime())
				.withValue("gpname", GroupUtils.getGroupName(video.getName()))
				.withValue("timestamp", video.getTimeStamp())
				.withValue("size", video.getSize())
				.withValue("bit_rate", video.getBitrate())
				.withValue("duration", video.getDuration())
				.withValue("genre", video.getGenre())
				.withValue("creator", video.getCreator())
				.withValue("resolution", video.getResolution())
				.withValue("mtype", video.getMimeType())
				.withValue("profile", video.getProfile())
				.build();
		return operation;
	}

	/**
	 * Selects by path within the video's serverflag.
	 */
	private static ContentProviderOperation updateVideo(VideoInfo video) {
		// Only the timestamp changes. That is enough to mark the row as seen in this pass, so
		// deleteExpiredVideos keeps it.
		ContentProviderOperation operation = ContentProviderOperation.newUpdate(VideoItemDbAdapter.CONTENT_URI)
				.withSelection("path" + "=?" + " AND " + "serverflag" + "=?", new String[] { video.getPath(), video.getServerUUID() })
				.withValue("timestamp", video.getTimeStamp())
				.build();
		return operation;
	}

	/**
	 * Removes one path for one server. Returns true if at least one row matched.
	 */
	public static boolean deleteExpiredVideo(ContentResolver cr, String serverUUID, String path) {
		boolean ret = true;
		String[] strArray = { serverUUID, path };
		ret = cr.delete(VideoItemDbAdapter.CONTENT_URI,
						"serverflag" + "=?" + " AND "
								+ "path" + "=?",
						strArray) > 0;
		return ret;
	}

	/**
	 * Deletes this server's rows whose timestamp differs from the given one, which means rows that
	 * the latest update pass did not insert or refresh.
	 */
	public static boolean deleteExpiredVideos(ContentResolver cr, String serverUUID, String timeStamp) {
		boolean ret = true;
		String[] strArray = { serverUUID, timeStamp };
		ret = cr.delete(VideoItemDbAdapter.CONTENT_URI,
				"serverflag" + "=?" + " AND "
						+ "timestamp" + "<>?",
				strArray) > 0;
		return ret;
	}

	/**
	 * Removes every row for the server, whatever its timestamp. Returns false when the server had
	 * no rows.
	 */
	public static boolean clearServerVideos(ContentResolver cr, String serverUUID) {
		boolean ret = true;
		String[] strArray = { serverUUID };
		ret = cr.delete(VideoItemDbAdapter.CONTENT_URI,
				"serverflag" + "=?",
				strArray) > 0;
		return ret;
	}

	private static List<String> getExistVideos(ContentResolver cr, String serverUUID, List<String> pathArray){
		// One placeholder per path passes SQLite's 999-variable limit for large libraries, so the
		// server's rows are read and filtered here.
		Cursor existCursor = getVideos(cr, serverUUID, new ArrayList<String>());
		List<String> existInfoArray = null;
		try{
			Set<String> wantedPaths = new HashSet<String>(pathArray);
			existInfoArray = new ArrayList<String>();
			// Each of the server's rows is parsed, and its path is kept when it was asked for. The
			// HashSet makes each check constant time, regardless of how many paths were passed.
			while(existCursor.moveToNext()){
				VideoInfo videoInfo = VideoItemDbAdapter.formatItemInfo(existCursor);
				if(wantedPaths.contains(videoInfo.getPath()))
					existInfoArray.add(videoInfo.getPath());
			}
		}finally{
			if(existCursor != null)
				existCursor.close();
		}
		return existInfoArray;
	}

	/**
	 * Builds "(path=? or path=? ...) AND serverflag=?", with the path arguments first and the UUID
	 * last. For example, two paths give "(path=? or path=?) AND serverflag=?" with arguments [p0,
	 * p1, uuid]. An empty list gives just "serverflag=?".
	 */
	private static Cursor getVideos(ContentResolver cr, String serverUUID, List<String> pathArray){
		StringBuilder sb = new StringBuilder();
		int count = pathArray.size();
		if (count > 0) {
			sb.append("(");
			for (int i=0; i<count; ++i) {
				sb.append("path");
				sb.append("=?");
				if (i < count - 1) {
					sb.append(" or ");
				}
			}
			sb.append(")");
			sb.append(" AND ");
		}
		sb.append("serverflag");
		sb.append("=?");

		String selection = sb.toString();

		String[] strArray = new String[count+1];
		// When the array is longer than the list, toArray sets the slot after the last element to
		// null. The UUID therefore has to be written after this call, not before.
		pathArray.toArray(strArray);
		strArray[count] = serverUUID;


		return cr.query(VideoItemDbAdapter.CONTENT_URI, null, selection, strArray, "date" + " DESC");
	}

	/**
	 * Passing "all" queries every server. Results are newest first by date.
	 */
	public static Cursor getVideos(ContentResolver cr, String deviceId) {
		Cursor cursor = null;
		String selection = null;
		String[] selectionArgs = null;

		if (!deviceId.equals("all")) {
			selection = "serverflag" + "=?";
			selectionArgs = new String[] { deviceId };
		}
		cursor = cr.query(VideoItemDbAdapter.CONTENT_URI, null, selection, selectionArgs, "date" + " DESC");
		return cursor;
	}

	public static Cursor getVideoTitleAlphas(ContentResolver cr, String deviceId) {
		Cursor cursor = null;
		String selection = null;
		String[] selectionArgs = null;

		if (!deviceId.equals("all")) {
			selection = "serverflag" + "=?";
			selectionArgs = new String[] { deviceId };
		}
		// Longer group names sort before shorter ones, then alphabetically within one length. For
		// example, "AB" (length 2) comes before "Z" (length 1).
		cursor = cr.query(VideoItemDbAdapter.CONTENT_TITLEALPHAS_URI, null, selection, selectionArgs, "length(gpname) DESC, gpname ASC");
		return cursor;
	}

	/**
	 * Matches one gpname value, optionally within one server, and sorts by video name.
	 */
	public static Cursor getTitleAlphaVideos(ContentResolver cr, String deviceId, String titleAlpha) {
		Cursor cursor = null;
		String selection = null;
		String[] selectionArgs = null;

		if (deviceId.equals("all")) {
			selection = "gpname" + "=?";
			selectionArgs = new String[] { titleAlpha };
		} else {
			selection = "serverflag" + "=?"
					+ " AND "
					+ "gpname" + "=?";
			selectionArgs = new String[] { deviceId, titleAlpha };
		}
		cursor = cr.query(VideoItemDbAdapter.CONTENT_URI, null, selection, selectionArgs, "name" + " ASC");
		return cursor;
	}

	public static Cursor getVideoDates(ContentResolver cr, String deviceId) {
		Cursor cursor = null;
		String selection = null;
		String[] selectionArgs = null;

		if (!deviceId.equals("all")) {
			selection = "serverflag" + "=?";
			selectionArgs = new String[] { deviceId };
		}
		cursor = cr.query(VideoItemDbAdapter.CONTENT_DATES_URI, null, selection, selectionArgs, "date" + " DESC");
		return cursor;
	}

	public static Cursor getDateVideos(ContentResolver cr, String deviceId, String date){
		Cursor cursor = null;
		String selection = null;
		String[] selectionArgs = null;
		// A non-empty date is compared with strftime('%Y-%m', date), so it must be given as
		// "YYYY-MM". A null or empty date instead selects rows whose date SQLite cannot turn into
		// a month, such as a null date.
		if(date != null && date.length() != 0){
			if(deviceId.equals("all")){
				selection = "strftime('%Y-%m', "+"date"+")=?";
				selectionArgs = new String[]{date};
			}else{
				selection = "serverflag"+"=?"+" AND "+"strftime('%Y-%m', "+"date"+")=?";
				selectionArgs = new String[]{deviceId, date};
			}
		}else{
			// With "all" and no month, the selection has no placeholders, so selectionArgs stays
			// null.
			if(deviceId.equals("all")){
				selection = "strftime('%Y-%m', "+"date"+") is null";
			}else{
				selection = "serverflag"+"=?"+" AND "+"strftime('%Y-%m', "+"date"+") is null";
				selectionArgs = new String[]{deviceId};
			}
		}
		cursor = cr.query(VideoItemDbAdapter.CONTENT_URI, null, selection, selectionArgs, "date" + " DESC");
		return cursor;
	}

}
