/*
 * Reads and writes media metadata through a ContentResolver. insertItemDesc builds an insert
 * operation holding a path and the item description serialized as JSON. fetchRemoteItemDesc
 * queries by path and parses the stored text back into a description. fetchMediaInfo picks the
 * music, video or photo table by a numeric type and converts the first matching row. Both readers
 * close their cursor in a finally block.
 */
package com.arcsoft.hrme;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;

import com.arcsoft.adk.atv.UPnP;
import com.arcsoft.hrme.database.MusicItemDbAdapter;
import com.arcsoft.hrme.database.PhotoItemDbAdapter;
import com.arcsoft.hrme.database.RemoteItemDbAdapter;
import com.arcsoft.hrme.database.VideoItemDbAdapter;
import com.arcsoft.hrme.entity.IXMediaInfo;
import com.arcsoft.hrme.utilis.RemoteItemDescUtils;

public class EngineDataHelper {
	public static ContentProviderOperation insertItemDesc(String szPath, UPnP.RemoteItemDesc itemDesc) {
		try {
			// The JSON text of the description goes in the albumarturi column next to the path.
			ContentProviderOperation opt = ContentProviderOperation.newInsert(RemoteItemDbAdapter.CONTENT_URI)
					.withValue("path", szPath)
					.withValue("albumarturi", RemoteItemDescUtils.formatJson(itemDesc).toString()).build();

			return opt;
		} catch (Exception e) {
			e.printStackTrace();
			// The original exception is printed but not chained, so callers only see this message.
			throw new RuntimeException("error in itemdesc");
		}
	}

	public static UPnP.RemoteItemDesc fetchRemoteItemDesc(final ContentResolver cr, final String szPath) {
		// A null path returns null without querying.
		if ( szPath == null )
			return	null;
		
		final String selection = "path=?";
		final String[] selectionArgs = new String[] {szPath};
		
		Cursor cursor = null;
		String szMetaData;
		UPnP.RemoteItemDesc itemDesc = null;
		
		try {
			// The path is bound as a selection argument for the "path=?" clause rather than placed
			// in the SQL text.
			cursor = cr.query(RemoteItemDbAdapter.CONTENT_PATH_URI, null, selection, selectionArgs, null);	
			if (cursor != null && cursor.moveToFirst() ) {
				// Only the first row is read, from column index 2, so duplicate paths after it are
				// ignored.
				szMetaData = cursor.getString(2);
				itemDesc = RemoteItemDescUtils.parse(szMetaData);
			}
		} catch ( Exception e ) {
			// a failed query or parse yields no item description
			return	null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		// Stays null when no row matches or parsing yields nothing.
		return	itemDesc;
	}
	
	public static IXMediaInfo fetchMediaInfo(final ContentResolver cr, final String szPath, int mediaType) {
		IXMediaInfo ixMediaInfo = null;
		String selection = "path=?";
		final String[] selectionArgs = new String[] { szPath };
		
		Cursor cursor = null;
		try {
			// 1 selects music, 2 video and 3 photo; any other value returns null without a query.
			// Exceptions here are not caught and reach the caller.
			switch (mediaType) {
			case 1:
				cursor = cr.query(MusicItemDbAdapter.CONTENT_URI, null, selection, selectionArgs, null);
				if (cursor != null && cursor.moveToFirst()) {
					ixMediaInfo = MusicItemDbAdapter.formatItemInfo(cursor);
				}

				break;
			case 2:
				cursor = cr.query(VideoItemDbAdapter.CONTENT_URI, null, selection, selectionArgs, null);
				if (cursor != null && cursor.moveToFirst()) {
					ixMediaInfo = VideoItemDbAdapter.formatItemInfo(cursor);
				}
				break;
			case 3:
				cursor = cr.query(PhotoItemDbAdapter.CONTENT_URI, null, selection, selectionArgs, null);
				if (cursor != null && cursor.moveToFirst()) {
					ixMediaInfo = PhotoItemDbAdapter.formatItemInfo(cursor);
				}
				break;
			default:
				break;
			}
		} finally {
			// The cursor is closed even when formatting throws.
			if (cursor != null) {
				cursor.close();
			}
		} 


		return ixMediaInfo;
	}
}
