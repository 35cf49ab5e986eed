/*
 * Listens on a socket for gesture key messages and turns them into left or right callbacks on the
 * thread that built the controller. connect starts a single monitor thread. That thread reads up
 * to 50 bytes about once a second. A reply that contains the gesture marker and ends in "37" or
 * "39" is posted to the Handler, which calls the listener. disConnect clears the listener and
 * closes the socket, which ends the read loop.
 */
package com.arcsoft.hitachi.activity.manager.socket;

import android.os.Handler;
import android.os.Message;

import com.arcsoft.hitachi.LOG;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class GestureController {
	private Handler mHandler = null;
	private GuestureMonitorThread mGuestureMonitorThread;
	private GestureListener mGestureListener;
	private static final int MESSAGE_GESTRUE_LEFT = 100;
	private static final int MESSAGE_GESTRUE_RIGHT = 101;

	public GestureController() {
		// A Handler built without a Looper binds to the constructing thread's looper, so the
		// constructor must run on a thread that has one, and every listener callback runs there.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MESSAGE_GESTRUE_LEFT:
					if (mGestureListener != null) {
						mGestureListener.onGestureMonitor(DIRECTION.LEFT);
					}
					break;

				case MESSAGE_GESTRUE_RIGHT:
					if (mGestureListener != null) {
						mGestureListener.onGestureMonitor(DIRECTION.RIGHT);
					}
					break;

				default:
					break;
				}
			}
		};
	}

	public interface GestureListener {
		public void onGestureMonitor(DIRECTION direction);
	}

	public void connect(String dstIp, GestureListener listener) {
		mGestureListener = listener;
		// A second connect while a monitor thread exists only replaces the listener; the new dstIp
		// is ignored.
		if (mGuestureMonitorThread == null) {
			mGuestureMonitorThread = new GuestureMonitorThread(dstIp, mHandler);
			mGuestureMonitorThread.start();
		}
	}

	public void disConnect() {
		// The listener is cleared before closing, so messages already queued are dropped by the
		// null checks in handleMessage.
		mGestureListener = null;
		if (mGuestureMonitorThread != null) {
			mGuestureMonitorThread.close();
			mGuestureMonitorThread = null;
		}
	}

	public boolean isActive(){
		return mGuestureMonitorThread != null ? mGuestureMonitorThread.isActive():false;
	}

	public class GuestureMonitorThread extends AbsSocketThread {
		private Socket mSocketClient;

		public GuestureMonitorThread(String dstIp, Handler handler) {
			super(dstIp, CommandTable.PORT_GESTURE, handler);
		}

		@Override
		public int handleSocketCommand(Socket socketClient) {
			mSocketClient = socketClient;
			LOG.d("GuestureMonitor", "handleSocketCommand start");
			// Runs until the socket is closed, by close() or when the peer ends the stream. Read errors are logged and retried after the
			// one-second sleep.
			while (!socketClient.isClosed()) {
				try {
					Thread.sleep(1000);
					String response = readGestureResponse(socketClient);
					if (response != null && response.contains("[GESTURE KEY MESSAGE]")) {
						// Only the suffix is tested, so a marked reply ending in anything other
						// than "37" or "39" sends nothing.
						if (response.endsWith("37")) {
							if(mHandler != null){
								mHandler.sendEmptyMessage(MESSAGE_GESTRUE_LEFT);
							}
						} else if (response.endsWith("39")) {
							if(mHandler != null){
								mHandler.sendEmptyMessage(MESSAGE_GESTRUE_RIGHT);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			LOG.d("GuestureMonitor", "handleSocketCommand end");
			return 0;
		}

		public void close() {
			if (mSocketClient != null) {
				try {
					mSocketClient.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mSocketClient = null;
			}
		}

		public boolean isActive() {
			return mSocketClient != null && !mSocketClient.isClosed() ? true:false;
		}

		private String readGestureResponse(Socket socketClient) {
			// If socketClient is null or the read throws, this one-byte zero array is what gets
			// turned into the returned string, and it lacks the marker.
			byte[] response = { 0x00 };
			int length = 0;
			byte[] temp = new byte[50];
			if (socketClient != null) {
				try {
					LOG.d("GuestureMonitor", "readResponse getInputStream 0");
					InputStream inputStream = socketClient.getInputStream();
					LOG.d("GuestureMonitor", "readResponse read start");
					length = inputStream.read(temp);
					// On end of stream read returns -1. The socket is closed here so that the loop
					// in handleSocketCommand stops, and length is reset to 0 so the copy yields an
					// empty array.
					if (length < 0) {
						socketClient.close();
						length = 0;
					}
					LOG.d("GuestureMonitor", "readResponse read end");
					response = new byte[length];
					for (int i = 0; i < length; i++) {
						response[i] = temp[i];
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			LOG.d("GuestureMonitor", "checkResponseCode length = " + length);
			LOG.d("GuestureMonitor", "checkResponseCode readString = " + byteArrayToString(response));
			String ret = "";
			try {
				// The bytes are decoded with the platform default charset.
				ret = new String(response);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}
	}

	public enum DIRECTION {
		LEFT, RIGHT, TOP, BOTTOM
	}
}
