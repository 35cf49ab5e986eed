/*
 * Pooled circular byte buffers. GetPeerBuffer clamps the requested size, then reuses the first
 * idle pooled buffer that is large enough, or creates one and adds it to the pool;
 * ReleasePeerBuffer marks a buffer idle and empty again. Inside a buffer, AppendData writes at the
 * tail, GetData reads from the head with wrap-around, and RemoveData moves the head forward. No
 * code here ever takes a buffer out of the static pool.
 */
package com.arcsoft.engine;

import java.util.ArrayList;
import java.util.Iterator;

public class PeerBuffer {
	public static final int MaxBufferSize = 1 * 1024 * 1024;
	public static final int MinBufferSize = 128 * 1024;
	
	/**
	 * Pool shared by all callers and guarded by the class lock, because only the static
	 * synchronized methods touch it.
	 */
	private static ArrayList<PeerBuffer> bufList = new ArrayList<PeerBuffer>();
	
	private byte[] dataBuf = null;
	private int usedSize = 0;
	private int totalSize = 0;
	private int index = 0;
	
	private boolean bUsed = false;
	
	private PeerBuffer(){
		this(MaxBufferSize);
	}
	
	private PeerBuffer(int size){
		if(size > MaxBufferSize){
			dataBuf = new byte[MaxBufferSize];
			this.totalSize = MaxBufferSize;
		} else if (size < MinBufferSize){
			dataBuf = new byte[MinBufferSize];
			this.totalSize = MinBufferSize;
		} else {
			dataBuf = new byte[size];
			this.totalSize = size;
		}
		
		usedSize = 0;
		index = 0;
		bUsed = true;
	}
	
	public static synchronized PeerBuffer GetPeerBuffer(int size){
		PeerBuffer newPeerBuf = null;
		
		// Requests are forced into the 128 KB to 1 MB range: asking for 4 KB yields a 131072-byte
		// buffer, and asking for 2 MB yields 1048576 bytes.
		if(size > MaxBufferSize)
			size = MaxBufferSize;
		else if (size < MinBufferSize)
			size = MinBufferSize;
		
		Iterator<PeerBuffer> iter = bufList.iterator();
		while(iter.hasNext()){
			newPeerBuf = iter.next();
			// First fit, so a caller can receive a larger buffer than it asked for, for example an
			// idle 1 MB buffer for a 128 KB request.
			if(newPeerBuf.bUsed == false && newPeerBuf.totalSize >= size){
				newPeerBuf.bUsed = true;
				return newPeerBuf;
			}
		}
		
		newPeerBuf = new PeerBuffer(size);
		
		bufList.add(newPeerBuf);
		
		return newPeerBuf;
	}
	
	/**
	 * The buffer becomes empty and available to the next GetPeerBuffer call, so the caller must
	 * not use buf after releasing it.
	 */
	public static synchronized void ReleasePeerBuffer(PeerBuffer buf){
		buf.bUsed = false;
		buf.usedSize = 0;
		buf.index = 0;
	}
	
	/**
	 * Copies up to length bytes from the head without consuming them; length is capped at
	 * usedSize, and null is returned when nothing is stored.
	 */
	public synchronized byte[] GetData(int length){
		
		byte[] buf = null; 
		
		if(length > usedSize){
			length = usedSize;
		}
		
		if(length <= 0)
			return null;
		
		int copySize1 = length;
		int copySize2 = 0;
		
		// The read wraps past the array end: with totalSize 131072, index 131000 and length 200,
		// 72 bytes come from the end and 128 from the start.
		if(index + length > totalSize){
			copySize1 = totalSize - index;
			copySize2 = length - copySize1;
		}
		
		buf = new byte[length];
		
		System.arraycopy(dataBuf, index, buf, 0, copySize1);
		
		if(copySize2 > 0)
			System.arraycopy(dataBuf, 0, buf, copySize1, copySize2);
		
		return buf;
	}
	
	/**
	 * Same wrap-around copy into the caller's array at offset, but the bytes are then consumed
	 * through RemoveData; returns the count copied, or 0 if the buffer is empty.
	 */
	public synchronized int GetData(int length, byte[] buf, int offset){
		
		if(length > usedSize){
			length = usedSize;
		}
		
		if(length <= 0)
			return 0;
		
		int copySize1 = length;
		int copySize2 = 0;
		
		if(index + length > totalSize){
			copySize1 = totalSize - index;
			copySize2 = length - copySize1;
		}
		
		System.arraycopy(dataBuf, index, buf, offset, copySize1);
		
		if(copySize2 > 0)
			System.arraycopy(dataBuf, 0, buf, offset + copySize1, copySize2);
		
		RemoveData(length);
		
		return length;
	}
	
	public synchronized int GetDataSize(){
		return this.usedSize;
	}
	
	public synchronized int GetEmptyBufSize(){
		return this.totalSize - this.usedSize; 
	}
	
	/**
	 * All or nothing: if length exceeds the free space, nothing is written and false is returned.
	 */
	public synchronized boolean AppendData(byte[] src, int srcPos, int length){
		if(length > totalSize - usedSize)
			return false;
		
		// The tail sits usedSize bytes past the head, modulo capacity: index 100000 with usedSize
		// 50000 in 131072 gives 18928.
		int curEmptyIndex = (index + usedSize) % totalSize;  
		
		int copySize1 = length;
		int copySize2 = 0;
		
		if(curEmptyIndex + length > totalSize){
			copySize1 = totalSize - curEmptyIndex;
			copySize2 = length - copySize1;
		}
		
		System.arraycopy(src, srcPos, dataBuf, curEmptyIndex, copySize1);
		
		if(copySize2 > 0)
			System.arraycopy(src, srcPos + copySize1, dataBuf, 0, copySize2);
		
		usedSize += length;
		
		return true;
	}
	
	public synchronized boolean RemoveData(int length){
		if(length > usedSize)
			return false;
		
		// The head wraps the same way the tail does, so index always stays below totalSize.
		this.index = (this.index + length) % totalSize;
		
		usedSize -= length;
		
		return true;
	}
}
