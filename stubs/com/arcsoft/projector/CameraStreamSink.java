/*
 * Stand-in for a projector's receiving end of the phone camera's live stream: the peer of the
 * native transfer library behind com.obderia.jni.TransferJNI (on the phone side
 * com.obderia.standin.ShadowTransferJNI). A channel of the projector stand-in (ProjectorStandIn):
 * start(address) listens on that loopback address, stop() closes it.
 *
 * Wire: plain TCP on port setting "cameraPort" (DEFAULT_PORT 52200; 0 = any free port). Both ways,
 * every message is one frame: 1 byte kind ('C' command text, 'V' video frame, 'A' audio frame),
 * a 4-byte big-endian length, then that many bytes.
 *   phone -> projector: C "4096;uuid;state;is_mul;is_record;" (start), V and A frames (header and
 *                       packet as the phone's recorder builds them), C "4097;uuid;screenIndex;" (stop)
 *   projector -> phone: C "8192;" stop mirroring, "8193;" stop the data, "8194;" start the data again
 * It counts the frames it gets while a stream runs and logs each command.
 */
package com.arcsoft.projector;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class CameraStreamSink {
	public static final int DEFAULT_PORT = 52200;
	public static final int STOP_MIRROR = 8192, STOP_DATA = 8193, START_DATA = 8194;

	private final int mPort;
	private final List<DataOutputStream> mPhones = new CopyOnWriteArrayList<DataOutputStream>();
	private final List<String> mCommands = new CopyOnWriteArrayList<String>();
	private final AtomicInteger mVideo = new AtomicInteger();
	private final AtomicInteger mAudio = new AtomicInteger();
	private volatile boolean mStreaming;
	private String mAddress;
	private ServerSocket mServer;

	public CameraStreamSink(int port) {
		mPort = port;
	}

	public synchronized CameraStreamSink start(String address) throws Exception {
		mAddress = address;
		mServer = new ServerSocket(mPort, 50, InetAddress.getByName(address));
		Thread t = new Thread(this::accept, "camera-sink-" + address);
		t.setDaemon(true);
		t.start();
		log("camera stream on port " + mServer.getLocalPort());
		return this;
	}

	public synchronized void stop() {
		ProjectorControlChannel.close(mServer);
		for (DataOutputStream out : mPhones) {
			ProjectorControlChannel.close(out);
		}
		mPhones.clear();
	}

	/** Video frames received so far. */
	public int videoFrames() {
		return mVideo.get();
	}

	public int audioFrames() {
		return mAudio.get();
	}

	/** Commands received, in order. */
	public List<String> commands() {
		return new ArrayList<String>(mCommands);
	}

	/** True between a start command and a stop command. */
	public boolean streaming() {
		return mStreaming;
	}

	public int phones() {
		return mPhones.size();
	}

	/** Sends a command (8192, 8193, 8194) to every phone connected. */
	public void send(int command) {
		log("sends " + command);
		byte[] text = (command + ";").getBytes(StandardCharsets.US_ASCII);
		for (DataOutputStream out : mPhones) {
			try {
				synchronized (out) {
					out.writeByte('C');
					out.writeInt(text.length);
					out.write(text);
					out.flush();
				}
			} catch (Exception e) {
				mPhones.remove(out);
			}
		}
	}

	private void log(String text) {
		System.out.println("[projector " + mAddress + "] " + text);
	}

	private void accept() {
		while (!mServer.isClosed()) {
			try {
				Socket s = mServer.accept();
				Thread t = new Thread(() -> receive(s), "camera-sink-phone");
				t.setDaemon(true);
				t.start();
			} catch (Exception e) {
				// closed
			}
		}
	}

	private void receive(Socket s) {
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(s.getOutputStream());
			mPhones.add(out);
			log("camera phone " + s.getInetAddress().getHostAddress() + " connected");
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (true) {
				int kind = in.readByte();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				if (kind == 'C') {
					String cmd = new String(data, StandardCharsets.UTF_8);
					mCommands.add(cmd);
					if (cmd.startsWith("4096;") || cmd.startsWith("4097;")) {
						mStreaming = cmd.startsWith("4096;");
					}
					log("camera command " + cmd + " (" + mVideo.get() + " video, " + mAudio.get() + " audio frames so far)");
				} else if (kind == 'V') {
					mVideo.incrementAndGet();
				} else if (kind == 'A') {
					mAudio.incrementAndGet();
				}
			}
		} catch (Exception e) {
			// phone gone
		}
		mPhones.remove(out);
		ProjectorControlChannel.close(s);
		log("camera phone left");
	}
}
