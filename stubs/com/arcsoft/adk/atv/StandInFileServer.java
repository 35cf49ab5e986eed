/*
 * Stand-in for the native UPnP/DLNA SDK's file server: a small HTTP server that gives renderers
 * the phone's local files. It listens on the Wi-Fi address the stack was started with (on a
 * loopback address when there is none) and serves http://<ip>:<port>/f/<encoded path>.
 */
package com.arcsoft.adk.atv;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

final class StandInFileServer implements Runnable {
	private final ServerSocket mServer;
	private final String mBase;

	StandInFileServer(String ip) throws Exception {
		ServerSocket server;
		try {
			server = new ServerSocket(0, 50, InetAddress.getByName(ip));
		} catch (Exception e) {
			server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		}
		mServer = server;
		mBase = "http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/f/";
		Thread t = new Thread(this, "upnp-fileserver");
		t.setDaemon(true);
		t.start();
	}

	String uri(String path) {
		return mBase + Uri.encode(path);
	}

	String localPath(String url) {
		if (url == null || !url.startsWith(mBase)) {
			return null;
		}
		String p = url.substring(mBase.length());
		int q = p.indexOf('?');
		return Uri.decode(q < 0 ? p : p.substring(0, q));
	}

	void close() {
		try {
			mServer.close();
		} catch (Exception ignored) {
		}
	}

	@Override
	public void run() {
		while (!mServer.isClosed()) {
			try {
				final Socket s = mServer.accept();
				new Thread(() -> serve(s), "upnp-fileserver-conn").start();
			} catch (Exception e) {
				// closed
			}
		}
	}

	private void serve(Socket s) {
		try (Socket socket = s) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
			String[] request = String.valueOf(in.readLine()).split(" ");
			while (true) {
				String header = in.readLine();
				if (header == null || header.isEmpty()) {
					break;
				}
			}
			OutputStream out = socket.getOutputStream();
			String path = request.length > 1 ? localPath(mBase.substring(0, mBase.length() - 3) + request[1]) : null;
			File file = path == null ? null : new File(path);
			if (file == null || !file.isFile()) {
				out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				return;
			}
			out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + StandInDidl.mimeType(path) + "\r\nContent-Length: " + file.length()
					+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			if (!request[0].equals("HEAD")) {
				try (InputStream data = new FileInputStream(file)) {
					byte[] buf = new byte[16384];
					for (int n; (n = data.read(buf)) > 0; ) {
						out.write(buf, 0, n);
					}
				}
			}
			out.flush();
			Log.d(StandInStack.TAG, "served " + path + " to " + socket.getInetAddress().getHostAddress());
		} catch (Exception e) {
			Log.d(StandInStack.TAG, "file server: " + e);
		}
	}
}
