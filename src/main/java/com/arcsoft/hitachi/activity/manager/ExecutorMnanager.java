/*
 * Loads photo thumbnails and music artwork for a media list on one background thread, skipping
 * items that are no longer current. getPhotoThumb and getMusicThumb store the requested position
 * in the volatile mNowMediaPosition and queue a task; each task compares its own position with
 * that field before working, so fast scrolling skips stale items. A photo task reports a small
 * preview about 640 pixels wide first and then a large bitmap bounded by the device's maximum GL
 * texture size. That size is probed once with an offscreen EGL context and kept in a static array.
 * Callbacks run on the executor's thread.
 */
package com.arcsoft.hitachi.activity.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.opengl.GLES10;

import com.arcsoft.hitachi.LOG;
import com.arcsoft.hitachi.MainApp;
import com.arcsoft.hitachi.activity.common.BitmapFunction;
import com.arcsoft.hrme.entity.IXMediaInfo;
import com.arcsoft.hrme.mock.MusicInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class ExecutorMnanager
{
    /**
     * The small preview targets half of these values: 640 wide for scaling and 400 high for
     * sample-size selection.
     */
    public final static int PHOTO_THUMB_MAXHEIGHT = 800;
	public final static int PHOTO_THUMB_MAXWIDTH  = 1280;
    /**
     * Texture size used when EGL finds no matching config.
     */
    private static final int DEFAULT_LARGEPHOTO_MAXWIDTH = 2048;
	
	private static final String TAG = "ExecutorMnanager";
	private ExecutorService mExecutorService;
	private Context mContext;
	
	/**
	 * Volatile so the worker sees the position most recently set by the calling thread; it is -1
	 * before any request.
	 */
	private volatile int mNowMediaPosition = -1;
	
	/**
	 * One-element array so glGetIntegerv can write into it; shared by all instances and 0 until
	 * probed.
	 */
	private static int[] TEXTURE_SIZE = new int[1];
	
	
	public ExecutorMnanager(Context context){
		mContext = context;
	    mExecutorService = Executors.newSingleThreadExecutor();
	}
	
	/**
	 * shutdown still lets queued tasks run; afterwards the get methods only update
	 * mNowMediaPosition.
	 */
	public void dispose()
	{
        try
        {
            if (mExecutorService != null)
            {
                mExecutorService.shutdown();
                mExecutorService = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
	}
	
	public void getPhotoThumb(IXMediaInfo info,int position, PhotoLoadCallBack callback)
	{
	    // Set before submit, so if positions 3, 4 and 5 are requested quickly, tasks 3 and 4 find
	    // 5 stored and return without decoding.
	    mNowMediaPosition = position;
	    if (mExecutorService != null)
	    {
	        mExecutorService.submit(new PhotoLoadThread(info, position, callback));
	    }
	}
	
	public void getMusicThumb(IXMediaInfo info,int position, MusicLoadCallBack callback)
	{
	    mNowMediaPosition = position;
	    if (mExecutorService != null)
	    {
	        mExecutorService.submit(new MusicLoadThread(info, position,callback));
	    }
	}
	
	/**
	 * Submitted to the executor as a Runnable, so run executes on the executor's thread; info must
	 * be a MusicInfo or the casts throw there.
	 */
	public class MusicLoadThread extends Thread
	{
	    private MusicLoadCallBack callBack;
	    private int position;
	    private IXMediaInfo info;
	    public MusicLoadThread(IXMediaInfo info, int position,MusicLoadCallBack callback)
	    {
	        this.info = info;
	        this.position = position;
	        this.callBack = callback;
	    }
	    
	    public void run()
	    {
	        if(position != mNowMediaPosition)
	        {
	            LOG.d(TAG, "MusicLoadThread position = " + position + ", mNowMediaPosition = " + mNowMediaPosition);
	            return;
	        }
	    	Bitmap bitmap = BitmapFunction.getArtwork(MainApp.getContext(),
	    			((MusicInfo)info).getSongId(),
	    			((MusicInfo)info).getAlbumId());
	        
	        if(callBack != null)
            {
                callBack.onArtworkCreate(bitmap,info.getPath(),position);
            }
	    }
	}
	
	/**
	 * Also submitted as a Runnable; the small result is always reported before the large one for
	 * the same position.
	 */
	public class PhotoLoadThread extends Thread
	{
	    private PhotoLoadCallBack mExecutorCallBack;
	    private int position;
	    private IXMediaInfo info;
	    public PhotoLoadThread(IXMediaInfo info, int position,PhotoLoadCallBack callback)
	    {
	        this.info = info;
	        this.position = position;
	        this.mExecutorCallBack = callback;
	        
	    }
	    
	    public void run()
	    {
	        if(position != mNowMediaPosition)
            {
                LOG.d(TAG, "PhotoLoadThread0 position = " + position + ", mNowMediaPosition = " + mNowMediaPosition);
                return;
            }
	        Bitmap smallBitmap = getSmallPhotoThumbnail(info);
	        if(mExecutorCallBack != null)
	        {
	            mExecutorCallBack.onSmallBitmapCreate(smallBitmap,info.getPath(),position);
	        }
	        
	        // Rechecked between the two decodes, so a stale item still gets its small preview but
	        // skips the large decode.
	        if(position != mNowMediaPosition)
            {
                LOG.d(TAG, "PhotoLoadThread1 position = " + position + ", mNowMediaPosition = " + mNowMediaPosition);
                return;
            }
	        
	        Bitmap largeBitmap = getLargePhotoThumbnail(info);
	        if(mExecutorCallBack != null)
            {
                mExecutorCallBack.onLargeBitmapCreate(largeBitmap,info.getPath(),position);
            }
	        
	    }
	}
	
	/**
	 * Tries BitmapFunction.creatPhotoThumbnail first and decodes the file with a sample size only
	 * if that returns null; the result is then rotated and, if both sides are large, scaled to 640
	 * wide.
	 */
	private Bitmap getSmallPhotoThumbnail(final IXMediaInfo info)
	{
		Bitmap smallBitmap = null;
		
		if(info != null)
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile returns no pixels but fills outWidth and
            // outHeight for computeSampleSize; RGB_565 applies to the later real decode.
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;                
           
            BitmapFactory.decodeFile(info.getPath(), options);
            
            smallBitmap = BitmapFunction.creatPhotoThumbnail(mContext,info.getPath(), info.getDBId(), 1, false);
            
            if(smallBitmap == null)
            {
                options.inJustDecodeBounds = false;
                int be = BitmapFunction.computeSampleSize(options,
                        640,
                        PHOTO_THUMB_MAXHEIGHT/2);
                options.inSampleSize = be;
                InputStream is = null;
                try
                {
                    is = new FileInputStream(info.getPath());
                    // Any exception is swallowed, leaving smallBitmap null so the callback
                    // receives null.
                    smallBitmap = BitmapFactory.decodeStream(is, null, options);
                }
                catch (Exception e)
                {
                }
                finally
                {
                    if (is != null)
                    {
                        try
                        {
                            is.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
            
            if(smallBitmap != null)
            {
                Bitmap rotate = BitmapFunction.judgeNeedRotate(smallBitmap, info.getPath());
                // A null from judgeNeedRotate means the unrotated bitmap is returned.
                if (rotate == null)
                {
                	return smallBitmap;
                }
                // Returned unscaled when either side is small, so a 2000x300 panorama keeps its
                // size.
                if (rotate.getWidth() <= 640 || rotate.getHeight() <= 400)
                {
                	return rotate;
                }
		        // The ratio comes from the bitmap after any rotation. For
		        // example, 4000x3000 gives ratio 1.33, w 640 and h 1280/(2*1.33) = 480.
		        float ratio = 1.0f*rotate.getWidth() / rotate.getHeight();
	        	int w = (int)PHOTO_THUMB_MAXWIDTH/2;
	        	int h = (int)(PHOTO_THUMB_MAXWIDTH/(2*ratio));
	        	Bitmap scaleBitmap = Bitmap.createScaledBitmap(rotate, w, h, true);
        		rotate.recycle();
                rotate = scaleBitmap;
                smallBitmap = rotate;
            }
        }
		
		return smallBitmap;
	}
	
	/**
	 * info must not be null here, because its path is read without a check.
	 */
	private Bitmap getLargePhotoThumbnail(final IXMediaInfo info)
	{
		Bitmap largeBitmap = null;
        // Decoded with a power-of-two sample so that it fits the texture size; it is only
        // shrunk below if it still exceeds the texture size.
        BitmapFactory.Options largeOptions = new BitmapFactory.Options();
        largeOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(info.getPath(), largeOptions);
        // Probed lazily; because TEXTURE_SIZE is static, the first task to get here runs the EGL
        // probe on its own thread for all instances.
        if (TEXTURE_SIZE[0] <= 0)
        {
            getMaxTextureSize();
        }
        largeOptions.inSampleSize = 1;
        // Example: a 6000x4000 image against 4096 gives 6000/1 > 4096, so the sample becomes 2 and
        // the decode is about 3000x2000.
        while (largeOptions.outWidth / largeOptions.inSampleSize > TEXTURE_SIZE[0]
                || largeOptions.outHeight / largeOptions.inSampleSize > TEXTURE_SIZE[0])
        {
            largeOptions.inSampleSize *= 2;
        }
        largeOptions.inJustDecodeBounds = false;
        Bitmap smallBitmap = BitmapFactory.decodeFile(info.getPath(), largeOptions);
        if (smallBitmap != null)
        {
        	
			Bitmap rotate = BitmapFunction.judgeNeedRotate(smallBitmap, info.getPath());
			
			if (rotate == null)
            {
				largeBitmap = smallBitmap;
				return largeBitmap;
            }
			
			int nWidth = rotate.getWidth();
			int nHeight = rotate.getHeight();

			if (TEXTURE_SIZE[0] <= 0)
			{
				getMaxTextureSize();
			}

			// Rotation may change the dimensions, so they are checked again; e.g. 3000x2000
			// against 2048 becomes 2048x1365, keeping the aspect ratio.
			if (nWidth > TEXTURE_SIZE[0] || nHeight > TEXTURE_SIZE[0])
			{
				if (nWidth > nHeight)
				{
					nHeight = (int) (TEXTURE_SIZE[0] * (nHeight * 1.0f / nWidth));
					nWidth = TEXTURE_SIZE[0];
				}
				else if (nWidth < nHeight)
				{
					nWidth = (int) (TEXTURE_SIZE[0] * (nWidth * 1.0f / nHeight));
					nHeight = TEXTURE_SIZE[0];
				}
				else
				{
					nWidth = nHeight = TEXTURE_SIZE[0];
				}

				Bitmap scaleBitmap = Bitmap.createScaledBitmap(rotate, nWidth, nHeight, true);
				rotate.recycle();
				rotate = scaleBitmap;
			}
			largeBitmap = rotate;
        } 
       return largeBitmap;
	}
	
	/**
	 * get the max texture size of the device
	 */
    public static void getMaxTextureSize()
    {
        // Used as the attribute key that requests a version 1 context, matching the GLES10 query
        // below.
        int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
        int[] configAttribs = {
                EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                EGL10.EGL_LEVEL, 0,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_NONE
        };
        int[] attrib_list = {
                EGL_CONTEXT_CLIENT_VERSION, 1,
                EGL10.EGL_NONE
        };
        int[] surfaceAttribs = {
                EGL10.EGL_WIDTH, 64,
                EGL10.EGL_HEIGHT, 64,
                EGL10.EGL_NONE
        };
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] vers = new int[2];
        egl.eglInitialize(dpy, vers);

        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        egl.eglChooseConfig(dpy, configAttribs, configs, 1, numConfigs);

        // No matching config means no context can be built, so the 2048 default is stored and the
        // display is released.
        if(numConfigs[0] == 0)
        {
            TEXTURE_SIZE[0] = DEFAULT_LARGEPHOTO_MAXWIDTH;
            egl.eglTerminate(dpy);
            return;
        }

        EGLSurface eglPbufferSurface = egl.eglCreatePbufferSurface(dpy, configs[0], surfaceAttribs);

        EGLContext eglContext = egl.eglCreateContext(dpy, configs[0], EGL10.EGL_NO_CONTEXT, attrib_list);
        // A context must be current on this thread for glGetIntegerv to answer; it is unbound and
        // destroyed right after, leaving the thread with no current context.
        egl.eglMakeCurrent(dpy, eglPbufferSurface, eglPbufferSurface, eglContext);
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, TEXTURE_SIZE, 0);
        egl.eglMakeCurrent(dpy, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(dpy, eglPbufferSurface);
        egl.eglDestroyContext(dpy, eglContext);
        egl.eglTerminate(dpy);

        // Example: a reported 8192 is at least 6144, so 4096 is stored; 4096 itself is kept.
        if (TEXTURE_SIZE[0] >= 4096*1.5)
        {
            // Cap an oversized reported value
            TEXTURE_SIZE[0] = 4096;
        }
    }
    
    /**
     * Returns the cached array itself, so writes by callers change the value every instance uses.
     */
    public static int[] getTextureSize()
    {
    	return TEXTURE_SIZE;
    }

	public interface PhotoLoadCallBack
	{
	    /**
	     * Called on the worker thread; the bitmap is null when every decode attempt failed.
	     */
	    public void onSmallBitmapCreate(Bitmap bitmap,String filepath,int position);
	    public void onLargeBitmapCreate(Bitmap bitmap,String filepath,int position);
	}
	
	public interface MusicLoadCallBack
	{
		public void onArtworkCreate(Bitmap bitmap,String filepath,int position);
	}
	
	/**
	 * Maps EXIF orientation to clockwise degrees; returns 0 when the file cannot be read, the tag
	 * is missing, or the value is anything other than the three rotation cases.
	 */
	public static int getExifOrientation(String filepath) 
	{  
		int degree = 0;  
		ExifInterface exif = null;

		try 
		{  
			exif = new ExifInterface(filepath);
		} 
		catch (IOException ex) 
		{  
		}  
		if (exif != null) 
		{  
		    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);  
		    if (orientation != -1) 
		    {  
		        switch(orientation) 
		        {  
		            case ExifInterface.ORIENTATION_ROTATE_90:  
		            degree = 90;  
		            break;  
		                
		            case ExifInterface.ORIENTATION_ROTATE_180:  
		            degree = 180;  
		            break;  
		                
		            case ExifInterface.ORIENTATION_ROTATE_270:  
		            degree = 270;  
		            break;  
		        }  
		
		    }  
		}  
		          
		return degree;  
	}  
	
	/**
	 * Returns the input unchanged when it is null or degrees is 0; otherwise returns a new rotated
	 * bitmap, such as 600x800 from 800x600 at 90, without recycling the input.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap,int degrees)
    {  
		Bitmap b = bitmap;
    	boolean needRotate = (bitmap != null) && (degrees != 0);
        
		if (needRotate)
		{
            Matrix matrix = new Matrix();  
            matrix.postRotate(degrees);  
                
            b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true); 
        }  
          
        return b;
    }  
}
