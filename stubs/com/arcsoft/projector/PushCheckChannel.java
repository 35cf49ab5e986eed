/*
 * Stand-in for a projector's push check port (TCP 9720): the phone asks, with no password, whether
 * it may push (13-byte frame of type 0x2888, get) and which input is on (type 0x2000, get). One
 * reply per frame in a single write: 1D 01 00 push allowed, 1D 00 00 refused; the input is answered
 * from the projector's state as its control port (ProjectorControlChannel) answers it, 1D 0B 00 for
 * LAN. Whether pushing is allowed is the setting pushAllowed (true), and can be changed
 * while it runs (allowed). It logs each frame and its reply.
 */
package com.arcsoft.projector;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public final class PushCheckChannel {
	static final int PORT = 9720, PUSH = 0x2888;

	private final ProjectorStandIn mProjector;
	private ServerSocket mServer;
	/** Whether the projector lets phones push to it now. */
	public volatile boolean allowed;

	PushCheckChannel(ProjectorStandIn projector) {
		mProjector = projector;
	}

	void start() throws Exception {
		allowed = Boolean.parseBoolean(mProjector.settings.getProperty("pushAllowed", "true"));
		mServer = ProjectorControlChannel.listen(mProjector, PORT, "projector-push-check", this::serve);
	}

	void stop() {
		ProjectorControlChannel.close(mServer);
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			s.setTcpNoDelay(true);
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			byte[] frame = new byte[13];
			while (true) {
				in.readFully(frame);
				int action = (frame[7] & 0xFF) | (frame[8] & 0xFF) << 8, type = (frame[9] & 0xFF) | (frame[10] & 0xFF) << 8;
				byte[] reply = type == PUSH && action == 2 ? new byte[] {0x1D, (byte) (allowed ? 1 : 0), 0} : mProjector.control.handle(frame);
				mProjector.log("push check " + ProjectorControlChannel.hex(frame) + " -> " + ProjectorControlChannel.hex(reply));
				out.write(reply);
				out.flush();
			}
		} catch (Exception e) {
			// phone done
		}
	}
}
