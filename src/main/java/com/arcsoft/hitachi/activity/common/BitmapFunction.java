/*
 * Static helpers that build, reshape and fetch Android bitmaps for display. They fit images inside
 * a target box, crop or letterbox them onto a fixed-size canvas, rotate them by EXIF orientation,
 * round their corners and overlay one on another. They also fetch photo, video and audio-artwork
 * thumbnails through the media content provider, first turning a file path into a media row id
 * when no id is given. Most reshaping methods draw into a new bitmap and recycle their input, so
 * callers must use only the returned bitmap afterwards. Most failures are caught and give a null
 * result.
 */
package com.arcsoft.hitachi.activity.common;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.arcsoft.base.MediaThumbnail;
import com.arcsoft.common.FileInfoUtils;
import com.arcsoft.hitachi.LOG;
import com.arcsoft.hrme.utilis.MusicUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapFunction {
	private static final String TAG = "BitmapFunction";
	
	public static Bitmap createBlankBitmap(int width, int height){
		return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}
	
	/**
	 * Gives the largest blank bitmap with the source aspect ratio that fits inside scaleWidth x
	 * scaleHeight. For example, 1920x1080 into 800x600 gives ratios 2.4 and 1.8; the larger one,
	 * 2.4, yields 800x450.
	 */
	public static Bitmap createScaledBlankBitmap(int width, int height, 
			int scaleWidth, int scaleHeight){ 
		
		LOG.d(TAG, "createScaledBlankBitmap width = " + width + " , height = " + height);
		int visibleWidth = 0;
		int visibleHeight = 0;
		
		float widthRatio = (1.0f * width) / scaleWidth;
		float heightRatio = (1.0f * height) / scaleHeight;
		// The larger ratio belongs to the side that overflows most, so dividing both sides by it
		// keeps both within the box.
		float ratio = Math.max(widthRatio, heightRatio);
		
		visibleWidth = (int)(width / ratio);
		visibleHeight = (int)(height / ratio);
		
		
		LOG.d(TAG, "createScaledBlankBitmap visibleWidth = " + visibleWidth + " , visibleHeight = " + visibleHeight);
		return Bitmap.createBitmap(visibleWidth, visibleHeight, Bitmap.Config.ARGB_8888);
	}
	
	/**
	 * Uses the same fit-inside sizing as createScaledBlankBitmap. The input is recycled, also on
	 * failure, unless it already has the fitted size and is itself returned; callers use only the
	 * result. Null is returned when scaling throws.
	 */
	public static Bitmap toScaleBitmap(Bitmap orignBitmap, int scaleWidth, int scaleHeight) {
		if(orignBitmap == null){
			return null;
		}

		Bitmap shapeBitmap = null;
		try {
			int width = orignBitmap.getWidth();
			int height = orignBitmap.getHeight();
			LOG.d(TAG, "toScaleBitmap width = " + width + " , height = " + height);
			float widthRatio = (1.0f * width) / scaleWidth;
			float heightRatio = (1.0f * height) / scaleHeight;
			float ratio = Math.max(widthRatio, heightRatio);

			// The casts truncate. For example, 1000x333 into 300x300 gives ratio 3.333 and a
			// result of 300x99.
			int scaleWidthTemp = (int) (width / ratio);
			int scaleHeightTemp = (int) (height / ratio);
			LOG.d(TAG, "toScaleBitmap scaleWidth = " + scaleWidthTemp + " , scaleHeight = " + scaleHeightTemp);
			shapeBitmap = Bitmap.createScaledBitmap(orignBitmap, scaleWidthTemp, scaleHeightTemp, true);
		} catch (Exception e) {
			e.printStackTrace();
			LOG.d(TAG, "TimeDectect getBitmap Exception");
		}finally{
			if(orignBitmap != null && orignBitmap != shapeBitmap){
				orignBitmap.recycle();
			}
		}

		return shapeBitmap;
	}
	
	/**
	 * Always yields a scaleWidth x scaleHeight RGB_565 bitmap and always recycles the input, even
	 * when drawing throws. In that case null is returned. With bFitin the whole source is shrunk
	 * and centred, and the margins keep the new bitmap's initial pixels. Otherwise the source is
	 * scaled to cover the box and its centre is cropped.
	 */
	public static Bitmap toShapeBitmap(Bitmap orignBitmap, int scaleWidth, int scaleHeight,
			boolean bFitin) {

		if (orignBitmap == null) {
			return null;
		}

		Bitmap shapeBitmap = null;
		Rect srcRect = null;
		Rect dstRect = null;
		try {
			int width = orignBitmap.getWidth();
			int height = orignBitmap.getHeight();
			float widthRatio = (1.0f * scaleWidth / width);
			float heightRatio = (1.0f * scaleHeight / height);
			
			if(bFitin) {
				// Example: 400x200 into 100x100 gives ratios 0.25 and 0.5. The smaller one maps
				// the whole image to dst (0,25)-(100,75).
				float ratio = Math.min(widthRatio, heightRatio);
				srcRect = new Rect(0, 0, width, height);
				dstRect = new Rect((int) ((scaleWidth - width*ratio)/2.0f), 
						(int) ((scaleHeight - height*ratio)/2.0f),
						(int) ((scaleWidth + width*ratio)/2.0f), 
						(int) ((scaleHeight + height*ratio)/2.0f));
			} else {
				// Same 400x200 into 100x100: ratio 0.5 means a 200x200 source window, centred as
				// src (100,0)-(300,200), fills the whole box.
				float ratio = Math.max(widthRatio, heightRatio);
				srcRect = new Rect((int) (width - scaleWidth / ratio) / 2, 
						(int) (height - scaleHeight / ratio) / 2,
						(int) (width + scaleWidth / ratio) / 2, 
						(int) (height + scaleHeight / ratio) / 2);
				dstRect = new Rect(0, 0, scaleWidth, scaleHeight);
			}			
			shapeBitmap = Bitmap.createBitmap(scaleWidth, scaleHeight, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(shapeBitmap);
			canvas.drawBitmap(orignBitmap, srcRect, dstRect, new Paint());
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(orignBitmap != null){
				orignBitmap.recycle();
			}
		}

		return shapeBitmap;
	}
	
	/**
	 * Places the source unscaled at offset (padding, padding) on a transparent canvas enlarged by
	 * padding on every side. width and height only size the canvas, so a larger source is clipped.
	 * For example, a 100x80 source with width 100, height 80 and padding 5 gives 110x90. The input
	 * is recycled. The result is null if createBitmap rejects the size.
	 */
	public static Bitmap createCameraBitmap(Bitmap bitmap,
			int width, int height, int padding) {

		if (bitmap == null) {
			return null;
		}

		Bitmap bmpCamera = null;

		int bmpWidth = bitmap.getWidth();
		int bmpHeight = bitmap.getHeight();

		Rect rectSrc = null;
		Rect rectDst = null;
		rectSrc = new Rect(0, 0, bmpWidth, bmpHeight);
		rectDst = new Rect(padding, padding, bmpWidth + padding, bmpHeight + padding);

		try {
			bmpCamera = Bitmap.createBitmap(width + 2 * padding, height + 2 * padding, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmpCamera);
			canvas.drawBitmap(bitmap, rectSrc, rectDst, new Paint());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}finally{
			if(bitmap != null){
				bitmap.recycle();
			}
		}
		return bmpCamera;
	}
	
	public static Bitmap creatPhotoThumbnail(Context ctx, String path, long id, int kind, boolean isNeedRotate) {
		Bitmap orignBitmap = null;
		ContentResolver cr = ctx.getContentResolver();
		BitmapFactory.Options option = new BitmapFactory.Options(); 
		option.inDither = false;
		option.inPreferredConfig = Bitmap.Config.RGB_565;
		// An id below 1 means the caller has none, so it is resolved from the path. A path the
		// provider doesn't know gives -1, and the method then returns null.
		if(id < 1) {
			id = getMediaTypeID(cr, path, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		if(id > 0) {
			orignBitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, id, kind, option);
			if(isNeedRotate){
				orignBitmap = judgeNeedRotate(orignBitmap, path);
			}
		}
		
		// very large thumbnails are scaled down to a width of 400
		if(orignBitmap != null && orignBitmap.getWidth() > 1000 && orignBitmap.getHeight() > 1000){
			int scaledHeight;
			int scaledWidth;
			
			// Example: 4000x3000 gives ratio 1.333 and a 400x300 result. Both sides must exceed
			// 1000, so a 3000x800 thumbnail is returned unscaled.
			float ratio = (1.0f * orignBitmap.getWidth())/orignBitmap.getHeight();
			
			scaledWidth = 400;
			scaledHeight = (int)(scaledWidth / ratio);
			
			Bitmap disThumbnail = Bitmap.createScaledBitmap(orignBitmap, scaledWidth, scaledHeight, true);
			orignBitmap.recycle();
			return disThumbnail;
		}else{
			return orignBitmap;
		}
	}
	
	/**
	 * Returns the transformed bitmap, or the input unchanged when the orientation needs nothing.
	 * The exception is swallowed, so null is returned if the read or the transform throws.
	 */
	public static Bitmap judgeNeedRotate(Bitmap orignBitmap, String path) {
		Bitmap judgedBitmap = null;
		int degree = 0;
		try {
			degree = getImageOrientation(path);
			judgedBitmap = rotateImage(degree, orignBitmap);
		} catch (Exception e) {
			
		}
		return judgedBitmap;
	}
	
	/**
	 * Returns the raw EXIF orientation value, or 0 when the tag is missing or the file can't be
	 * read. With 0, rotateImage leaves the bitmap alone.
	 */
	public static int getImageOrientation(String path) {
		ExifInterface exif;
		int orientation = 0;
		try {
			exif = new ExifInterface(path);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return orientation;
	}

	public static Bitmap rotateImage(int nOrientation, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// Only orientations 2 to 8 change the image. Any other value returns the input as it is,
		// not recycled.
		if (nOrientation > 1 && nOrientation < 9) {
			Matrix mat = new Matrix();
			if (nOrientation == 3) {
				mat.postRotate(180);
			} else if (nOrientation == 8) {
				mat.postRotate(270);
			} else if (nOrientation == 6) {
				mat.postRotate(90);
			} else if (nOrientation == 2) {
				mat.postScale(-1, 1);
			} else if (nOrientation == 4) {
				mat.postScale(1, -1);
			} else if (nOrientation == 5) {
				// postScale is applied after the rotation, so orientations 5 and 7 are a 90-degree
				// turn followed by a mirror.
				mat.postRotate(90);
				mat.postScale(-1, 1);
			} else if (nOrientation == 7) {
				mat.postRotate(90);
				mat.postScale(1, -1);
			}

			// The input is recycled once the transformed copy exists, so callers must switch to
			// the returned bitmap.
			Bitmap bMapRotate = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
			bitmap.recycle();
			return bMapRotate;
		}
		return bitmap;
	}
	
	
	/**
	 * Maps only the pure rotations 3, 6 and 8 to degrees. Mirrored orientations 2, 4, 5 and 7
	 * report 0, although rotateImage would transform them.
	 */
	public static int getRotateDegree(String path){
		ExifInterface exif;
		int orientation = 0;
		try {
			exif = new ExifInterface(path);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (orientation > 1 && orientation < 9) {
			if (orientation == 3) {
				return 180;
			} else if (orientation == 8) {
				return 270;
			} else if (orientation == 6) {
				return 90;
			}
		}
		return 0;
	}

	/**
	 * Looks up the media row whose _data column equals the path and returns the _id of the first
	 * match. It returns -1 when nothing matches or the query gives no cursor. The cursor is closed
	 * in finally, even if reading throws.
	 */
	public static long getMediaTypeID(ContentResolver cr, String strFilePath, Uri uri) {
		long mediaID = -1;
		Cursor cr_media = null;
		try {
			cr_media = cr.query(uri, new String[]{"_id"}, "_data=?",
					new String[]{String.valueOf(strFilePath)}, null);
			if (cr_media != null && cr_media.moveToFirst()) {
				mediaID = cr_media.getLong(0);
			}
		} finally {
			if (cr_media != null) {
				cr_media.close();
			}
		}
		return mediaID;
	}
	
	/**
	 * Same path-to-id resolution as creatPhotoThumbnail, but against the video table, and always
	 * with MINI_KIND. Any exception gives null.
	 */
	public static Bitmap createVideoThumbnail(Context ctx, String path, long id) {
		Bitmap videoBitmap = null;
		
		try {
			ContentResolver cr = ctx.getContentResolver();
			
			BitmapFactory.Options option = new BitmapFactory.Options(); 
			option.inDither = false;
			option.inPreferredConfig = Bitmap.Config.RGB_565;
			if(id < 1) {
				id = getMediaTypeID(cr, path, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
			}
			LOG.d(TAG, "createVideoThumbnail videoID = " + id);
			if (id > 0) {
				videoBitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, id,
						MediaStore.Video.Thumbnails.MINI_KIND, option);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return videoBitmap;
	}
	
	/**
	 * Decodes a frame straight from the file instead of going through the provider. The retriever
	 * is released in finally whether or not decoding succeeds.
	 */
	public static Bitmap createVideoThumbnail(String filePath) {
		
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = null;
		if (Build.VERSION.SDK_INT >= 10) {
			try {
				retriever = new MediaMetadataRetriever();
				retriever.setDataSource(filePath);
				bitmap = retriever.getFrameAtTime();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (retriever != null) {
					try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
				}
			}
		}
		return bitmap;
		
	}

	/**
	 * A negative album id falls back to the song's own artwork. With both ids negative it returns
	 * null without calling getArtworkFromFile, which would throw. Otherwise album art is decoded
	 * from the albumart stream, and a missing entry retries through a file descriptor.
	 */
	public static Bitmap getArtwork(Context context, long song_id, 
			long album_id){
		Bitmap bm = null;
		if (album_id < 0) {
			if (song_id >= 0) {
				bm = getArtworkFromFile(context, song_id, -1);
				if (bm != null) {
					return bm;
				}
			}
		} else {
			ContentResolver res = context.getContentResolver();
			Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
			if (uri != null) {
				InputStream in = null;
				try {

					in = res.openInputStream(uri);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					bm = BitmapFactory.decodeStream(in, null, options);
				} catch (FileNotFoundException ex) {
					bm = getArtworkFromFile(context, song_id, album_id);
					// A decoded bitmap with no known config is copied to RGB_565, matching the
					// config the stream decode asks for.
					if (bm != null && bm.getConfig() == null) {
						bm = bm.copy(Bitmap.Config.RGB_565, false);
					}

				} finally {

					try {

						if (in != null) {

							in.close();

						}

					} catch (IOException ex) {

					}

				}

			}

		}

		return bm;
	}
	
	/**
	 * Album ids are appended to this base by ContentUris.withAppendedId.
	 */
	private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
	/**
	 * Throws IllegalArgumentException when both ids are negative. getArtwork only calls it with at
	 * least one non-negative id. A negative album id reads the per-song albumart URI; otherwise
	 * the album URI is used. Any other failure gives null.
	 */
	private static Bitmap getArtworkFromFile(Context context, long songid, 
			long albumid) {
		Bitmap bm = null;
		if (albumid < 0 && songid < 0) {
			throw new IllegalArgumentException("Must specify an album or a song id");
		}

		try {
			if (albumid < 0) {
				Uri uri = Uri.parse("content://media/external/audio/media/" + songid + "/albumart");
				ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
				if (pfd != null) {
					FileDescriptor fd = pfd.getFileDescriptor();
					bm = BitmapFactory.decodeFileDescriptor(fd);
					pfd.close();
				}
			} else {
				Uri uri = ContentUris.withAppendedId(sArtworkUri, albumid);
				ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
				if (pfd != null) {
					FileDescriptor fd = pfd.getFileDescriptor();
					bm = BitmapFactory.decodeFileDescriptor(fd);
					pfd.close();
				}
			}
		} catch (Exception ex) {
		ex.printStackTrace();
		}
		return bm;
	}

	/**
	 * Draws an opaque rounded rectangle, then draws the source with SRC_IN, which keeps source
	 * pixels only where that mask is opaque. The corners therefore end up transparent. deltaRadius
	 * is the corner radius in pixels on both axes. The input is recycled.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int deltaRadius) {
		if (bitmap == null) {
			return null;
		}
		Bitmap roundCornerBitmap = null;
		roundCornerBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(roundCornerBitmap);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		float roundPx = deltaRadius;

		paint.setAntiAlias(true);
		// Clears the canvas to fully transparent, so the corners outside the rounded rectangle
		// stay empty.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		// With SRC_IN only this fill's alpha matters, not its grey colour.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		bitmap.recycle();
		
	    return roundCornerBitmap;
	}

	/**
	 * The result takes the size and config of the first bitmap. Neither input is recycled. A null
	 * or recycled input gives null.
	 */
	public static Bitmap mergeBitmap(Bitmap firstBitmap, Bitmap secondBitmap) {  
		Bitmap bitmap = null;
		if (firstBitmap == null || firstBitmap.isRecycled() 
				|| secondBitmap == null || secondBitmap.isRecycled()) {
			LOG.e(TAG, "mergeBitmap error, src bitmap is null");
            return null;  
        }  
		
		bitmap = Bitmap.createBitmap(firstBitmap.getWidth(),  
				firstBitmap.getHeight(), firstBitmap.getConfig());  
        Canvas canvas = new Canvas(bitmap);  
        // Adds anti-aliasing and bitmap filtering to every draw, which smooths the stretched
        // second bitmap.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,  
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));  
        
        canvas.drawBitmap(firstBitmap, new Matrix(), null);  
        
        // the second bitmap is stretched over the whole first one
        Rect srcRect = new Rect(0, 0, secondBitmap.getWidth(),  
				secondBitmap.getHeight());  
        Rect dstRect = new Rect(0, 0, firstBitmap.getWidth(),  
				firstBitmap.getHeight());  
        canvas.drawBitmap(secondBitmap, srcRect, dstRect, null);
        
        return bitmap;  
	}  

	/**
	 * Returns 1 unless both original sides are at least the target size. For example, 4000x3000
	 * into 800x600 gives ratio 5, so 6 is returned. At 8 or more the result is the truncated
	 * ratio, so 10.5 gives 10. Exactly 4 takes the 6 branch, because that branch is checked first.
	 * A ratio of exactly 1 gives 1.
	 */
	public static int computeSampleSize(BitmapFactory.Options options,
			int scaleWidth, int scaleHeight) {
		int roundedSize = 1;
		if (options != null && scaleWidth != 0 && scaleHeight != 0) {
			int origWidth = options.outWidth;
			int origHeight = options.outHeight;

			if (origWidth >= scaleWidth && origHeight >= scaleHeight) {
				float widthRatio = (origWidth * 1.0f) / scaleWidth;
				float heightRatio = (origHeight * 1.0f) / scaleHeight;
				float ratio = Math.max(widthRatio, heightRatio);
				if (ratio / 8.0f >= 1) {
					roundedSize = (int) (ratio / 8.0f * 8);
				} else if (ratio > 6) {
					roundedSize = 8;
				} else if ((ratio >= 4) && (ratio <= 6)) {
					roundedSize = 6;
				} else if ((ratio >= 2) && (ratio <= 4)) {
					roundedSize = 4;
				} else if ((ratio > 1) && (ratio < 2)) {
					roundedSize = 2;
				} else {
					roundedSize = 1;
				}
			}
		}
		return roundedSize;
	}
	
	/**
	 * Scans every pixel column by column and returns false at the first packed ARGB value strictly
	 * between -10000000 and -10000. Otherwise it returns true, also for a null bitmap. Cost grows
	 * with width times height, one getPixel per pixel.
	 */
	public static boolean isBlackOrWhiteBitmap(Bitmap bitmap){
		LOG.d(TAG, "isBlackBitmap start ");
		if(bitmap != null){
			int height = bitmap.getHeight();
			int width = bitmap.getWidth();
			
			for(int i = 0; i < width; ++i){
				for(int j = 0; j < height; ++j){
					int pix = bitmap.getPixel(i, j);
					if(pix > -10000000 && pix < -10000){
						return false;
					}
				}
			}
			LOG.d(TAG, "isBlackBitmap return");
		}
		return true;
	}
	
	
	/**
	 * Writes the bitmap as a PNG under the external storage directory in DMC_TEST. The file name
	 * is built from index, video id and the video's file name with "1" appended. Nothing is
	 * written if the video file is missing, the bitmap is null or the target already exists.
	 */
	private static void saveMyBitmap(Bitmap bitmap, int index, String videoPath, long videoId) {
        File file = new File(videoPath);
        if(!file.exists() || bitmap == null){
        	return ;
        }
        
        String info = index + "_" + videoId + "_" + file.getName() + "1";
        String strFilePath = Environment.getExternalStorageDirectory()
                + "/DMC_TEST/" + info;

        File f = new File(strFilePath);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } else {
            return;
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
            } finally {
                fOut.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * These two wrappers pass their arguments to MediaStore unchanged.
	 */
	public static Bitmap GetImageThumbnail(ContentResolver cr, long origId,
			int kind, BitmapFactory.Options options) {
		return MediaStore.Images.Thumbnails.getThumbnail(cr, origId,
				kind, options);
	}
	
	public static Bitmap GetVideoThumbnail(ContentResolver cr, long origId,
			int kind, BitmapFactory.Options options) {
		return MediaStore.Video.Thumbnails.getThumbnail(cr, origId,
				kind, options);
	}

	/**
	 * Tries the path as an image, then as a video, then as an audio track whose artwork is
	 * returned. Ids from FileInfoUtils arrive as strings, and null or empty means no match. The
	 * method returns null when none of the three matches.
	 */
	public static Bitmap GetThumbnailX(Context ctx, String filePath) {
		ContentResolver cr = ctx.getContentResolver();
		String imgID = FileInfoUtils.getMediaTypeID(cr, filePath,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		if (imgID != null && imgID.length() > 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.outWidth = 200;
			options.outHeight = 200;
			return MediaThumbnail.GetImageThumbnail(cr, Long.valueOf(imgID), MediaStore.Images.Thumbnails.MINI_KIND,
					options);
		}

		String videoID = FileInfoUtils.getMediaTypeID(cr, filePath,
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

		if (videoID != null && videoID.length() > 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.outWidth = 200;
			options.outHeight = 200;
			return MediaThumbnail.GetVideoThumbnail(cr, Long.valueOf(videoID), MediaStore.Video.Thumbnails.MINI_KIND,
					options);
		}else
		{
			Cursor audioCursor = null;
			try
			{
				audioCursor = FileInfoUtils.getAudio(cr, filePath);
				// Both _id and album_id are read as ints and widened to long. The finally block
				// closes the cursor even on the early return.
				if(audioCursor != null && audioCursor.getCount() > 0 
					&& audioCursor.moveToFirst())
				{
					int key_id = 0;
					int ablum_id = 0;
					long songid = 0;
					long ablumid = 0;
					
					key_id = audioCursor.getColumnIndex("_id");
                    songid = (long)audioCursor.getInt(key_id);
                    
                    ablum_id = audioCursor.getColumnIndex("album_id");
                    ablumid = (long)audioCursor.getInt(ablum_id);

					return MusicUtils.getArtwork(ctx, songid, ablumid, false);
				}
			}
			finally
			{
				if(audioCursor != null)
				{
					audioCursor.close();
					audioCursor = null;
				}
			}
		}
		
		return null;
	}

}
