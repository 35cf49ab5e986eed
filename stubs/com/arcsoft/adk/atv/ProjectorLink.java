/*
 * Stand-in for the native UPnP/DLNA SDK's SOAP/GENA traffic with one renderer: a plain TCP
 * connection to the projector stand-in (com.arcsoft.projector.ProjectorStandIn). One UTF-8 line
 * per message, fields separated by TAB; inside a field \ TAB CR LF are written \\ \t \r \n.
 *   control point -> projector:  REQ <id> <action> <args...>
 *   projector -> control point:  RES <id> <error code> <values...>   (answer to REQ <id>)
 *                                EVT INFO <text>                      (an ARC_* notice)
 */
package com.arcsoft.adk.atv;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class ProjectorLink implements Runnable {
	final String address;
	private final StandInStack mStack;
	private final Socket mSocket;
	private final Writer mOut;
	private final Map<Integer, StandInStack.Reply> mPending = new ConcurrentHashMap<Integer, StandInStack.Reply>();
	volatile UPnP.MediaRenderDesc desc;

	private ProjectorLink(StandInStack stack, String address, Socket socket) throws Exception {
		mStack = stack;
		this.address = address;
		mSocket = socket;
		mOut = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
	}

	/** Null when no projector answers at that address. */
	static ProjectorLink open(StandInStack stack, String address, int port) {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(address, port), 1000);
			ProjectorLink link = new ProjectorLink(stack, address, socket);
			Thread t = new Thread(link, "upnp-link-" + address);
			t.setDaemon(true);
			t.start();
			return link;
		} catch (Exception e) {
			try {
				socket.close();
			} catch (Exception ignored) {
			}
			return null;
		}
	}

	/** Reads the device description; the renderer is reported once it has arrived. */
	void describe() {
		int id = mStack.nextId();
		StandInStack.Reply onDesc = (cb, e, f, i) -> {
			if (e != 0 || f.length < 7) {
				return;
			}
			UPnP.MediaRenderDesc d = new UPnP.MediaRenderDesc();
			d.m_strUuid = f[0];
			d.m_strFriendlyName = f[1];
			d.m_strDisplayName = f[1];
			d.m_strManufacturer = f[2];
			d.m_strModelName = f[3];
			d.m_strModelNumber = f[4];
			d.m_strSerialNumber = f[5];
			// the DMR_STATE value of the transport state: 1 no media, 2 playing, 3 paused, 4 stopped
			d.m_nState = f[6].startsWith("PLAYING") ? 2 : f[6].startsWith("PAUSED") ? 3 : f[6].startsWith("STOPPED") ? 4 : 1;
			d.m_strSrcIp = address;
			desc = d;
			mStack.renderAdded(d);
		};
		mPending.put(id, onDesc);
		if (!send("REQ", String.valueOf(id), "Describe")) {
			mPending.remove(id);
		}
	}

	boolean request(int id, StandInStack.Reply reply, String action, Object... args) {
		String[] fields = new String[args.length + 3];
		fields[0] = "REQ";
		fields[1] = String.valueOf(id);
		fields[2] = action;
		for (int i = 0; i < args.length; i++) {
			fields[i + 3] = String.valueOf(args[i]);
		}
		mPending.put(id, reply);
		if (!send(fields)) {
			mPending.remove(id);
			return false;
		}
		return true;
	}

	private synchronized boolean send(String... fields) {
		try {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < fields.length; i++) {
				sb.append(i == 0 ? "" : "\t").append(escape(fields[i]));
			}
			mOut.write(sb.append('\n').toString());
			mOut.flush();
			return true;
		} catch (Exception e) {
			close();
			return false;
		}
	}

	@Override
	public void run() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				String[] f = line.split("\t", -1);
				for (int i = 0; i < f.length; i++) {
					f[i] = unescape(f[i]);
				}
				if (f[0].equals("RES") && f.length >= 3) {
					int id = Integer.parseInt(f[1]);
					StandInStack.Reply reply = mPending.remove(id);
					if (reply != null) {
						String[] values = new String[f.length - 3];
						System.arraycopy(f, 3, values, 0, values.length);
						mStack.deliver(reply, Integer.parseInt(f[2]), values, id);
					}
				} else if (f[0].equals("EVT") && f.length >= 3 && f[1].equals("INFO") && desc != null) {
					mStack.notice(f[2], desc.m_strUuid);
				}
			}
		} catch (Exception e) {
			Log.d(StandInStack.TAG, "link " + address + " closed: " + e);
		}
		close();
	}

	void close() {
		try {
			mSocket.close();
		} catch (Exception ignored) {
		}
		mStack.linkClosed(this);
		// whatever is still waiting gets the error an unreachable device gives
		for (Integer id : mPending.keySet()) {
			StandInStack.Reply reply = mPending.remove(id);
			if (reply != null) {
				mStack.deliver(reply, -1, new String[0], id);
			}
		}
	}

	static String escape(String s) {
		return s.replace("\\", "\\\\").replace("\t", "\\t").replace("\r", "\\r").replace("\n", "\\n");
	}

	static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				char n = s.charAt(++i);
				c = n == 't' ? '\t' : n == 'r' ? '\r' : n == 'n' ? '\n' : n;
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
