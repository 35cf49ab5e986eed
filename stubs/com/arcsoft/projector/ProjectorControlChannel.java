/*
 * Stand-in for a projector's control port (TCP 23): 13-byte frames BE EF 03 06 00 c0 c1 aL aH tL tH
 * sL sH (check value c0 c1 not checked; action 1 set, 2 get, 4 increment, 5 decrement; type and
 * setting little-endian), one reply per frame in a single write: 06 ACK, 15 NAK, 1C 00 00 error,
 * 1D vL vH data, 1F 04 00 authentication error. With the setting controlPassword, each connection
 * first gets an 8-character challenge and its first frame must come after the 32 hex digits of the
 * MD5 of challenge + password. The state (power, volume 0..48, mute, blank, freeze, input) is kept
 * on the ProjectorStandIn for its other channels.
 */
package com.arcsoft.projector;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Random;
import java.util.function.Consumer;

final class ProjectorControlChannel {
	static final int PORT = 23;
	static final int INPUT = 0x2000, VOLUME = 0x2001, MUTE = 0x2002, BLANK = 0x3020, FREEZE = 0x3002, ERROR = 0x6020,
			POWER = 0x6000, BUTTON = 0x1213;
	private static final byte[] ACK = {0x06}, NAK = {0x15}, FAILED = {0x1C, 0, 0}, AUTH_ERROR = {0x1F, 0x04, 0x00};

	private final ProjectorStandIn mProjector;
	private final Random mRandom = new Random();
	private ServerSocket mServer;

	ProjectorControlChannel(ProjectorStandIn projector) {
		mProjector = projector;
	}

	void start() throws Exception {
		mServer = listen(mProjector, PORT, "projector-control", this::serve);
	}

	void stop() {
		close(mServer);
	}

	/** Listens on the port of the projector's address and serves each connection on a thread of its own (the other TCP channels too). */
	static ServerSocket listen(ProjectorStandIn projector, int port, String name, Consumer<Socket> serve) throws Exception {
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName(projector.address));
		new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					new Thread(() -> serve.accept(s), name + "-" + projector.address).start();
				} catch (Exception e) {
					// closed
				}
			}
		}, name + "-" + projector.address).start();
		return server;
	}

	static void close(Closeable c) {
		try {
			c.close();
		} catch (Exception ignored) {
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			s.setTcpNoDelay(true);
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			String password = mProjector.settings.getProperty("controlPassword");
			String challenge = null;
			mProjector.log("control connection from " + s.getInetAddress().getHostAddress());
			if (password != null) {
				challenge = String.format(Locale.US, "%08x", mRandom.nextInt());
				out.write(challenge.getBytes(StandardCharsets.US_ASCII));
			}
			boolean authenticated = password == null;
			while (true) {
				int first = in.read();
				if (first < 0) {
					return;
				}
				String digest = null;
				byte[] frame = new byte[13];
				frame[0] = (byte) first;
				if (first != 0xBE) {
					byte[] hex = new byte[32];
					hex[0] = (byte) first;
					in.readFully(hex, 1, 31);
					digest = new String(hex, StandardCharsets.US_ASCII);
					in.readFully(frame);
				} else {
					in.readFully(frame, 1, 12);
				}
				if (digest != null) {
					authenticated = challenge != null && digest.equalsIgnoreCase(md5(challenge + password));
				}
				byte[] reply = authenticated ? handle(frame) : AUTH_ERROR;
				mProjector.log("control " + hex(frame) + (digest != null ? " (with digest)" : "") + " -> " + hex(reply));
				out.write(reply);
				out.flush();
			}
		} catch (Exception e) {
			// connection closed
		}
	}

	/** Answers one frame from the projector's state (the 9720 channel asks it too). */
	byte[] handle(byte[] f) {
		if ((f[0] & 0xFF) != 0xBE || (f[1] & 0xFF) != 0xEF) {
			return NAK;
		}
		int action = word(f, 7), type = word(f, 9), setting = word(f, 11);
		ProjectorStandIn p = mProjector;
		synchronized (p) {
			if (action == 2) {
				int value = type == INPUT ? p.input : type == VOLUME ? p.controlVolume : type == MUTE ? bit(p.controlMute)
						: type == BLANK ? bit(p.blank) : type == FREEZE ? bit(p.freeze) : type == POWER ? bit(p.power)
						: type == ERROR ? 0 : -1;
				return value < 0 ? NAK : new byte[] {0x1D, (byte) value, (byte) (value >> 8)};
			}
			if (!p.power && !(type == POWER || type == BUTTON && setting == 0x17)) {
				return FAILED;
			}
			if (type == VOLUME && action != 1) {
				int v = p.controlVolume + (action == 4 ? 1 : action == 5 ? -1 : 0);
				if (action != 4 && action != 5 || v < 0 || v > 48) {
					return action == 4 || action == 5 ? FAILED : NAK;
				}
				p.controlVolume = v;
				return ACK;
			}
			if (action != 1) {
				return NAK;
			}
			switch (type) {
			case INPUT:
				p.input = setting;
				break;
			case VOLUME:
				if (setting > 48) {
					return FAILED;
				}
				p.controlVolume = setting;
				break;
			case MUTE:
				p.controlMute = setting != 0;
				break;
			case BLANK:
				p.blank = setting != 0;
				break;
			case FREEZE:
				p.freeze = setting != 0;
				break;
			case POWER:
				p.power = setting != 0;
				break;
			case BUTTON:
				return button(setting) ? ACK : NAK;
			default:
				return NAK;
			}
			return ACK;
		}
	}

	/** A remote-control button: the toggles change the state, the others are kept as the last key. */
	private boolean button(int key) {
		ProjectorStandIn p = mProjector;
		switch (key) {
		case 0x17:
			p.power = !p.power;
			break;
		case 0x41:
			p.blank = !p.blank;
			break;
		case 0xB4:
			p.freeze = !p.freeze;
			break;
		case 0x52:
			p.controlMute = !p.controlMute;
			break;
		case 0x20:
		case 0x21:
		case 0x22:
		case 0x28:
		case 0x2A:
		case 0x2C:
		case 0x2E:
			break;
		default:
			return false;
		}
		p.keys.add(key);
		return true;
	}

	private static int word(byte[] f, int at) {
		return (f[at] & 0xFF) | (f[at + 1] & 0xFF) << 8;
	}

	private static int bit(boolean b) {
		return b ? 1 : 0;
	}

	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format(Locale.US, "%02x", b & 0xFF));
		}
		return sb.toString();
	}

	private static String md5(String text) throws Exception {
		return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
	}
}
