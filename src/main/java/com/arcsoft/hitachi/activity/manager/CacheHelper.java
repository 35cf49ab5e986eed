/*
 * Saves bitmaps as JPEG files under a hidden cache directory on external storage, falls back to
 * the app's internal data directory when the external write fails, and clears those folders on
 * request. startSaveBimtapTask stamps each request with the current time and queues a
 * SaveBitmapRunnable on one worker thread. The runnable crops or scales the bitmap, writes it, and
 * posts a Result to mHandler. mHandler passes the path to the CacheListener only while the stamp
 * still matches mTimeStamp, so only the newest request reaches the listener. dispose clears the
 * listener and stamp and shuts the worker down.
 */
package com.arcsoft.hitachi.activity.manager;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.view.View;

import com.arcsoft.hitachi.LOG;
import com.arcsoft.hitachi.MainApp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CacheHelper
{
    private static final String TAG = "OfficeToPicture";

    private static final int MESSAGE_FILE_SAVE_COMPLETE = 0;
    
    /**
     * Folder names are relative and end in "/", so they are appended to CACHE_EXTERNAL_PATH or
     * CACHE_INTERNAL_PATH and a file name can follow directly.
     */
    public static final String FOLDER_TEMP      = ".temp/";
    public static final String FOLDER_CAMETA    = "camera/";
    public static final String FOLDER_DRAW      = "draw/";
    public static final String FOLDER_PROJECTOR = ".projector/";
    public static final String FOLDER_FILE      = ".file/";
    public static final String TEMP_FILE_NAME   = "TempPicture";
    
    /**
     * Stamp of the most recent save request, compared by both the worker thread and the handler;
     * it is 0 before the first request and after dispose.
     */
    private long mTimeStamp = 0;

    public static final String CACHE_EXTERNAL_PATH = Environment.getExternalStorageDirectory() + "/.hitachi/";
    /**
     * Fallback root used by saveBitmapToFile and cleared by deleteInternalCache; the static block
     * does not create it, and saveToCache makes it when first needed.
     */
    public static final String CACHE_INTERNAL_PATH = "/data/data/" + MainApp.getContext().getPackageName() + "/.hitachi/";
    
    private CacheListener mCacheListener;
    
    private ExecutorService mExecutorService;
    
    /**
     * Runs once, when the class is first used, and creates the external root and its five
     * subfolders; mkdirs results are ignored, so a failure only shows later as a failed external
     * write.
     */
    static
    {
        File file = new File(CACHE_EXTERNAL_PATH);
        if (!file.exists())
        {
            file.mkdirs();
        }
        
        File drawcache = new File(CACHE_EXTERNAL_PATH + FOLDER_DRAW);
        if (!drawcache.exists())
        {
            drawcache.mkdirs();
        }
        
        File cachefile = new File(CACHE_EXTERNAL_PATH + FOLDER_TEMP);
        if (!cachefile.exists())
        {
            cachefile.mkdirs();
        }
        
        File pptfile = new File(CACHE_EXTERNAL_PATH + FOLDER_FILE);
        if (!pptfile.exists())
        {
            pptfile.mkdirs();
        }
        
        File camerafile = new File(CACHE_EXTERNAL_PATH + FOLDER_CAMETA);
        if (!camerafile.exists())
        {
            camerafile.mkdirs();
        }
        
        File projectorfile = new File(CACHE_EXTERNAL_PATH + FOLDER_PROJECTOR);
        if (!projectorfile.exists())
        {
            projectorfile.mkdirs();
        }
    }
    
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the CacheHelper, and the listener is called on that thread.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case MESSAGE_FILE_SAVE_COMPLETE:
                {
                    Result result = (Result)msg.obj;
                    if (result != null)
                    {
                        // Drops results of superseded requests: if request A is stamped 100 and
                        // request B 105, A's Result carries 100, which does not equal 105, so only
                        // B's path is delivered.
                        if (result.timeStamp == mTimeStamp)
                        {
                            if (mCacheListener != null)
                            {
                                mCacheListener.onFileSaveComplete(result.fileSavePath);
                            }
                        }
                    }
                    break;
                }
                default:
                {
                    break;
                }
            }
        };
    };

    public CacheHelper()
    {
        // A single thread runs queued saves one at a time, in the order they were submitted.
        mExecutorService = Executors.newSingleThreadExecutor();
    }
    public void startSaveBimtapTask(Bitmap bitmap, String folder, Rect drawRect, boolean needScale)
    {
        // The stamp is set before queueing so that runnables already waiting see a mismatch and
        // return early; after dispose the executor is null and this call only updates the stamp.
        mTimeStamp = System.currentTimeMillis();
        if (mExecutorService != null)
        {
            mExecutorService.execute(new SaveBitmapRunnable(bitmap, folder, drawRect,needScale, mTimeStamp));
        }
    }
    
    
    public void setCacheListener(CacheListener cacheListener)
    {
        mCacheListener = cacheListener;
    }
    
    public class SaveBitmapRunnable implements Runnable
    {
        private Bitmap bitmap = null;
        private String folder = null;
        private long timeStamp = 0;
        private Rect mRect = null;
        private boolean mNeedScale = false;
        public SaveBitmapRunnable(Bitmap bitmap, String folder, Rect drawRect, boolean needScale, long timeStamp)
        {
            this.bitmap = bitmap;
            this.folder = folder;
            this.mRect = drawRect;
            this.mNeedScale = needScale;
            this.timeStamp = timeStamp;
        }

        @Override
        public void run()
        {
            // First staleness check, made before any bitmap work is spent on a superseded request.
            if (timeStamp != mTimeStamp)
            {
                LOG.d(TAG, "this.timeStamp != mTimeStamp first");
                return;
            }
           Bitmap dst = this.bitmap;  
           LOG.d(TAG, "getDrawBitmap convertViewToBitmap end");
           Rect rect = mRect;
           Bitmap finalBitmap = null;
           try
           {
               // Example: for a 1000x800 bitmap, rect (100,50,600,450) crops to 500x400, or to
               // 250x200 when needScale applies the 0.5 matrix; rect (0,0,1000,800) reuses the
               // bitmap as is.
               if (rect != null)
               {
                   if (rect.right - rect.left >= dst.getWidth() && rect.bottom - rect.top >= dst.getHeight())
                   {
                       //if the draw rect is bigger or equal with the view rect, return it
                       finalBitmap = dst;
                       dst = null;
                   }
                   else
                   {
                       if (!mNeedScale)
                       {
                           finalBitmap = Bitmap.createBitmap(dst, rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
                       }
                       else
                       {
                           Matrix nMatrix = new Matrix();
                           nMatrix.reset();
                           float scaleX = 0.5f;
                           float scaleY = 0.5f;
                           nMatrix.postScale(scaleX, scaleY);
                           finalBitmap = Bitmap.createBitmap(dst, rect.left, rect.top, rect.right - rect.left, rect.bottom -rect.top,nMatrix,false);
                           LOG.d(TAG,"getDrawBitmap bitmap = " + dst.getWidth() + ", height = " + dst.getHeight());
                       }
                       // The source is recycled once a separate cropped copy exists, so the bitmap
                       // passed to startSaveBimtapTask must not be used by the caller afterwards.
                       if(dst != null)
                       {
                           dst.recycle();
                           dst = null;
                       }
                   }
               }
               else
               {
                   finalBitmap = dst;
                   dst = null;
               }
           }catch(Exception e)
           {
               e.printStackTrace();
               LOG.e(TAG,"getDrawBitmap error rect" + rect);
           }
           // Second check after the costly crop; a superseded result is recycled here so it does
           // not hold memory.
           if (timeStamp != mTimeStamp)
           {
               LOG.d(TAG, "this.timeStamp != mTimeStamp second");
               if(finalBitmap != null)
               {
                   finalBitmap.recycle();
                   finalBitmap = null;
               }
               return;
           }
           // convertBitmapToFile recycles finalBitmap after writing, so the runnable does not
           // touch it again.
           String filePath = convertBitmapToFile(finalBitmap, folder);
           Result result = new Result();
           result.fileSavePath = filePath;
           result.timeStamp = timeStamp;
           
           android.os.Message msg = new android.os.Message();
           msg.what = MESSAGE_FILE_SAVE_COMPLETE;
           msg.obj = result;
           
           // The stamp is checked once more in mHandler, because a newer request may have arrived
           // while the file was being written.
           mHandler.sendMessage(msg);
        }
    }
    
    private class Result
    {
        /**
         * Copied from the runnable so that mHandler can compare it against mTimeStamp.
         */
        public long timeStamp;
        /**
         * Null when the bitmap was null or both external and internal writes failed.
         */
        public String fileSavePath;
    }
    
    /**
     * Resetting the stamp to 0 makes any runnable that is still queued or running fail its stamp
     * checks; shutdown lets queued tasks run but rejects new ones.
     */
    public void dispose()
    {
        mCacheListener = null;
        mTimeStamp = 0;
        if (mExecutorService != null)
        {
            mExecutorService.shutdown();
            mExecutorService = null;
        }
    }
    
    /**
     * Rebuilds the view's drawing cache and returns that cache bitmap, or null for a null view.
     */
    public static Bitmap convertViewToBitmap(View drawView)
    {
        LOG.d(TAG,"TimeDectect convertViewToBitmap");
        Bitmap drawBitmap = null;
        if (drawView != null)
        {
            drawView.destroyDrawingCache();
            drawView.buildDrawingCache();
            drawBitmap = drawView.getDrawingCache();           
        }
        LOG.d(TAG,"TimeDectect convertViewToBitmap 2");
        return drawBitmap;
    }
    
    /**
     * Recycles the input whenever it is non-null, even when the write fails.
     */
    public static String convertBitmapToFile(Bitmap drawBitmap,String folder )
    {
        LOG.d(TAG,"TimeDectect convertBitmapToFile");
        String filepath = null;
        
        if(drawBitmap != null)
        {
            filepath = saveBitmapToFile(folder,drawBitmap,CompressFormat.JPEG);
            drawBitmap.recycle();
        }
        
        return filepath;
    }
    
    /**
     * Synchronized on the class, so writes from all callers are serialized; the same relative
     * folder is tried first under the external root, then under the internal one.
     */
    public synchronized static String saveBitmapToFile(String dstPath, Bitmap bitmap,CompressFormat pictype)
    {
        LOG.d(TAG,"TimeDectect saveBitmapToFile");
        String filepath = null;
        filepath = saveToCache(CACHE_EXTERNAL_PATH + dstPath,bitmap,pictype);
        if(filepath == null)
        {
            filepath = saveToCache(CACHE_INTERNAL_PATH + dstPath,bitmap,pictype);
        }
        
        return filepath;
    }
    
    /**
     * Writes at JPEG quality 100 to a generated name such as
     * ".hitachi/.temp/TempPicture<millis>.jpg"; any exception leaves saved false, so null is
     * returned.
     */
    private static String saveToCache(String cachepath, Bitmap bitmap,CompressFormat pictype)
    {
        File file = new File(cachepath);
        if (!file.exists())
        {
            boolean ret = file.mkdirs();
            LOG.d(TAG,"saveBitmapToFile mkdirs = " + ret);
        }

        String filePath = cachepath + createCacheFileName();
        File dstFile = new File(filePath);
        boolean saved = false;
        try
        {
            dstFile.createNewFile();

            FileOutputStream fOut = new FileOutputStream(dstFile);

            try {
                saved = bitmap.compress(pictype, 100, fOut);

                fOut.flush();
            } finally {
                fOut.close();
            }
            LOG.d(TAG,"TimeDectect saveBitmapToFile saved = " + saved);

        }
        catch (Exception e)
        {
            LOG.d(TAG,"TimeDectect saveBitmapToFile Exception = " + e.getMessage());
        }
        
        if(!saved)
        {
            filePath = null;
        }
        
        return filePath;
    }
    
    /**
     * Same write steps, but the caller chooses the file name, quality is 85, and there is no
     * internal fallback; FileOutputStream overwrites an existing file with that name.
     */
    public static String saveToCache(String cachepath, Bitmap bitmap,String filename,CompressFormat pictype)
    {
        File file = new File(cachepath);
        if (!file.exists())
        {
            boolean ret = file.mkdirs();
            LOG.d(TAG,"saveBitmapToFile mkdirs = " + ret);
        }

        String filePath = cachepath + filename;
        File dstFile = new File(filePath);
        boolean saved = false;
        try
        {
            dstFile.createNewFile();

            FileOutputStream fOut = new FileOutputStream(dstFile);

            try {
                saved = bitmap.compress(pictype, 85, fOut);

                fOut.flush();
            } finally {
                fOut.close();
            }
            LOG.d(TAG,"TimeDectect saveBitmapToFile saved = " + saved);

        }
        catch (Exception e)
        {
            LOG.d(TAG,"TimeDectect saveBitmapToFile Exception = " + e.getMessage());
        }
        
        if(!saved)
        {
            filePath = null;
        }
        
        return filePath;
    }

    private static String createCacheFileName()
    {
        // Names differ only by the millisecond clock value between the fixed prefix and the ".jpg"
        // suffix.
        return TEMP_FILE_NAME + System.currentTimeMillis() + ".jpg";
    }
    
    /**
     * Deletes on a new background thread and returns at once; it clears the external camera and
     * temp folders and the internal temp folder, but not draw, file or projector.
     */
    public static void doDeleteCacheFile()
    {
        new Thread()
        {
            @Override
            public void run()
            {
                deleteExternalCache(FOLDER_CAMETA);
                deleteExternalCache(FOLDER_TEMP);
                deleteInternalCache(FOLDER_TEMP);      
            }
        }.start();
    }
    
    /**
     * Only direct children are deleted and the folder itself is kept; File.delete returns false
     * without throwing on non-empty subdirectories, and that result is ignored.
     */
    private static void deleteExternalCache(String path)
    {
        File exfile  = new File(CACHE_EXTERNAL_PATH + path);
        if(exfile.exists())
        {
            File[] filelist = exfile.listFiles();
            if(filelist != null)
            {
                for(File file : filelist)
                {
                    try
                    {
                        file.delete();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**
     * Same loop as deleteExternalCache, applied under the internal root.
     */
    private static void deleteInternalCache(String path)
    {
        File exfile  = new File(CACHE_INTERNAL_PATH + path);
        if(exfile.exists())
        {
            File[] filelist = exfile.listFiles();
            if(filelist != null)
            {
                for(File file : filelist)
                {
                    try
                    {
                        file.delete();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    
    
    /**
     * Receives either the saved file path or null, on mHandler's thread, for the newest request
     * only.
     */
    public interface CacheListener
    {
        public void onFileSaveComplete(String filepath);
    }
}
