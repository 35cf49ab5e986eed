/*
 * Serves one file from a remote peer as an HTTP response written to an output stream. downNew gets
 * a shared TransFileInfo for the key and starts it. It then calls responseHead, which writes the
 * status line and headers and returns the body length. downNew uses that length as a countdown
 * while it pulls data with readData and writes it, raw or as HTTP/1.1 chunks when the transfer is
 * transcoded. The loop ends when the countdown reaches zero, when opCallback reports a stop, after
 * 20 seconds with no data, or when a transcoded stream is complete.
 */
package com.arcsoft.homelink.operation;

import android.util.Log;

import com.arcsoft.engine.Setting;
import com.arcsoft.engine.data.PeerMessage;
import com.arcsoft.engine.data.TransFileInfo;
import com.arcsoft.engine.httpserver.HttpHelp;
import com.arcsoft.homelink.EngineManager;
import com.arcsoft.homelink.utils.DLNAUtils;
import com.arcsoft.homelink.utils.P2PFuncUtils;
import com.arcsoft.util.CommonUtils;

import java.io.IOException;
import java.io.OutputStream;

//下载接收端
public class FileGetter {
	/**
	 * Byte range asked for by the client, with both ends inclusive as responseHead uses them;
	 * range2 of 0 means "to the end of the file", and range1 of 0 is answered as the whole file
	 * with status 200.
	 */
	public static class DownRange {
		public long range1 = 0;
		public long range2 = 0;

		public DownRange(long range1, long range2) {
			this.range1 = range1;
			this.range2 = range2;
		}
	}

	private static final String LOG_TAG = FileGetter.class.getSimpleName();

	private final OutputStream mOutput;
	private final P2PFuncUtils.IFuncOPCallback opCallback;
	private long XID = 0;
	private final EngineManager engineMgr;
	private final DownRange downRange;
	private final PeerMessage.PeerMVPInfo mvpInfo;

	public FileGetter(EngineManager engineMgr, PeerMessage.PeerMVPInfo mvpInfo,
			DownRange downRange, OutputStream output,
			P2PFuncUtils.IFuncOPCallback opCallback) {
		this.engineMgr = engineMgr;
		this.mvpInfo = mvpInfo;
		this.downRange = downRange;
		mOutput = output;
		this.opCallback = opCallback;
	}

	/**
	 * Returns true only if the byte countdown reaches exactly 0. The listener is registered before
	 * start, and the finally block unregisters it and recycles the TransFileInfo whether the
	 * transfer succeeded, failed or threw.
	 */
	public boolean downNew(final String uriKey,
			final TransFileInfo.ITransFileListener listener) {
		Log.w(LOG_TAG, "------------------------START RESPONSE--------------------------");
		Log.w(LOG_TAG, "the Object ID = " + this.XID);

		boolean successFlag = false;

		TransFileInfo transInfo = TransFileInfo.getOrCreateTransInfo(uriKey, engineMgr, mvpInfo);
		try {
			transInfo.registerListener(listener);
			if (transInfo.start()) {
				int readLength;		// 每次读数据的偏移
				// Each read asks for data at the range start plus the bytes already received, and
				// for at most the bytes still owed; e.g. range1 100 after 4096 bytes read gives
				// offset 4196.
				long lOffset = downRange.range1;
				long lastReadDataTime = System.currentTimeMillis();
				int totalReadSize = 0;

				transInfo.setbSendReadRequest(true);
				// The header has to be written before any body bytes; its return value is the
				// Content-Length announced, or the full file size when chunked.
				long lRemain = responseHead(transInfo);

				while (lRemain > 0 && !opCallback.isStopped()) {
					readLength = totalReadSize;
					PeerMessage.ReadParam curReadData = transInfo.readData(lOffset + readLength, lRemain);	// 获取读到的数据
					if (curReadData != null) {
						lRemain -= (int) curReadData.readSize;
						totalReadSize += (int) curReadData.readSize;
						lastReadDataTime = System.currentTimeMillis();

						// 需要转码时按 chunk 方式发送
						if (transInfo.isbIsTranscode()) {
							responseChunk(curReadData);
						} else {
							mOutput.write(curReadData.pData, 0, (int) curReadData.readSize);
						}
					} else {
						// A null read means no data yet: poll once a second, and give up 20 s
						// after the last successful read, leaving lRemain above 0 so the call
						// returns false.
						long curTime = System.currentTimeMillis();
						if ((curTime - lastReadDataTime) > 20 * 1000) { //超过20秒强行关闭连接
							if (Setting.DEBUG) Log.v(LOG_TAG, "Response: read data failed for 20s, stop streaming. ");
							break;
						} else {
							if (Setting.DEBUG) Log.v(LOG_TAG, "Response: read failed! sleep 1s");
							Thread.sleep(1000);
						}
					}
					// 需要转码的情况下, 转码结束且读取的大小等于文件大小即认为读取完成
					if (transInfo.isbIsTranscode() && transInfo.isbTranscodeFinished()
							&& lOffset + totalReadSize == transInfo.getTotalSize()) {
						if (Setting.DEBUG) Log.v(LOG_TAG, "Response: transcoding finished!");
						// 数据交互结束
						responseChunk(null);
						break;
					}
				}

				successFlag = (lRemain == 0);
			}
		} catch (Exception e) {
			// Any exception, such as a failed write to the client or an interrupted sleep, ends
			// the transfer and returns false.
			Log.w(LOG_TAG,
					"<" + this.XID + "> " + "Http response exception! "
							+ e.toString());
			e.printStackTrace();
		} finally {
			if (successFlag) {
				// Status 2 is sent only on success; the failure paths notify nothing here.
				listener.onStatusChanged(transInfo, 2);
			}
			transInfo.unregisterListener(listener);
			TransFileInfo.recycleTransInfo(transInfo);
		}

		return successFlag;
	}
	
	/**
	 * Example with a 1000-byte file: range 100-199 gives 206, Content-Length 100, Content-Range
	 * bytes 100-199/1000; range 100-0 gives 206 with 900 and bytes 100-999/1000; range1 0 gives
	 * 200 with 1000 and bytes 0-999/1000. Chunked responses send only Transfer-Encoding and return
	 * the full size.
	 */
	private long responseHead(TransFileInfo transFileInfo) throws IOException {
		boolean bChunked = transFileInfo.isbIsTranscode();
		PeerMessage.PeerFileInfo peerFileInfo = mvpInfo.peerFileInfo;
		long lSize = peerFileInfo.llSize;
		long lRemain = lSize;

		String strRange = "";	// Range 信息, 分为 Transfer-Encoding: chunked 和 Content-Range 两种情况

		int respondCode = 200;	// 默认的状态码为 200

		if (bChunked) {
			// 用来传输片断转码的数据, Http/1.1 里面定义的传输类型
			strRange += "Transfer-Encoding: chunked\r\n";
		} else {
			// 文件服务器支持对客户端的分段续传请求
			if (downRange.range1 == 0) {
				// 1.告诉对方服务器支持分片；2.告诉对方正文的大小和范围；3.告诉对方文件的总大小
				strRange += "Accept-Ranges: bytes\r\n";	// 支持分片
				strRange += String.format("Content-Length: %d",lRemain) + "\r\n";
				strRange += String.format("Content-Range: bytes %d-%d/%d",
						downRange.range1, lSize - 1, lSize) + "\r\n";
			} else {
				// 代表进行分段续传
				respondCode = 206;	// 当有 Range 信息时, 状态码就是 206
				strRange += "Accept-Ranges: bytes\r\n";
				if (downRange.range2 == 0) {
					lRemain = lSize - downRange.range1; // 计算正文的长度
					strRange += String.format("Content-Length: %d",lRemain) + "\r\n";
					strRange += String.format("Content-Range: bytes %d-%d/%d",
							downRange.range1, lSize - 1, lSize) + "\r\n";
				} else {
					lRemain = downRange.range2 - downRange.range1 + 1; // 计算正文的长度
					strRange += String.format("Content-Length: %d",lRemain) + "\r\n";
					strRange += String.format("Content-Range: bytes %d-%d/%d",
							downRange.range1, downRange.range2, lSize) + "\r\n";
				}
			}
		}

		String strHeader = "HTTP/1.1 " + respondCode + " " +
				HttpHelp.getHttpDescription(respondCode) + "\r\n";
		strHeader += strRange;

		String filePath = peerFileInfo.fullPath;
		// The extension is the text after the last dot; with no dot, lastIndexOf returns -1 and
		// the whole path is used.
		int pos = filePath.lastIndexOf(".");
		String ext = filePath.substring(pos+1);
		String mime = CommonUtils.getMimeType(ext);
		// Transcoded output is labelled with the MIME type for "mpg", whatever the source
		// extension was.
		if (bChunked) {	// 需转码的宣告 MPEG2 格式
			mime = CommonUtils.getMimeType("mpg");
		}

		strHeader += getDLNAFeatureDescription(mime);
		String strMiMe = String.format("Content-Type: %s\r\n", mime);
		strHeader += strMiMe;
		strHeader += "\r\n";

		// The trailing blank line ends the header block, so everything written after it is body.
		mOutput.write(strHeader.getBytes(), 0, strHeader.length());
		Log.w(LOG_TAG, "Response header success!\r\n" + strHeader);

		return lRemain;
	}

	/**
	 * Builds the three DLNA response headers: feature and transfer mode come from DLNAUtils for
	 * the given MIME type, and the SCMS flag is a fixed value.
	 */
	private String getDLNAFeatureDescription(String strMiMe) {
		String strFeature = "contentFeatures.dlna.org: "
				+ DLNAUtils.getContentFeature(strMiMe) + "\r\n";
		strFeature += "transferMode.dlna.org: "
				+ DLNAUtils.getTransferMode(strMiMe) + "\r\n";
		strFeature += "scmsFlag.dlna.org: 10\r\n";

		return strFeature;
	}

	/**
	 * 响应未知长度的分段数据
	 * @param curReadData 读取的数据, 为 null 时发送结束块
	 */
	private void responseChunk(PeerMessage.ReadParam curReadData) throws Exception {
		int dataSize = 0;
		if (curReadData != null) {
			dataSize = (int) curReadData.readSize;
		}

		// 描述发送包的长度
		String strSize = Integer.toHexString(dataSize) + "\r\n";
		byte[] sizeBytes = strSize.getBytes();
		if (Setting.DEBUG) Log.v(LOG_TAG, "Response: responseChunk " + strSize);
		mOutput.write(sizeBytes, 0, sizeBytes.length);

		// 数据部分
		if (curReadData != null) {
			mOutput.write(curReadData.pData, 0, (int) curReadData.readSize);
		}

		// 块之间的定界符
		byte[] crlfBytes = "\r\n".getBytes();
		mOutput.write(crlfBytes, 0, crlfBytes.length);
	}
}
