/*
 * Keeps the engine's "local" server entry and its photo, music and video tables in step with the
 * device's MediaStore, and builds small JPEG thumbnails. One shared instance holds the Context
 * used for every query and broadcast. updateMediaTable runs the server insert and the three table
 * scans on a background thread and broadcasts after each stage. Each scan passes a single
 * timestamp to both its update call and its expired-row delete call. GetThumbnail decodes the
 * bytes that GetThumbnailData produces.
 */
package com.arcsoft.mediainfo;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.arcsoft.base.Common;
import com.arcsoft.common.BitmapUtils;
import com.arcsoft.hrme.EngineMusicDataHelper;
import com.arcsoft.hrme.EnginePhotoDataHelper;
import com.arcsoft.hrme.EngineServerDataHelper;
import com.arcsoft.hrme.EngineVideoDataHelper;
import com.arcsoft.hrme.mock.ServerInfoMock;

import java.io.ByteArrayOutputStream;

public class MediaInfoManager {
	private static final String LOG_TAG = MediaInfoManager.class.getSimpleName();
	/**
	 * Created by the first getInstance call and kept until recycle clears it. Later calls ignore
	 * their context argument.
	 */
	private static MediaInfoManager _instance = null;
	private Context m_context = null;

    private MediaInfoManager(Context context) {
        m_context = context;
    }
    
    public static MediaInfoManager getInstance(Context context) {
    	if (_instance == null) {
    		_instance = new MediaInfoManager(context);
    		return _instance;
    	}
    	else {
    		return _instance;
    	}
    }

    /**
     * Every broadcast sent through here carries uuid "local", the same id passed to the table
     * helpers.
     */
    private void sendMessage(String what) {
        Intent intent =  new Intent(what);
        intent.putExtra("uuid", "local");
        m_context.sendBroadcast(intent);
    }

	/**
	 * Runs on a new thread each call. Locking on the class keeps overlapping refreshes
	 * sequential. The server row is inserted and "changed" is broadcast before the media tables
	 * are scanned, then each table's "completed" follows its own scan.
	 */
	public void updateMediaTable() {
    	// Returns without waiting, so callers learn of progress only from the broadcasts.
    	Thread t = new Thread(new Runnable(){
			@Override
			public void run() {
				synchronized (MediaInfoManager.class) {
					Log.e(LOG_TAG, "begin update////////////////////////////////");
		            updateServerTable();
			        sendMessage("com.arcsoft.dlnaengine.photochanged");
			        sendMessage("com.arcsoft.dlnaengine.videochanged");
			        sendMessage("com.arcsoft.dlnaengine.musicchanged");

		            updateImageTable();
			        sendMessage("com.arcsoft.dlnaengine.photocompleted");
		            
			        updateAudioTable();
			        sendMessage("com.arcsoft.dlnaengine.musiccompleted");
		            
			        updateVideoTable();
			        sendMessage("com.arcsoft.dlnaengine.videocompleted");
		            
			        sendMessage(UPDATE_LOCALMEDIA_COMPLETED);
			        Log.e(LOG_TAG, "end update////////////////////////////////");
				}
			}
    	});
    	t.start();
	}
	/**
	 * Broadcast, with uuid "local", once all three table scans have finished.
	 */
	public static final String UPDATE_LOCALMEDIA_COMPLETED = "com.arcsoft.updatelocalmediacompleted";
	
	private void updateServerTable() {
		ServerInfoMock localDevice = new ServerInfoMock(0, "local", "local", "", 1, "", "");
		// The flag is set before insertThisDevice so the inserted device already carries it.
		localDevice.setLocal(true);
		EngineServerDataHelper.insertThisDevice(m_context.getContentResolver(), localDevice);
    	// Unlike sendMessage, this broadcast has no uuid extra.
    	Intent intent =  new Intent("com.arcsoft.dlnaengine.serveradded");
        m_context.sendBroadcast(intent);
	}
	
    /**
     * Public and unsynchronized, so a direct call runs on the caller's thread outside the class
     * lock taken by updateMediaTable. Any exception is printed and swallowed.
     */
    public void updateImageTable() {
		try {
            ContentResolver cr = m_context.getContentResolver();
            if (cr != null) {
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // A null projection and null selection fetch every column of every external image
                // row.
                Cursor cursor = cr.query(uri, null, null, null, null);
                
                if (cursor != null) {
					// Computed once so the update and delete calls receive the identical stamp.
					String mTimeStamp = String.valueOf(System.currentTimeMillis());
					
					// The update call and the delete call both always run.
					// Either one returning true sends the "changed" broadcast.
					if(EnginePhotoDataHelper.updatePhotos(m_context.getContentResolver(), cursor, "local", mTimeStamp) |
							EnginePhotoDataHelper.deleteExpiredPhotos(m_context.getContentResolver(), "local", mTimeStamp)){
						Intent i =  new Intent("com.arcsoft.dlnaengine.photochanged");
						i.putExtra("uuid", "local");
						m_context.sendBroadcast(i);
					}
					cursor.close();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    } 

    /**
     * Same steps as updateImageTable, run against external audio and the music helpers.
     */
    public void updateAudioTable() {
    	try {
    		ContentResolver cr = m_context.getContentResolver();
    		if (cr != null) {
    			Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    			Cursor cursor = cr.query(uri, null, null, null, null);
    			if (cursor != null) {
					String mTimeStamp = String.valueOf(System.currentTimeMillis());
					
					// The delete call runs whatever updateMusics returns.
					if(EngineMusicDataHelper.updateMusics(m_context.getContentResolver(), cursor, "local", mTimeStamp) |
							EngineMusicDataHelper.deleteExpiredMusics(m_context.getContentResolver(), "local", mTimeStamp)){
						Intent i =  new Intent("com.arcsoft.dlnaengine.musicchanged");
						i.putExtra("uuid", "local");
						m_context.sendBroadcast(i);
					}
					cursor.close();
    			}
    		}
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Same steps again, for external video and the video helpers.
     */
    public void updateVideoTable() {
		try {
            ContentResolver cr = m_context.getContentResolver();
            if (cr != null) {
                Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                Cursor cursor = cr.query(uri, null, null, null, null);
				if (cursor != null) {
					String mTimeStamp = String.valueOf(System.currentTimeMillis());
					
					// The delete call runs whatever updateVideos returns.
					if(EngineVideoDataHelper.updateVideos(m_context.getContentResolver(), cursor, "local", mTimeStamp) |
							EngineVideoDataHelper.deleteExpiredVideos(m_context.getContentResolver(), "local", mTimeStamp)){
						Intent i =  new Intent("com.arcsoft.dlnaengine.videochanged");
						i.putExtra("uuid", "local");
						m_context.sendBroadcast(i);
					}
					cursor.close();
				}
            }
        }
		catch (Exception e) {
            e.printStackTrace();
        }
    }
    
	private static final int CONST_THUMB_MAX_LENGTH = 128;

	/**
	 * Scales by one factor so the longer side becomes dstMaxLength, keeping the aspect ratio and
	 * enlarging small images too. For example, 1024x768 gives scale 0.125 and a 128x96 result,
	 * while 64x32 gives scale 2 and a 128x64 result. Returns null if createBitmap rejects the
	 * arguments.
	 */
	private static Bitmap CovertBp(Bitmap src, int dstMaxLength) {
		int w = src.getWidth();
		int h = src.getHeight();
		float scale = 0;
		if (w >= h) {
			scale = (float) dstMaxLength / w;
		} else {
			scale = (float) dstMaxLength / h;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap ret = null;
		try	{
			ret = Bitmap.createBitmap(src, 0, 0, w, h, matrix, true);
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Encodes as JPEG at quality 100. Returns null, rather than throwing, on IllegalStateException
	 * or OutOfMemoryError.
	 */
	private static byte[] Bitmap2Bytes(Bitmap bm) {
		try	{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			return baos.toByteArray();
		}
		catch (IllegalStateException e) {
			e.printStackTrace();
		}
		catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Loads the source via Common.GetThumbnailX, scales it to 128 pixels on its long side and
	 * passes it through BitmapUtils.judgeNeedRotate. Returns the JPEG bytes, or null when any
	 * stage yields null.
	 */
	public byte[] GetThumbnailData(final String filePath) {
		Bitmap bp = null;
		Bitmap src = null;
		try {
		src = Common.GetThumbnailX(m_context, filePath);


		if(src != null) {
			bp = CovertBp(src, CONST_THUMB_MAX_LENGTH);
			bp = BitmapUtils.judgeNeedRotate(bp, filePath);
		}
		// The bytes are produced before the finally block runs, so recycling both bitmaps there
		// cannot affect the returned array.
		return bp != null ? Bitmap2Bytes(bp) : null;
		} finally {
			if(src != null) {
				src.recycle();
			}
			
			if(bp != null) {
				bp.recycle();
			}
		}
	}
	
	/**
	 * Round-trips through JPEG bytes. Null or empty data returns null instead of attempting a
	 * decode.
	 */
	public Bitmap GetThumbnail(final String filePath) {
		byte[] thumbdata = GetThumbnailData(filePath);
		return (thumbdata != null && thumbdata.length>0) ? BitmapFactory.decodeByteArray(thumbdata, 0, thumbdata.length) : null;			
	}

    /**
     * Only drops the shared reference. The next getInstance builds a new instance with whatever
     * Context it is given.
     */
    public void recycle() {
    	_instance = null;
    }
}
