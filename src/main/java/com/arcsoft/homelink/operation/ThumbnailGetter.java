/*
 * Fetches a thumbnail of a file on a peer device over a P2P session and writes it to the caller's
 * stream as an HTTP response. getMvpFileThumbnail opens a session for the device and sends a
 * request frame. It then reads a reply command and a thumbnail info block, writes the HTTP header
 * through responseHead, and copies length-prefixed chunks until the announced size has arrived.
 * opCallback.isStopped is checked between steps so the transfer can be abandoned early, and once
 * the session is created it is destroyed in the finally block.
 */
package com.arcsoft.homelink.operation;

import android.util.Log;

import com.arcsoft.engine.data.PeerMessage;
import com.arcsoft.engine.httpserver.HttpHelp;
import com.arcsoft.homelink.EngineManager;
import com.arcsoft.homelink.LinkPeerManager;
import com.arcsoft.homelink.utils.P2PFuncUtils;
import com.arcsoft.p2p.P2PWrapper;
import com.arcsoft.util.ByteUtils;
import com.arcsoft.util.CommonUtils;

import java.io.IOException;
import java.io.OutputStream;

public class ThumbnailGetter {
	private final static String LOG_TAG = ThumbnailGetter.class.getSimpleName();
	
	private final EngineManager 		engineMgr;
	private final PeerMessage.PeerFileInfo	peerFileInfo;
	private final int					reqThumbSize;
	private final P2PFuncUtils.IFuncOPCallback opCallback;
	
	public ThumbnailGetter(EngineManager engine, PeerMessage.PeerFileInfo peerFInfo, int reqThumbSize, P2PFuncUtils.IFuncOPCallback opCallback) {
		this.engineMgr = engine;
		this.peerFileInfo = peerFInfo;
		this.reqThumbSize = reqThumbSize;
		this.opCallback = opCallback;
	}
	
	public boolean getMvpFileThumbnail(OutputStream outputStream) {
		// An unknown device id returns false before any session is created or anything is written.
		final LinkPeerManager.DmsDevInfoEntry entry = engineMgr.getDmsDevInfo(peerFileInfo.devInfo.devId);
		if(entry == null)
			return false;

		final P2PWrapper wrapper = engineMgr.getWrapper();
		final long session = wrapper.CreateAppObj(engineMgr.getLoginName(), entry.p2pDevID);
		
		try {
			// The request frame is a four-byte command followed by exactly 1415 bytes of
			// serialized file info, 1419 bytes in total, so getBytes must return at least 1415
			// bytes.
			byte[] temp = new byte[1419];
			System.arraycopy(ByteUtils.integerToFourBytes(1286), 0, temp, 0, 4);

			// This overwrites llSize on the shared file info with the requested size in the low
			// bits plus bit 32; for example, 90 becomes 0x10000005A.
			this.peerFileInfo.llSize = reqThumbSize;
			this.peerFileInfo.llSize |= 0x100000000l;
			System.arraycopy(peerFileInfo.getBytes(), 0, temp, 4, 1415);// content
			
			if(!wrapper.SendData(session, temp)) {
				return false;
			}
			
			if(opCallback.isStopped()) {
				return false;
			}
						
			// Each reply starts with a four-byte command, and null means the receive failed.
			byte [] retData = wrapper.RecvData(session, 4);
			if (retData == null) {
				Log.w(LOG_TAG, "getMvpFileThumbnail get fileInfo error! force stop!");
				return false;
			}
			
			if(opCallback.isStopped()) {
				return false;
			}

			int recCmd = (int)ByteUtils.fourBytesToLong(retData);
			boolean bRlt = false;
			// Only this reply code leads to a transfer; any other code falls through to return
			// false.
			if (recCmd == 32910 ) {
				byte[] recBuf = wrapper.RecvData(session, 1061);
				if (recBuf != null && !opCallback.isStopped()) {
					PeerMessage.FileThumbnailInfo fileInfo = new PeerMessage.FileThumbnailInfo();
					fileInfo.parse(recBuf);
					
					if (fileInfo.tbSize > 0){
													
						// The header, with Content-Length equal to tbSize, goes out before any
						// image bytes, so a transfer that fails later still leaves the client
						// holding a header.
						responseHead(fileInfo.tbSize, outputStream);
						
						int getSize = 0;
						// Each frame is at most 65540 bytes: a four-byte length that counts
						// itself, then up to 65536 bytes of payload.
						byte[] recDateTemp = new byte[65540];
						byte[] tempSize = new byte[4];
						
						while(true) {
							if(opCallback.isStopped()) {
								break;
							}
							if(!wrapper.RecvData(session, recDateTemp, recDateTemp.length)) {
								Log.w(LOG_TAG, "getMvpFileThumbnail receive data timeout, stop this task!");
								break;
							}
							
							System.arraycopy(recDateTemp, 0, tempSize, 0, 4);
							int size = (int) ByteUtils.fourBytesToLong(tempSize);
							// A length of four or less is the end marker; the loop leaves with
							// bRlt still false.
							if(size <= 4) {
								Log.w(LOG_TAG, "getMvpFileThumbnail recevie end flag! SUCCESS!");
								break;
							}
							if(size > recDateTemp.length) {
								Log.w(LOG_TAG, "getMvpFileThumbnail invalid data size " + size + ", stop this task!");
								break;
							}
							
							// Only the payload after the length prefix is written, so a frame of
							// size 1004 writes 1000 bytes.
							outputStream.write(recDateTemp, 4, size - 4);
							getSize += ( size - 4 );
							
							// Success requires the running payload total to equal tbSize exactly.
							if (getSize == fileInfo.tbSize) { //图片传输完成
								bRlt = true;
								break;
							}
						}
						
						return bRlt;
					}
				}
			}
		} catch (Exception e) {
			Log.w(LOG_TAG, "getMvpFileThumbnail " + e.getMessage());
			e.printStackTrace();
		} finally {
			wrapper.DestroyAppObj(session);
		}
		
		return false;
		
	}
	
	/**
	 * Builds a 200 status line, Content-Length, a Content-Type looked up for the jpg extension and
	 * the blank line that ends the header.
	 */
	private void responseHead(long thmbSize, OutputStream m_output) throws IOException
	{
		int m_respondCode = 200;
		String m_description = new String();
		String strRange = String.format("Content-Length: %d\r\n", thmbSize);
		String strHeader = "";
		
		m_description = HttpHelp.getHttpDescription(m_respondCode);
		strHeader = "HTTP/1.1 " + m_respondCode + " " + m_description + "\r\n";
		strHeader += strRange;
		String strExtension = "jpg";
		String strType = CommonUtils.getMimeType(strExtension);
		String strVideo = String.format("Content-Type: %s\r\n", strType);
		strHeader += strVideo;
		strHeader += "\r\n";
		
		m_output.write(strHeader.getBytes(), 0, strHeader.length());
	}
}
