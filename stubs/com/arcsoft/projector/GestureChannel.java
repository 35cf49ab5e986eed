/*
 * Stand-in for a projector's gesture port (TCP 9615): phones connect and keep the connection open;
 * when someone makes a gesture in front of the projector (here: when the run calls gesture()), it
 * sends each phone the text "[GESTURE KEY MESSAGE]" followed by the key code, 37 left or 39 right,
 * one message per write and at least 1.2 s apart, as the phone reads once a second. It logs who
 * connects and leaves and each gesture sent.
 */
package com.arcsoft.projector;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GestureChannel {
	static final int PORT = 9615;

	private final ProjectorStandIn mProjector;
	private final List<Socket> mPhones = new CopyOnWriteArrayList<Socket>();
	private ServerSocket mServer;
	private long mLastSent;

	GestureChannel(ProjectorStandIn projector) {
		mProjector = projector;
	}

	void start() throws Exception {
		mServer = ProjectorControlChannel.listen(mProjector, PORT, "projector-gesture", this::watch);
	}

	void stop() {
		ProjectorControlChannel.close(mServer);
		for (Socket s : mPhones) {
			ProjectorControlChannel.close(s);
		}
		mPhones.clear();
	}

	/** The phone sends nothing; its connection ends when it stops listening. */
	private void watch(Socket s) {
		mPhones.add(s);
		mProjector.log("gesture phone " + s.getInetAddress().getHostAddress() + " connected");
		try {
			while (s.getInputStream().read() >= 0) {
				// nothing is expected
			}
		} catch (Exception ignored) {
		}
		if (mPhones.remove(s)) {
			mProjector.log("gesture phone left");
		}
	}

	/** Phones listening for gestures now. */
	public int phones() {
		return mPhones.size();
	}

	/** A hand moved left (true) or right (false) in front of the projector: tells every phone. */
	public synchronized void gesture(boolean left) throws InterruptedException {
		Thread.sleep(Math.max(0, mLastSent + 1200 - System.currentTimeMillis()));
		String text = "[GESTURE KEY MESSAGE]" + (left ? "37" : "39");
		mProjector.log("gesture " + (left ? "left" : "right") + " to " + mPhones.size() + " phone(s)");
		for (Socket s : mPhones) {
			try {
				OutputStream out = s.getOutputStream();
				out.write(text.getBytes(StandardCharsets.US_ASCII));
				out.flush();
			} catch (Exception e) {
				mPhones.remove(s);
			}
		}
		mLastSent = System.currentTimeMillis();
	}
}
