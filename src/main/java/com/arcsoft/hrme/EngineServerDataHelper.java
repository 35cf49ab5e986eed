/*
 * Keeps the server table behind ServerDbAdapter.CONTENT_URI in step with discovered devices,
 * working only through a ContentResolver and matching rows on the uuid column. insertServer and
 * insertThisDevice look a device up with getServer, then either update its row or insert a new
 * one. removeServer keeps the row and only sets invalid to 0, while the listing queries in
 * getServers return only rows whose invalid is 1, so a removed server drops out of lists but keeps
 * its pin and lock columns. Each write is a single update, insert or delete call with no
 * transaction around it.
 */
package com.arcsoft.hrme;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.arcsoft.hrme.database.ServerDbAdapter;
import com.arcsoft.hrme.entity.IXServerInfo;

public class EngineServerDataHelper
{	
	private static final String LOG_TAG = EngineServerDataHelper.class.getSimpleName();

	/**
	  * Function:拔除server硬件或掉网，更新现有server数据 Input: ContentResolver cr，serverUUID,
	  * bValid
	  */
	private static void updateServerValid(ContentResolver cr, String serverUUID,
			boolean bValid)
	{
		// Only the invalid column changes: true stores 1, which makes the row show up in
		// getServers again, and false stores 0.
		String[] queryParam = { serverUUID };

		ContentValues values = new ContentValues();
		values.put("invalid", bValid ? 1 : 0);
		// Every row with this uuid is updated; an unknown uuid updates nothing and raises no
		// error.
		cr.update(ServerDbAdapter.CONTENT_URI, values, "uuid=?", queryParam);
	}

	public static void updateServerPinPassword(ContentResolver cr,
			String serverUUID, String pinCode)
	{
		String[] queryParam = { serverUUID };

		ContentValues values = new ContentValues();
		// Writes only the pin, unlike updateServerPin, which also writes locked and pinstatus.
		values.put("pin", pinCode);
		cr.update(ServerDbAdapter.CONTENT_URI, values, "uuid=?", queryParam);
	}

	/**
	 * Function: 更新server的锁状态以及密码
	 * Input: ContentResolver cr ，serverUUID ,pinCode , 是否已锁，密码状态
	 */
	public static void updateServerPin(ContentResolver cr, String serverUUID,
			String pinCode, boolean isLock, int pinStatus)
	{
		String[] queryParam = { serverUUID };

		ContentValues values = new ContentValues();
		// A null pinCode leaves the stored pin as it is, while locked and pinstatus are still
		// written.
		if (pinCode != null)
		{
			values.put("pin", pinCode);
		}
		values.put("locked", isLock ? 1 : 0);
		values.put("pinstatus", pinStatus);
		cr.update(ServerDbAdapter.CONTENT_URI, values, "uuid=?", queryParam);
	}

	public static void updateServerLock(ContentResolver cr, String serverUUID,
			boolean isLock, int pinStatus)
	{
		String[] queryParam = { serverUUID };

		ContentValues values = new ContentValues();
		values.put("locked", isLock ? 1 : 0);
		values.put("pinstatus", pinStatus);
		cr.update(ServerDbAdapter.CONTENT_URI, values, "uuid=?", queryParam);
	}

	public static void updateServerLockStatus(ContentResolver cr,
			String serverUUID, int pinStatus)
	{
		String[] queryParam = { serverUUID };

		ContentValues values = new ContentValues();
		values.put("pinstatus", pinStatus);
		cr.update(ServerDbAdapter.CONTENT_URI, values, "uuid=?", queryParam);
	}

	// 单独处理插入server和更新server信息
	/**
	 * Function: 用户选择的发现设备，参数初始化 Input:ContentResolver cr , IXServerInfo
	 * 完整的发现设备的参数
	 */
	public static Uri insertServer(ContentResolver cr, IXServerInfo svrInfo)
	{
		// This lookup decides between update and insert, so a null return from this method means
		// an existing row was updated, not that the write failed.
		IXServerInfo existSvrInfo = getServer(cr, svrInfo.getUUId());
		if (existSvrInfo != null)
		{
			// 记录已存在，更新DB数据，用当前发现的设备参数更新数据库的值
			if (existSvrInfo.isNetworkMoved(svrInfo.getNetworkMark()))
			{
				// 服务器网络发生变化，则清空该服务器的媒体数据
				Log.e(LOG_TAG, "will clear data");
				// isNetworkMoved compares against the stored row's network mark, and
				// updateServerInfo then overwrites netmark, so the music, video and photo rows for
				// this uuid must be cleared before that update.
				EngineMusicDataHelper.clearServerMusics(cr,
						svrInfo.getUUId());
				EngineVideoDataHelper.clearServerVideos(cr,
						svrInfo.getUUId());
				EnginePhotoDataHelper.clearServerPhotos(cr,
						svrInfo.getUUId());
			}
			// Passing true stores invalid as 1, so a device that comes back is listed by
			// getServers again.
			updateServerInfo(cr, svrInfo, true);
			return null;
		} else
		{
			return subOPInsertServerInfo(cr, svrInfo);
		}
	}

	public static Uri insertThisDevice(ContentResolver cr,
			IXServerInfo svrInfo)
	{
		// Same update-or-insert path as insertServer, but with no network check, so media rows are
		// never cleared here.
		IXServerInfo existSvrInfo = getServer(cr, svrInfo.getUUId());
		if (existSvrInfo != null)
		{
			// 记录已存在，更新DB数据，用当前发现的设备参数更新数据库的值
			updateServerInfo(cr, svrInfo, true);
			return null;
		} else
		{
			return subOPInsertServerInfo(cr, svrInfo);
		}
	}

	private static Uri subOPInsertServerInfo(ContentResolver cr,
			IXServerInfo svrInfo)
	{
		// 记录不存在，新增记录DB数据，穿入设备参数对数据库赋初值。
		ContentValues values = new ContentValues();
		values.put("name", svrInfo.getName());
		values.put("uuid", svrInfo.getUUId());
		values.put("netmark", svrInfo.getNetworkMark());
		values.put("serialnumber", svrInfo.getSerialNumber());
		values.put("thumbpath", svrInfo.getThumbPath());
		// orderflag is set to 2 only for this case; getLocalServer looks rows up by orderflag 2,
		// and the filtered getServers excludes them. Other rows get the table's default.
		if (svrInfo.isSpecServerLocal())
		{
			values.put("orderflag", 2);
		}

		values.put("type", svrInfo.getType());
		// New rows start with invalid 1, so they are listed at once.
		values.put("invalid", 1);
		values.put("pin", svrInfo.getPinCode());

		values.put("locked", svrInfo.isLocked() ? 1 : 0);
		values.put("pinstatus", svrInfo.getPinStatus());
		values.put("isupload",
				svrInfo.isSupportUploader() ? 1 : 0);

		return cr.insert(ServerDbAdapter.CONTENT_URI, values);
	}

	private static void updateServerInfo(ContentResolver cr,
			IXServerInfo svrInfo, boolean bValid)
	{
		String[] queryParam = { svrInfo.getUUId() };

		ContentValues values = new ContentValues();
		values.put("name", svrInfo.getName());
		values.put("netmark", svrInfo.getNetworkMark());
		values.put("serialnumber", svrInfo.getSerialNumber());
		values.put("thumbpath", svrInfo.getThumbPath());
		values.put("type", svrInfo.getType());
		values.put("invalid", bValid ? 1 : 0);// 重新上线的设备，恢复此状态(1)
		// pinstatus is forced to 2 on every update, whatever svrInfo holds; pin and locked are not
		// written, so their stored values survive rediscovery.
		values.put("pinstatus", 2);
		values.put("isupload",
				svrInfo.isSupportUploader() ? 1 : 0);
		cr.update(ServerDbAdapter.CONTENT_URI, values, "uuid=?", queryParam);
	}

	/**
	 * Function:删除server 此处不删除数据库条目 Input: ContentResolver cr，serverUUID
	 */
	public static void removeServer(ContentResolver cr, String serverUUID)
	{
		// The row is kept, so a later insertServer for the same uuid takes the update path.
		updateServerValid(cr, serverUUID, false);
	}

	/**
	  * Function:获取数据库中所有有效server 
	  * Input: ContentResolver cr
	  */
	public static Cursor getServers(ContentResolver cr)
	{
		String[] queryParam = { "1" };

		// Sorted by orderflag first, then by name ignoring case through upper().
		return cr.query(ServerDbAdapter.CONTENT_URI, null,
				"invalid=?", queryParam,
				"orderflag ASC, upper(name) ASC");
	}
	
	public static Cursor getServerCursor(ContentResolver cr, String renderUUID)
	{
		String[] condition = {renderUUID};
		return cr.query(ServerDbAdapter.CONTENT_URI, null,
				"uuid=?", condition, null);
	}

	public static Cursor getServers(ContentResolver cr, boolean showlocal,
			boolean isUpload)
	{
		Cursor cursor = null;
		if (showlocal)
		{
			cursor = getServers(cr);
		} else
		{
			// For showlocal false and isUpload true, the arguments are {"1","1","2"}: listed rows
			// that support upload and whose orderflag is not 2. With showlocal true, isUpload is
			// ignored and orderflag-2 rows are included.
			String[] queryParam = { "1", "" + (isUpload ? 1 : 0), "2" };

			cursor = cr.query(ServerDbAdapter.CONTENT_URI, null,
					"invalid=? AND isupload=? AND orderflag<>?", queryParam,
					"orderflag ASC, upper(name) ASC");
		}
		return cursor;
	}

	/**
	  * Function:获取数据库中所有server 
	  * Input: ContentResolver cr
	  */

	public static Cursor getServersForPassword(ContentResolver cr)
	{
		// Returns every row, including those with invalid 0, sorted on name without upper(), so
		// the order is case-sensitive.
		return cr.query(ServerDbAdapter.CONTENT_URI, null, null, null,
				"orderflag ASC, name ASC");
	}

	/**
	  * Function:通过server的uuid，查找server
	  * Input: ContentResolver cr，serverUUID
	  */
	public static IXServerInfo getServer(ContentResolver cr, String serverUUID)
	{
		String[] queryParam = { serverUUID };
		Cursor cursor = null;
		try
		{
			cursor = cr.query(ServerDbAdapter.CONTENT_URI, null,
					"uuid=?", queryParam, null);
			// Only the first matching row is used; formatServerInfo reads it before the finally
			// block closes the cursor, which happens on every path.
			if (cursor != null && cursor.moveToFirst())
			{
				return ServerDbAdapter.formatServerInfo(cursor);
			}
			return null;
		} finally
		{
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	  * Function:获取本地server
	  * Input：ContentResolver cr
	  */
	public static IXServerInfo getLocalServer(ContentResolver cr)
	{
		String[] queryParam = { "2" };
		Cursor cursor = null;
		try
		{
			// Returns the first row whose orderflag is 2, or null when none exists or the query
			// returns no cursor.
			cursor = cr.query(ServerDbAdapter.CONTENT_URI, null,
					"orderflag=?", queryParam, null);
			if (cursor != null && cursor.moveToFirst())
			{
				return ServerDbAdapter.formatServerInfo(cursor);
			}
			return null;
		} finally
		{
			if (cursor != null)
				cursor.close();
		}

	}
	
	/**
	  * Function:清除某server
	  * Input：ContentResolver cr，serverUUID
	  */
	public static void clearServer(ContentResolver cr, String serverUUID)
	{
		String[] queryParam = {serverUUID};
		// Goes through CONTENT_CLEAR_URI with a delete, unlike removeServer, which only flags the
		// row on CONTENT_URI.
		cr.delete(ServerDbAdapter.CONTENT_CLEAR_URI,
				"uuid=?", queryParam);
	}
	

	/**
	  * Function:已存档设备，初始化为offline状态
	  * Input：ContentResolver cr
	  */
	public static void initServer(ContentResolver cr)
	{
		String[] queryParam = { "local" };
		// uuid不为"local"的server全部标记为无效
		ContentValues values = new ContentValues();
		// Every row except uuid "local" gets invalid 0 first, then a delete with no selection is
		// sent to CONTENT_INIT_URI.
		values.put("invalid", 0);
		cr.update(ServerDbAdapter.CONTENT_URI, values,
				"uuid<>?", queryParam);

		cr.delete(ServerDbAdapter.CONTENT_INIT_URI, null, null);
	}
}
