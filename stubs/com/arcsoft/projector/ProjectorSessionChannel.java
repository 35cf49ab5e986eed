/*
 * Stand-in for a projector's side of the multi-projector session (projection mode 1), a channel of
 * the projector stand-in (ProjectorStandIn). Commands come in on TCP 5656 of the projector's
 * address, one text per connection ended by "\n", fields joined by ';', handled in arrival order:
 * ADD_MEMBER;<group ip>;<group port>;<controller name>;<controller mac> joins the controller's
 * session and answers ADD_MEMBER_RESULT;0; REMOVE_MEMBER leaves it and clears the screen;
 * PLAY_IMAGE;<url>, PLAY_VIDEO;<url> and PLAY_AUDIO;<url>;<thumbnail url or null> fetch the url
 * over HTTP and answer PLAY_IMAGE|PLAY_VIDEO|PLAY_AUDIO;0 when an image, video or audio file came,
 * else PLAY_FAILED; PLAY_PAUSE and PLAY_RESUME pause and resume it; CLEAR clears the screen and
 * answers CLEAR;0. A video or song that ends sends COMPLETED: when the run calls complete(), or
 * after the setting sessionMediaSeconds of play (0, the default: only complete()).
 * Answers are UDP datagrams to the group and port that ADD_MEMBER named, sent from the
 * projector's own address through the loopback interface with a time to live of 0, so that they
 * never leave this machine.
 */
package com.arcsoft.projector;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class ProjectorSessionChannel {
	static final int PORT = 5656;

	private final ProjectorStandIn mProjector;
	private long mMediaMs;
	private final List<String> mCommands = new CopyOnWriteArrayList<String>();
	private final List<String> mReceived = new CopyOnWriteArrayList<String>();
	private ServerSocket mServer;
	private MulticastSocket mOut;
	private ScheduledExecutorService mTimer;
	private InetSocketAddress mGroup;
	private String mKind = "";
	private String mUrl = "";
	private String mState = "";
	private long mLeftMs;
	private long mSince;
	private ScheduledFuture<?> mEnd;

	ProjectorSessionChannel(ProjectorStandIn projector) {
		mProjector = projector;
	}

	synchronized void start() throws Exception {
		mMediaMs = Long.parseLong(mProjector.settings.getProperty("sessionMediaSeconds", "0")) * 1000;
		InetAddress address = InetAddress.getByName(mProjector.address);
		mServer = new ServerSocket(PORT, 50, address);
		mOut = new MulticastSocket(new InetSocketAddress(address, 0));
		mOut.setNetworkInterface(NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()));
		mOut.setTimeToLive(0);
		mTimer = Executors.newSingleThreadScheduledExecutor();
		final ServerSocket server = mServer;
		new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket s = server.accept()) {
					s.setSoTimeout(3000);
					String line = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
					if (line != null) {
						handle(line.trim());
					}
				} catch (Exception e) {
					// closed, or a command that did not come
				}
			}
		}, "projector-group-session-" + mProjector.address).start();
	}

	synchronized void stop() {
		ProjectorControlChannel.close(mServer);
		mOut.close();
		mTimer.shutdownNow();
	}

	/** The commands received, in order. */
	public List<String> commands() {
		return new ArrayList<String>(mCommands);
	}

	/** One line per file fetched: "<url> <bytes> bytes <mime type>". */
	public List<String> receivedFiles() {
		return new ArrayList<String>(mReceived);
	}

	public synchronized boolean member() {
		return mGroup != null;
	}

	/** What the screen shows: "" (nothing), else "<PLAYING|PAUSED|ENDED> <IMAGE|VIDEO|AUDIO> <url>". */
	public synchronized String screen() {
		return mState.isEmpty() ? "" : mState + " " + mKind + " " + mUrl;
	}

	/** The video or song playing ends now (COMPLETED is sent). */
	public synchronized void complete() {
		if ((mKind.equals("VIDEO") || mKind.equals("AUDIO")) && (mState.equals("PLAYING") || mState.equals("PAUSED"))) {
			cancelEnd();
			mState = "ENDED";
			mProjector.log("end of " + mUrl);
			reply("COMPLETED");
		}
	}

	private void handle(String command) {
		mProjector.log("session: " + command);
		mCommands.add(command);
		String[] f = command.split(";", -1);
		if (f[0].equals("ADD_MEMBER") && f.length >= 3) {
			InetSocketAddress group = new InetSocketAddress(f[1], Integer.parseInt(f[2]));
			synchronized (this) {
				// answers go to a group (or this machine) only, never to another host
				mGroup = group.getAddress().isMulticastAddress() || group.getAddress().isLoopbackAddress() ? group : null;
				reply("ADD_MEMBER_RESULT;0");
			}
		} else if (f[0].startsWith("PLAY_") && f.length >= 2 && member()) {
			String kind = f[0].substring(5);
			String mime = fetch(f[1]);
			synchronized (this) {
				if (mime == null || !mime.startsWith(kind.equals("IMAGE") ? "image/" : kind.equals("VIDEO") ? "video/" : "audio/")) {
					reply("PLAY_FAILED");
					return;
				}
				cancelEnd();
				mKind = kind;
				mUrl = f[1];
				mState = "PLAYING";
				mLeftMs = kind.equals("IMAGE") ? 0 : mMediaMs;
				play();
				reply(f[0] + ";0");
			}
		} else if (command.equals("PLAY_PAUSE")) {
			synchronized (this) {
				if (mState.equals("PLAYING")) {
					cancelEnd();
					mLeftMs = mLeftMs > 0 ? Math.max(1, mLeftMs - (System.currentTimeMillis() - mSince)) : 0;
					mState = "PAUSED";
				}
			}
		} else if (command.equals("PLAY_RESUME")) {
			synchronized (this) {
				if (mState.equals("PAUSED")) {
					mState = "PLAYING";
					play();
				}
			}
		} else if (command.equals("CLEAR") || command.equals("REMOVE_MEMBER")) {
			synchronized (this) {
				cancelEnd();
				mState = "";
				mKind = "";
				mUrl = "";
				if (command.equals("CLEAR")) {
					reply("CLEAR;0");
				} else {
					mGroup = null;
				}
			}
		}
	}

	/** Counts the time a video or song plays; it completes once its time is used up. */
	private void play() {
		mSince = System.currentTimeMillis();
		if (mLeftMs > 0 && !mKind.equals("IMAGE")) {
			mEnd = mTimer.schedule(this::complete, mLeftMs, TimeUnit.MILLISECONDS);
		}
	}

	private void cancelEnd() {
		if (mEnd != null) {
			mEnd.cancel(false);
			mEnd = null;
		}
	}

	/** Gets the file as a player does; its mime type, or null when it cannot be had. */
	private String fetch(String url) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(3000);
			c.setReadTimeout(10000);
			if (c.getResponseCode() != 200) {
				mProjector.log("cannot fetch " + url + ": HTTP " + c.getResponseCode());
				return null;
			}
			long size = 0;
			try (InputStream in = c.getInputStream()) {
				byte[] buf = new byte[16384];
				for (int n; (n = in.read(buf)) > 0; ) {
					size += n;
				}
			}
			String received = url + " " + size + " bytes " + c.getContentType();
			mReceived.add(received);
			mProjector.log("session received file " + received);
			return String.valueOf(c.getContentType());
		} catch (Exception e) {
			mProjector.log("cannot fetch " + url + ": " + e);
			return null;
		}
	}

	private void reply(String text) {
		if (mGroup == null) {
			return;
		}
		try {
			byte[] b = text.getBytes(StandardCharsets.UTF_8);
			mOut.send(new DatagramPacket(b, b.length, mGroup));
			mProjector.log("session reply " + text + " to " + mGroup);
		} catch (Exception e) {
			mProjector.log("session reply " + text + " failed: " + e);
		}
	}
}
