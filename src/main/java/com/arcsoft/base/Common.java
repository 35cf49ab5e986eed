/*
 * Classifies a file path by looking it up in the media store, and builds a thumbnail for it.
 * GetThumbnailX tries the image table first, then the video table, then an audio query. For audio
 * it fetches the artwork through MusicUtils and passes it to getdrawTextBitmap. That method
 * redraws the artwork on a 320x320 canvas with the file name as a caption below it. GetMediaType
 * looks up the same three tables in the same order and returns a numeric code.
 */
package com.arcsoft.base;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.provider.MediaStore;

import com.arcsoft.common.FileInfoUtils;
import com.arcsoft.hrme.utilis.MusicUtils;

import java.io.File;

public class Common {
	private static final String LOG_TAG = Common.class.getSimpleName();
	
	/**
	 * Builds a thumbnail for an image, video or audio file.
	 * @param path
	 * @return the thumbnail, or null if the file is not known to the media store
	 */
	public static Bitmap GetThumbnailX(Context context, String path) {
		Bitmap bmp = null; 
		ContentResolver cr = context.getContentResolver();
		String strID = FileInfoUtils.getMediaTypeID(cr, path, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// A non-empty ID means the path is in the image table; the video and audio lookups run
		// only when it is not.
		if	(strID != null && strID.length() > 0)
		{
			final int THUMBNAIL_KIND = MediaStore.Images.Thumbnails.MINI_KIND;
			
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inDither = false;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.outWidth = 512;
			opts.outHeight = 384;
			
			bmp = MediaThumbnail.GetImageThumbnail(cr, Long.valueOf(strID), THUMBNAIL_KIND, opts);
		}
		else
		{
			String strVideoID = FileInfoUtils.getMediaTypeID(cr, path, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
			if (strVideoID != null && strVideoID.length() > 0) 
			{ 
				final int THUMBNAIL_KIND = MediaStore.Images.Thumbnails.MINI_KIND;
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inDither = false;
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				opts.outWidth = 512;
				opts.outHeight = 384;
				bmp = MediaThumbnail.GetVideoThumbnail(cr, Long.valueOf(strVideoID), THUMBNAIL_KIND, opts);
			}
			else
			{
				Cursor cursor = null;
				try
				{
					cursor = FileInfoUtils.getAudio(cr, path);
					// Only the first matching row is used, even if several rows match the path.
					if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) 
					{
						int idx = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
						long songId = cursor.getInt(idx);
						
						idx = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
						long albumId = cursor.getInt(idx);
						
						bmp = MusicUtils.getArtwork(context, songId, albumId, true);
						// getdrawTextBitmap recycles the artwork it is given, so only the
						// captioned copy it returns is still usable.
						bmp = getdrawTextBitmap(context, bmp, new File(path).getName());
					}
				}
				finally
				{
					// Closing in finally releases the cursor even when reading columns or building
					// the artwork throws.
					if (cursor != null)
					{
						cursor.close();
						cursor = null;
					}
				}
			
			}
		}
		return bmp;
	}
	
	/**
	 * Draws bm scaled into the top of a new 320x320 ARGB bitmap and writes text centred in white
	 * beneath it, shortening the text with an ellipsis when it is wider than the bitmap; bm is
	 * recycled and the new bitmap is returned.
	 */
	private static Bitmap getdrawTextBitmap(Context context, 
			Bitmap bm ,String text) {
		int TEXTURE_NAME_TEXT_SIZE = 14;
		int TEXTURE_BMP_WIDTH = 320;
		int TEXTURE_BMP_HEIGHT = 320;

		Paint mainPaint = new Paint();
		mainPaint.setTextSize(TEXTURE_NAME_TEXT_SIZE);
		mainPaint.setTextAlign(Paint.Align.CENTER);
		mainPaint.setAntiAlias(true);
		Bitmap newbm = Bitmap.createBitmap(TEXTURE_BMP_WIDTH, TEXTURE_BMP_HEIGHT,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newbm);
		Rect rect1 = new Rect();
		rect1.left = 0;
		rect1.top = 0;
		rect1.right = bm.getWidth();
		rect1.bottom = bm.getHeight();
		Rect rect2 = new Rect();
		rect2.left = 0;
		rect2.top = 0;
		rect2.right = TEXTURE_BMP_WIDTH;
		// The image area stops 1.5 text heights above the bottom: 320 - 14*1.5 = 299, which leaves
		// a strip for the caption.
		rect2.bottom = (int) (TEXTURE_BMP_HEIGHT - TEXTURE_NAME_TEXT_SIZE
				* 1.5);  
		//画出music ticon
		canvas.drawBitmap(bm, rect1, rect2, new Paint());

		int w = (int) (mainPaint.measureText(text) + 0.5f);
		// draw text
		if (w > TEXTURE_BMP_WIDTH) {
			int suffixWidth = (int) (mainPaint.measureText("...") + 0.5f);
			int m = TEXTURE_BMP_WIDTH - suffixWidth;
			// k scales the character count by the ratio of available width to text width, assuming
			// fairly even glyph widths: 60 characters measuring 400px with a 12px ellipsis give
			// m=308 and k=60*308/400=46, so 45 characters plus "..." are drawn.
			int k = (text.length() * m) / w;
		
			text = text.substring(0, k - 1) + "...";
			mainPaint.setColor(Color.WHITE);
			// Baseline 313 falls inside the caption strip between 299 and 320.
			canvas.drawText(text, TEXTURE_BMP_WIDTH/2, 
					313, mainPaint);  
		} else {
			mainPaint.setColor(Color.WHITE);
			canvas.drawText(text, TEXTURE_BMP_WIDTH/2, 
					313, mainPaint);  
		}
		if (bm != null)
			bm.recycle();
		return newbm;
	}
	
	/**
	 * @param path
	 * @return: 0 -- Unknown
	 *          1 -- Video
	 *          2 -- Audio
	 *          3 -- Image
	 */
	public static int GetMediaType(Context context, String path) {
		ContentResolver cr = context.getContentResolver();
		
		// Tables are checked in the order image, video, audio, so a path found in more than one
		// table reports the first match.
		String strID = FileInfoUtils.getMediaTypeID(cr, path, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		if	(strID != null && strID.length() > 0)
		{
			return 3;
		}
		
		strID = FileInfoUtils.getMediaTypeID(cr, path, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		if	(strID != null && strID.length() > 0)
		{
			return 1;
		}
		
		strID = FileInfoUtils.getMediaTypeID(cr, path, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
		if	(strID != null && strID.length() > 0)
		{
			return 2;
		}

		return 0;
	}
}
