/*
 * Thin wrappers that insert, delete and look up rows in the renderer table through the content
 * provider. Lookups by uuid either return a cursor the caller must close or read the first row
 * into an IXServerInfo and close the cursor themselves.
 */
package com.arcsoft.hrme;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.arcsoft.hrme.database.RenderDbAdapter;
import com.arcsoft.hrme.entity.IXServerInfo;

public class EngineRenderDataHelper {
	/**
	 * The open flag is stored as 1 or 0 in dmr_running; the returned Uri is whatever the
	 * provider's insert gives back.
	 */
	public static Uri insertRender(ContentResolver cr, IXServerInfo render, boolean open) {
		ContentValues values = new ContentValues();
		values.put("name", render.getName());
		values.put("dmr_running", open?1:0);
		values.put("uuid", render.getUUId());
		values.put("thumbpath", render.getThumbPath());
		values.put("type", render.getType());
		values.put("ip", render.getIp());
		values.put("serialnumber", render.getSerialNumber());
		return cr.insert(RenderDbAdapter.CONTENT_URI, values);  
	}

	public static void removeRender(ContentResolver cr, String renderUUID) {
		String selection = "uuid=?";
		String[] selectionArgs = new String[]{renderUUID};
		cr.delete(RenderDbAdapter.CONTENT_URI, selection, selectionArgs);	
	}

	/**
	 * Rows whose type column equals "3" are left out; orderBy is passed straight through, and null
	 * leaves the order to the provider.
	 */
	public static Cursor getRenders(ContentResolver cr, String orderBy) {
		String selection = "type<>?";
		String[] selectionArgs = new String[]{"3"};
		return cr.query(RenderDbAdapter.CONTENT_URI, null, selection, selectionArgs, orderBy);
	}
	
	/**
	 * deviceSN is matched against the uuid column, not serialnumber. Only the first matching row
	 * is read, and null comes back when nothing matches.
	 */
	public static IXServerInfo getRender(ContentResolver cr, String deviceSN) {
		String selection = "uuid=?";
		String[] selectionArgs = new String[]{deviceSN};
		Cursor c = null;
		try {
			c = cr.query(RenderDbAdapter.CONTENT_URI, null, selection, selectionArgs, null);			
			if(c != null && c.moveToFirst()) {
				return RenderDbAdapter.formatRenderInfo(c);
			}
			return null;	
		} finally {
			if(c != null)
				c.close();	
		}

	}

	/**
	 * selection is used as a complete WHERE clause with no bound arguments, so any values must
	 * already be written into it.
	 */
	public static IXServerInfo getCertainRender(ContentResolver cr, String selection) {
		Cursor c = null;
		try {
			c = cr.query(RenderDbAdapter.CONTENT_URI, null, selection, null, null);			
			if(c != null && c.moveToFirst()) {
				return RenderDbAdapter.formatRenderInfo(c);
			}
			return null;	
		} finally {
			if(c != null)
				c.close();	
		}

	}

	/**
	 * Returns the open cursor for a uuid match; closing it is the caller's job.
	 */
	public static Cursor getRenderCursor(ContentResolver cr, String deviceSN) {
		String selection = "uuid=?";
		String[] selectionArgs = new String[]{deviceSN};
		return cr.query(RenderDbAdapter.CONTENT_URI, null, selection, selectionArgs, null);
	}
}
