/*
 * Stand-in for the native transfer library behind com.obderia.jni.TransferJNI, which cannot be
 * had: a Robolectric shadow of TransferJNI (the host's way to give its native methods a body),
 * registered in src/test/resources/robolectric.properties. It lives outside com.obderia.jni, whose
 * classes Robolectric instruments.
 *
 * connect(ip) opens a plain TCP connection to the projector's camera stream receiver (the
 * projector stand-in's com.arcsoft.projector.CameraStreamSink) at that ip, on the port of system
 * property "transfer.standin.port" (default 52200, CameraStreamSink.DEFAULT_PORT). Commands, video
 * and audio frames go to every projector connected; the projector's commands come back to the
 * callback given by setCmdCallback, with the projector's ip as first argument. Framing, both ways:
 * 1 byte kind ('C' command, 'V' video, 'A' audio), 4-byte big-endian length, the bytes.
 * nv21ToNv12 really swaps the chroma bytes. The natives no caller uses keep Robolectric's default.
 */
package com.obderia.standin;

import android.util.Log;

import com.obderia.jni.CBInterface;
import com.obderia.jni.TransferJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(TransferJNI.class)
public class ShadowTransferJNI {
	private static final String TAG = "TransferStandIn";
	private final Map<String, Socket> mLinks = new ConcurrentHashMap<String, Socket>();
	private volatile CBInterface mCallback;

	@Implementation
	protected boolean init() {
		return true;
	}

	@Implementation
	protected boolean destroy() {
		return disConnectAll();
	}

	@Implementation
	protected boolean connect(String ip) {
		if (mLinks.containsKey(ip)) {
			return true;
		}
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(ip, Integer.getInteger("transfer.standin.port", 52200)), 3000);
		} catch (Exception e) {
			Log.e(TAG, "connect " + ip + ": " + e);
			return false;
		}
		mLinks.put(ip, s);
		Thread t = new Thread(() -> receive(ip, s), "transfer-" + ip);
		t.setDaemon(true);
		t.start();
		return true;
	}

	@Implementation
	protected boolean disConnect(String ip) {
		Socket s = mLinks.remove(ip);
		if (s == null) {
			return false;
		}
		try {
			s.close();
		} catch (Exception ignored) {
		}
		return true;
	}

	@Implementation
	protected boolean disConnectAll() {
		for (String ip : mLinks.keySet()) {
			disConnect(ip);
		}
		return true;
	}

	@Implementation
	protected void setCmdCallback(CBInterface cb) {
		mCallback = cb;
	}

	@Implementation
	protected boolean sendVideoData(byte[] data, long length) {
		return send('V', data, (int) length);
	}

	@Implementation
	protected boolean sendAudioData(byte[] data, long length) {
		return send('A', data, (int) length);
	}

	@Implementation
	protected boolean sendCommandStr(byte[] cmd, long length) {
		return send('C', cmd, (int) length);
	}

	/** Y plane as is; the interleaved chroma pairs V,U become U,V. */
	@Implementation
	protected static void nv21ToNv12(byte[] src, byte[] dst, int width, int height) {
		int y = width * height;
		System.arraycopy(src, 0, dst, 0, y);
		for (int i = y; i + 1 < y + y / 2; i += 2) {
			dst[i] = src[i + 1];
			dst[i + 1] = src[i];
		}
	}

	/** True when at least one projector took the frame. */
	private boolean send(int kind, byte[] data, int length) {
		boolean sent = false;
		for (Map.Entry<String, Socket> link : mLinks.entrySet()) {
			Socket s = link.getValue();
			try {
				synchronized (s) {
					DataOutputStream out = new DataOutputStream(s.getOutputStream());
					out.writeByte(kind);
					out.writeInt(length);
					out.write(data, 0, length);
					out.flush();
				}
				sent = true;
			} catch (Exception e) {
				Log.e(TAG, "send to " + link.getKey() + ": " + e);
				mLinks.remove(link.getKey(), s);
			}
		}
		return sent;
	}

	private void receive(String ip, Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (true) {
				int kind = in.readByte();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				CBInterface cb = mCallback;
				if (kind == 'C' && cb != null) {
					cb.cmdRecvCallback(ip, data, data.length);
				}
			}
		} catch (Exception e) {
			// closed
		}
		mLinks.remove(ip, s);
	}
}
