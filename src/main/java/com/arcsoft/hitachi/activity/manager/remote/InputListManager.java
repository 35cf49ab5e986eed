/*
 * Keeps a projector's input list in step between the device and a per-UUID XML cache file.
 * fetchInputInfo records the UUID and IP and starts a DownloadThread, which fetches and parses the
 * device's list and reports to mDownloadListener on that background thread. The listener merges
 * the download with the cached copy, keeps user custom names, rewrites the cache when needed and
 * hands the result to the registered IUpdatedListener; on failure it falls back to the cache.
 * mPJInfo, mUUID and mIP are shared between callers and the download thread without locking, and
 * callbacks read mUUID when they run, not when the download started.
 */
package com.arcsoft.hitachi.activity.manager.remote;

import android.text.TextUtils;

import com.arcsoft.hitachi.activity.manager.CacheHelper;
import com.arcsoft.hitachi.activity.manager.remote.InputListParser.InputInfo;
import com.arcsoft.hitachi.activity.manager.remote.InputListParser.PJInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class InputListManager
{
	private static final String TAG = "InputListManager";
	
	public interface IUpdatedListener
	{
		public void onInputUpdated(String uuid, PJInfo info);
	}
	
	public interface IDownloadListener
	{
		public void onDownloadFinished(PJInfo info);
		public void onDownloadError();
	}
	
    private PJInfo mPJInfo;
    private String mIP;
    private String mUUID;

    /**
     * When null, downloads still update mPJInfo and the cache, but no caller is told.
     */
    private InputListManager.IUpdatedListener mInputListener = null; 
    
    private IDownloadListener mDownloadListener = new IDownloadListener() 
    {	
    	// Three cases against the cache: with no file, the downloaded list is taken and saved;
    	// with the same version, id and inputnum, custom names are merged and the listener is told
    	// without writing; otherwise the downloaded list becomes current, takes the cached custom
    	// names for matching input numbers, and is saved.
    	@Override
		public void onDownloadFinished(PJInfo info)
    	{
    		boolean bPJInfoSaved = true;

    		File file = new File(getLocalFilePath(mUUID));
    		if(file.exists())
    		{
        		mPJInfo = getPJInfoLocal(mUUID);    			
    			if(mPJInfo  == null)
    			{
    				// The file exists but getPJInfoLocal returned null because it failed to parse,
    				// so the download replaces it and is saved below.
    				mPJInfo = info;
    			}
    			else if(checkPJInfoSame(info, mPJInfo))
    			{
    				// Same projector info: keep the local custom names, no need to save
    				setLocalCustomname(info, mPJInfo);
    				
    				if(mInputListener != null)
    				{
    					// The listener gets the downloaded object, which now carries the cached
    					// names, while mPJInfo stays the cached object.
    					mInputListener.onInputUpdated(mUUID, info);
    				}
    				return;
    			}
    			else
    			{
    				PJInfo tempInfo = mPJInfo;
    				mPJInfo = info;
    				
    				// tempInfo keeps the old cached list so its custom names can be copied onto
    				// the new current list.
    				setLocalCustomname(mPJInfo, tempInfo);
    			}
    		}
    		else
    		{
    			mPJInfo = info;
    		}
    		
    		
    		// mPJInfo is null only when the download parsed to null and no usable cache was taken;
    		// then nothing is saved and the listener is not called.
    		if(mPJInfo != null)
    		{
    			if(bPJInfoSaved)
    			{
    				saveXMLFile(mPJInfo, mUUID);
    			}

    			if(mInputListener != null)
    			{
    				mInputListener.onInputUpdated(mUUID, mPJInfo);
    			}
    		}
		}
    	
		// Timeouts, connection errors and parse failures all end here; the listener gets the
		// cached list, or whatever mPJInfo already held (possibly null) when there is no cache
		// file.
		@Override
		public void onDownloadError()
		{
    		File file = new File(getLocalFilePath(mUUID));
    		if(file.exists())
    		{
    			mPJInfo = getPJInfoLocal(mUUID);
    		}
 
			if(mInputListener != null)
			{
				mInputListener.onInputUpdated(mUUID, mPJInfo);
			}
		}
	};

    /**
     * Returns false and changes nothing when either argument is null or empty; true only means a
     * download was started, and its result arrives later on the download thread.
     */
    public boolean fetchInputInfo(String uuid, String ip)
    {
    	boolean bResult = false;
    	
    	if(!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(ip))
    	{
        	mUUID = uuid;
    		mIP = ip;
    		
    		Thread downThread = new DownloadThread(mIP, mDownloadListener);
    		downThread.start();
    		
    		bResult = true;
    	}

    	return bResult;
    }

    /**
     * Writes to the cache file of the last UUID given to fetchInputInfo and returns true even when
     * the write fails, since saveXMLFile only logs and removes the file.
     */
    public boolean updateInputInfo(PJInfo info)
    {
        mPJInfo = info;
        saveXMLFile(mPJInfo, mUUID);
        
        return true;
    }

    public void setUpdatedListener(InputListManager.IUpdatedListener listener)
    {
    	mInputListener = listener;
    }

    ////////////////////////////////////////////////////////////////////////

    private class DownloadThread extends Thread
    {
        private static final int TIMEOUT_CONNECTION = 2000;
        private static final int TIMEOUT_READ = 500;
        
        public static final int ERROR_NONE = 0x00;
        public static final int ERROR_UNKOWN = 0x01;
        public static final int ERROR_FILE_ERROR = 0x02;
        public static final int ERROR_DOWNLOAD_FAILED = 0x03;
        public static final int ERROR_URL_ERROR = 0x04;

        private String ip = null;
        private IDownloadListener listener = null;

        public DownloadThread(String ip, IDownloadListener listener)
        {
            this.ip = ip;
            this.listener = listener;
        }

        @Override
        public void run()
        {
            HttpURLConnection conn = null;
            InputStream is = null;
            int errorcode = ERROR_NONE;
            PJInfo info = null;

            try 
            {
                URL url = new URL("http://" + ip + InputListParser.URL);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(TIMEOUT_CONNECTION);
                conn.setReadTimeout(TIMEOUT_READ);
                conn.connect();

                is = conn.getInputStream();
                info = InputListParser.parseXML(is);
            } 
            catch (Exception e) 
            {
                // Any exception, from a malformed URL to a timeout or bad XML, becomes
                // ERROR_FILE_ERROR, so the listener sees only success or failure.
                errorcode = ERROR_FILE_ERROR;
                e.printStackTrace();
            }
            finally
            {
                try 
                {
                    if (is != null) is.close();
                    if (conn != null) conn.disconnect();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            // Stream and connection are already closed here, so the listener's file work does not
            // hold the network connection open.
            if (errorcode == ERROR_NONE)
            {
                if(listener != null)
                {
                    listener.onDownloadFinished(info);
                }
            }
            else
            {
                if(listener != null)
                {
                    listener.onDownloadError();
                }
            }
        }
    }
    
    private String getLocalFilePath(String uuid)
    {
    	// Example: uuid "abc" gives CACHE_EXTERNAL_PATH + ".projector/abc.xml".
    	String strPath = CacheHelper.CACHE_EXTERNAL_PATH + ".projector/" + uuid + ".xml";
    	
    	return strPath;
    }

    /**
     * Returns null instead of throwing when the file is missing or unreadable; callers treat null
     * as no cache.
     */
    private PJInfo getPJInfoLocal(String uuid) 
    {
    	InputStream inputStream = null;
        PJInfo pjinfo = null;
        
        try 
        {
        	inputStream = new FileInputStream(getLocalFilePath(uuid));
        	pjinfo = InputListParser.parseXML(inputStream);
        } 
        catch (Exception e) 
        {
        	e.printStackTrace();
        }
        finally
        {
        	if(inputStream != null)
        	{
        		try 
        		{
        			inputStream.close();
				} 
        		catch (IOException e) 
				{
					e.printStackTrace();
				}
        	}
        }
        
        return pjinfo;
    }

    private void saveXMLFile(PJInfo inputlist, String uuid)
    {
    	FileOutputStream os = null;
        try 
        {
        	os = new FileOutputStream(getLocalFilePath(uuid));
        	InputListParser.save(inputlist, os);
        } 
        catch (Exception e)
        {
        	e.printStackTrace();
        	
	        // Removes a partly written file so a later getPJInfoLocal does not read a truncated
	        // list.
	        File file = new File(getLocalFilePath(uuid));
	        if (file.exists())
	        {
	        	file.delete();
	        }
        }
        finally
        {
        	if(os != null)
        	{
        		try 
        		{
        			os.flush();
        			os.close();
				} 
        		catch (IOException e) 
        		{
					e.printStackTrace();

				}
        	}
        }    
    }

    /**
     * Matching version, id and inputnum count as the same list; the inputs themselves are not
     * compared.
     */
    private boolean checkPJInfoSame(PJInfo dowloadInfo, PJInfo localInfo)
    {
    	boolean bResult = false;
    	
    	if(dowloadInfo.version.equals(localInfo.version) &&
    	   dowloadInfo.id.equals(localInfo.id) &&
    	   dowloadInfo.inputnum.equals(localInfo.inputnum))
    	{
    		bResult = true;
    	}    	
    	
    	return bResult;
    }
    
    /**
     * For each downloaded input, finds the cached input with the same number; a cached null name
     * first takes the downloaded name, then the downloaded input takes the cached one. Example:
     * number "3" downloaded as "HDMI" and cached as "Meeting PC" ends as "Meeting PC" in both;
     * cached null ends as "HDMI" in both. Unmatched inputs keep their downloaded name.
     */
    private void setLocalCustomname(PJInfo dowloadInfo, PJInfo localInfo)
    {
    	for(InputInfo dInfo : dowloadInfo.input)
    	{
    		for(InputInfo lInfo : localInfo.input)
    		{
    			if(dInfo.number.equals(lInfo.number))
    			{
    				lInfo.customname = lInfo.customname == null ? dInfo.customname:lInfo.customname;
    				dInfo.customname = lInfo.customname;
    				
    				break;
    			}
    		}
    	}
    }
}
