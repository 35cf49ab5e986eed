/*
 * Stores byte ranges of data in a local file and tracks which ranges are present. cacheToFile
 * writes a ReadParam's bytes at its offset, then records the range in cacheList, where ranges that
 * overlap or touch are merged into CacheChunk entries. readCachedData reads back only when the
 * requested range lies wholly inside one recorded chunk. After the first write failure this object
 * refuses all further caching.
 */
package com.arcsoft.engine.data;

import android.util.Log;

import com.arcsoft.engine.Setting;
import com.arcsoft.engine.data.PeerMessage.ReadParam;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;

public class CacheFile {
	private static final String LOG_TAG = CacheFile.class.getSimpleName();
	
	/**
	 * Describes the half-open byte range from lOffset up to lOffset + lSize.
	 */
	public class CacheChunk{
		long lOffset = 0;
		long lSize = 0;
		
		public CacheChunk(long offset, long size){
			lOffset = offset;
			lSize = size;
		}
		
		public boolean mergeChunk(long lNewOffset, long lNewSize){
			boolean result = false;
			
			if(lNewSize <= 0)
				return result;
			
			// A new range that starts inside or right at the end of this chunk extends its end:
			// with chunk offset 100 and size 100, new offset 150 and size 100 give size 150, so
			// the chunk covers 100 to 249.
			if ((existInChunk(lNewOffset) || lNewOffset == lOffset + lSize)){
				if (lNewOffset + lNewSize > lOffset + lSize){
					lSize = lNewOffset + lNewSize - lOffset;
				}
				
				result = true;
			} else if (existInChunk(lNewOffset + lNewSize - 1) || lNewOffset + lNewSize == lOffset){
				if (lNewOffset < lOffset){
					// keep the chunk's end when extending it to the front
					lSize += lOffset - lNewOffset;
					lOffset = lNewOffset;
				}
				
				result = true;
			}
			
			return result;
		}
		
		public boolean existInChunk(long lPos){
			return (lPos >= lOffset && lPos < (lOffset + lSize));
		}
		
		/**
		 * True only when the whole range lies inside this chunk; a range that spans two separate
		 * chunks is reported as not contained.
		 */
		public boolean existInChunk(long lOffset, long lSize){
			return (this.lOffset <= lOffset && (this.lOffset + this.lSize) >= (lOffset + lSize));
		}
	}
	
		
	private ArrayList<CacheChunk> cacheList = new ArrayList<CacheChunk>();
	
	private boolean bCacheBufNotEnough = false;

	private String filePath = null;
	
	public CacheFile(String cachePath){
		filePath = cachePath;
	}

	public void deleteCache(){
		File cacheF = new File(filePath);
		cacheF.delete();
	}
	
	/**
	 * The range merges into the first chunk that accepts it, then only the chunk right after that
	 * one is tried for a second merge; otherwise the range is appended at the end, so the list
	 * keeps insertion order and is not sorted.
	 */
	private void insertCacheChunk(long lOffset, long lSize){
		synchronized (cacheList) {
			int len = cacheList.size();
			for(int i=0; i<len; i++){
				CacheChunk curChunk = cacheList.get(i);
				if(curChunk.mergeChunk(lOffset, lSize)){
					if((i < len - 1)){
						CacheChunk nextChunk = cacheList.get(i + 1);
						if(curChunk.mergeChunk(nextChunk.lOffset, nextChunk.lSize)){
							cacheList.remove(nextChunk);
						}
					}
					return;
				}
			}
			cacheList.add(new CacheChunk(lOffset, lSize));
		}
	}
	
	private boolean existCached(long lOffset, long lSize){
		synchronized (cacheList) {
			Iterator<CacheChunk> iter = cacheList.iterator();
			while(iter.hasNext()){
				if(iter.next().existInChunk(lOffset, lSize)){
					return true;
				}
			}
			return false;
		}
	}
	
	public synchronized boolean cacheToFile(ReadParam newDataChunk){
		
		boolean result = true;
		
		// readSize bytes must actually be present in pData, or the write is refused.
		if(bCacheBufNotEnough || filePath == null || newDataChunk == null || newDataChunk.pData == null
			|| newDataChunk.pData.length < newDataChunk.readSize){
			if(Setting.DEBUG) Log.w(LOG_TAG,"CacheFile.cacheToFile: parameter invalid!" );
			result = false;
		} else {
			try {
				RandomAccessFile stream = new RandomAccessFile (filePath, "rw" );
				try {
					stream.seek(newDataChunk.lOffset);
					stream.write(newDataChunk.pData, 0, (int)newDataChunk.readSize);
				} finally {
					stream.close();
				}
				// The range is recorded only after the write and close succeed, so a failed write
				// is never marked as cached.
				insertCacheChunk(newDataChunk.lOffset, newDataChunk.readSize);
				if(Setting.DEBUG && cacheList.size() > 1)
					Log.d(LOG_TAG,"CacheFile.cacheToFile: cacheList size =" + cacheList.size());
			} catch (Exception e) {
				if(Setting.DEBUG) Log.i(LOG_TAG,"CacheFile.cacheToFile: exception! " + e.getMessage());
				e.printStackTrace();
				// The flag is never cleared in this class, so one failure disables caching for the
				// life of the object.
				bCacheBufNotEnough = true;
			}
			
			if(bCacheBufNotEnough){
				result = false;
			}
		}
		
		return result;
	}
	
	public synchronized long readCachedData(byte[] buf, long lOffset, long lSize){
		long result = 0;
		// Returns the byte count from RandomAccessFile.read, which can be less than lSize or -1 at
		// end of file; returns 0 if the range is not cached or the read fails.
		if(filePath != null && existCached(lOffset, lSize)){
			try {
				RandomAccessFile stream = new RandomAccessFile (filePath, "rw" );
				int readLen;
				try {
					stream.seek(lOffset);
					readLen = stream.read(buf, 0, (int)lSize);
				} finally {
					stream.close();
				}
				result = readLen;
			} catch (Exception e) {
				if(Setting.DEBUG) Log.i(LOG_TAG,"CacheFile.readCachedData: exception! " + e.getMessage());
				e.printStackTrace();
			}
		}
		return result;
	}
}
