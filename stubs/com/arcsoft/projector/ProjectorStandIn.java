/*
 * Stand-in for a network projector (the device the app presents on). It is a small program of its
 * own, with no Android code, that listens on one loopback address; run several on 127.0.0.1,
 * 127.0.0.2 ... for several projectors. This class holds the device: its description, its
 * renderer (it fetches every pushed URL over HTTP, as a real one does, and keeps the transport
 * state) and its DLNA control channel, the plain TCP channel the UPnP SDK stand-in
 * (com.arcsoft.adk.atv.ProjectorLink describes the lines) uses for renderer actions and for the
 * ARC_* commands, which ProjectorArcCommands answers. Other channels of the projector (its TCP
 * control ports, its HTTP pages) can be added as classes of their own that take this object,
 * read its state and are started and stopped by start() and stop().
 *
 * Settings (java -Dprojector.KEY=VALUE, or KEY=VALUE arguments, or the Properties of the
 * constructor): address (127.0.0.1), port of the DLNA control channel (52100; 0 = any free port),
 * uuid (3ab71fac-95ab-2a36-0001-<address in hex>), name, manufacturer, model, modelNumber, serial,
 * moderatorPassword (""), presentationPassword (""), maxControllers (8), controlPassword (none: the
 * control port asks for no digest), volume (24, of 0..48), input (11, the input setting code of LAN),
 * pushAllowed (true: the push check port lets phones push), cameraPort (52200, where the camera
 * stream is received), sessionMediaSeconds (0: a video or song
 * of the several-projector session ends only when the run says so), unanswered (ARC_* command names,
 * comma-separated, that it never answers, as a busy projector; none).
 * Run: java -cp target/classes com.arcsoft.projector.ProjectorStandIn address=127.0.0.2 name=Room2
 */
package com.arcsoft.projector;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProjectorStandIn {
	public static final int DEFAULT_CONTROL_PORT = 52100;
	private static final String SINKS = "http-get:*:image/jpeg:*,http-get:*:image/png:*,http-get:*:image/bmp:*,http-get:*:image/gif:*,"
			+ "http-get:*:video/mp4:*,http-get:*:video/mpeg:*,http-get:*:video/x-msvideo:*,http-get:*:video/quicktime:*,"
			+ "http-get:*:video/3gpp:*,http-get:*:audio/mpeg:*,http-get:*:audio/mp4:*,http-get:*:audio/x-wav:*,http-get:*:audio/aac:*";

	public final String address;
	public final String uuid;
	public final String name;
	/** Read when used, so that a run may change them (unanswered, say) while the projector runs. */
	public final Properties settings;
	final ProjectorArcCommands arc;
	private final String mManufacturer;
	private final String mModel;
	private final String mModelNumber;
	private final String mSerial;
	private final List<Session> mSessions = new CopyOnWriteArrayList<Session>();
	private final List<String> mReceived = new CopyOnWriteArrayList<String>();
	/** The ARC_* commands received, in order, as sent. */
	public final List<String> arcCommands = new CopyOnWriteArrayList<String>();
	private ServerSocket mControl;

	// renderer state
	private String mState = "NO_MEDIA_PRESENT";
	private String mUri = "";
	private String mMetadata = "";
	private String mPusher;
	private long mDurationMs;
	private long mPositionMs;
	private long mPlayingSince;
	private int mVolume = 50;
	private boolean mMute;

	// the projector's own state, set over its control port (ProjectorControlChannel); input is the
	// input setting code (0x0B LAN); keys are the remote-control keys received
	public volatile boolean power = true, controlMute, blank, freeze;
	public volatile int controlVolume, input;
	public final List<Integer> keys = new CopyOnWriteArrayList<Integer>();
	final ProjectorControlChannel control = new ProjectorControlChannel(this);
	public final PushCheckChannel pushCheck = new PushCheckChannel(this);
	public final GestureChannel gestures = new GestureChannel(this);
	public final ProjectorInputList inputList = new ProjectorInputList(this);
	public final ProjectorSessionChannel session = new ProjectorSessionChannel(this);
	public CameraStreamSink camera;

	public ProjectorStandIn(Properties settings) {
		this.settings = settings;
		address = settings.getProperty("address", "127.0.0.1");
		long ip = 0;
		for (String part : address.split("\\.")) {
			ip = ip * 256 + Integer.parseInt(part);
		}
		uuid = settings.getProperty("uuid", String.format(Locale.US, "3ab71fac-95ab-2a36-0001-%012x", ip));
		name = settings.getProperty("name", "Projector " + address);
		mManufacturer = settings.getProperty("manufacturer", "Stand-in Projectors");
		mModel = settings.getProperty("model", "Stand-in Projector");
		mModelNumber = settings.getProperty("modelNumber", "1.0");
		mSerial = settings.getProperty("serial", "0");
		arc = new ProjectorArcCommands(this);
		controlVolume = Integer.parseInt(settings.getProperty("volume", "24"));
		input = Integer.parseInt(settings.getProperty("input", "11"));
	}

	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		for (String key : System.getProperties().stringPropertyNames()) {
			if (key.startsWith("projector.")) {
				settings.setProperty(key.substring("projector.".length()), System.getProperty(key));
			}
		}
		for (String arg : args) {
			settings.setProperty(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
		}
		new ProjectorStandIn(settings).start();
	}

	/** Starts the projector's channels; returns once they listen. */
	public synchronized ProjectorStandIn start() throws Exception {
		mControl = new ServerSocket(Integer.parseInt(settings.getProperty("port", String.valueOf(DEFAULT_CONTROL_PORT))), 50, InetAddress.getByName(address));
		new Thread(this::acceptControl, "projector-" + address).start();
		control.start();
		pushCheck.start();
		gestures.start();
		inputList.start();
		session.start();
		camera = new CameraStreamSink(Integer.parseInt(settings.getProperty("cameraPort", String.valueOf(CameraStreamSink.DEFAULT_PORT)))).start(address);
		log("on " + address + ", control port " + mControl.getLocalPort() + ": " + name + " (" + uuid + ")");
		return this;
	}

	public synchronized void stop() {
		try {
			mControl.close();
		} catch (Exception ignored) {
		}
		control.stop();
		pushCheck.stop();
		gestures.stop();
		inputList.stop();
		session.stop();
		camera.stop();
		for (Session s : mSessions) {
			s.close();
		}
		log("stopped");
	}

	void log(String text) {
		System.out.println("[projector " + address + "] " + text);
	}

	// ---- what the projector shows, for tests and other channels ----

	public synchronized String transportState() {
		advance();
		return mState;
	}

	public synchronized long positionSeconds() {
		advance();
		return mPositionMs / 1000;
	}

	public synchronized int volume() {
		return mVolume;
	}

	public synchronized String currentUri() {
		return mUri;
	}

	/** The background music URLs a slideshow asked for, none when off. */
	public List<String> backgroundMusic() {
		return new ArrayList<String>(arc.music);
	}

	/** One line per file fetched: "<url> <bytes> bytes <mime type>". */
	public List<String> receivedFiles() {
		return new ArrayList<String>(mReceived);
	}

	synchronized void clearScreen() {
		mState = "NO_MEDIA_PRESENT";
		mUri = "";
		mMetadata = "";
		mPositionMs = 0;
		mDurationMs = 0;
	}

	synchronized boolean showing() {
		advance();
		return mState.equals("PLAYING") || mState.equals("PAUSED_PLAYBACK");
	}

	/** Moves the play position on to now; at the end of a timed media the renderer stops. */
	private void advance() {
		if (mState.equals("PLAYING")) {
			long now = System.currentTimeMillis();
			mPositionMs += now - mPlayingSince;
			mPlayingSince = now;
			if (mDurationMs > 0 && mPositionMs >= mDurationMs) {
				mPositionMs = mDurationMs;
				mState = "STOPPED";
				log("end of " + mUri);
			}
		}
	}

	// ---- the DLNA control channel ----

	private void acceptControl() {
		while (!mControl.isClosed()) {
			try {
				Session s = new Session(mControl.accept());
				mSessions.add(s);
				new Thread(s, "projector-session-" + address).start();
			} catch (Exception e) {
				// closed
			}
		}
	}

	/** Sends an ARC_* notice to one control point, or to all of them when to is null. */
	void notice(String text, Session to) {
		log("notice " + text);
		for (Session s : mSessions) {
			if (to == null || to == s) {
				s.send("EVT", "INFO", text);
			}
		}
	}

	/** One control point (one phone) connected to the projector. */
	final class Session implements Runnable {
		private final Socket mSocket;
		private final Writer mOut;
		/** The controller uuid this phone announced with ARC_DMC_NOTIFY. */
		String dmc;

		Session(Socket socket) throws Exception {
			mSocket = socket;
			mOut = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		}

		@Override
		public void run() {
			log("control point " + mSocket.getInetAddress().getHostAddress() + " connected");
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), StandardCharsets.UTF_8));
				for (String line; (line = in.readLine()) != null; ) {
					String[] f = line.split("\t", -1);
					for (int i = 0; i < f.length; i++) {
						f[i] = unescape(f[i]);
					}
					if (f.length >= 3 && f[0].equals("REQ")) {
						String[] args = new String[f.length - 3];
						System.arraycopy(f, 3, args, 0, args.length);
						String[] answer;
						try {
							answer = action(this, f[2], args);
						} catch (RuntimeException e) {
							log(f[2] + ": " + e);
							answer = answer(402);
						}
						if (answer == null) {
							continue; // left unanswered (setting "unanswered")
						}
						String[] reply = new String[answer.length + 2];
						reply[0] = "RES";
						reply[1] = f[1];
						System.arraycopy(answer, 0, reply, 2, answer.length);
						send(reply);
					}
				}
			} catch (Exception e) {
				// connection lost
			}
			close();
		}

		synchronized void send(String... fields) {
			try {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < fields.length; i++) {
					sb.append(i == 0 ? "" : "\t").append(fields[i].replace("\\", "\\\\").replace("\t", "\\t").replace("\r", "\\r").replace("\n", "\\n"));
				}
				mOut.write(sb.append('\n').toString());
				mOut.flush();
			} catch (Exception e) {
				close();
			}
		}

		void close() {
			try {
				mSocket.close();
			} catch (Exception ignored) {
			}
			if (mSessions.remove(this)) {
				log("control point " + mSocket.getInetAddress().getHostAddress() + " left");
				arc.sessionClosed(this);
			}
		}
	}

	private static String unescape(String s) {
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

	private static String[] answer(int err, Object... values) {
		String[] a = new String[values.length + 1];
		a[0] = String.valueOf(err);
		for (int i = 0; i < values.length; i++) {
			a[i + 1] = String.valueOf(values[i]);
		}
		return a;
	}

	private static String time(long ms) {
		long s = ms / 1000;
		return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	private static long millis(String time) {
		long s = 0;
		for (String v : time.split(":")) {
			s = s * 60 + (long) Double.parseDouble(v);
		}
		return s * 1000;
	}

	// ---- the renderer ----

	private String[] action(Session from, String action, String[] a) {
		if (action.equals("Command")) {
			return arc.handle(from, a[0]);
		}
		if (!action.startsWith("Get") && !action.equals("Describe")) {
			log(action + " " + String.join(" ", a).replace('\n', ' '));
		}
		if (action.equals("SetAVTransportURI")) {
			return setUri(from, a[0], a[1], a[2]);
		}
		synchronized (this) {
			advance();
			switch (action) {
			case "Describe":
				return answer(0, uuid, name, mManufacturer, mModel, mModelNumber, mSerial, mState);
			case "GetProtocolInfo":
				return answer(0, "", SINKS);
			case "Play":
				if (mUri.isEmpty()) {
					return answer(701);
				}
				mPlayingSince = System.currentTimeMillis();
				mState = "PLAYING";
				return answer(0);
			case "Pause":
				if (!mState.equals("PLAYING")) {
					return answer(701);
				}
				mState = "PAUSED_PLAYBACK";
				return answer(0);
			case "Stop":
				if (arc.presenter != null && !arc.presenter.equals(from.dmc)) {
					return answer(801);
				}
				mState = mUri.isEmpty() ? "NO_MEDIA_PRESENT" : "STOPPED";
				mPositionMs = 0;
				return answer(0);
			case "Seek":
				if (mUri.isEmpty()) {
					return answer(701);
				}
				mPositionMs = mDurationMs > 0 ? Math.min(millis(a[2]), mDurationMs) : millis(a[2]);
				return answer(0);
			case "GetPositionInfo":
				return answer(0, mUri.isEmpty() ? 0 : 1, time(mDurationMs), mMetadata, mUri, time(mPositionMs));
			case "GetTransportInfo":
				return answer(0, mState);
			case "GetMediaInfo":
				return answer(0, mUri, mMetadata);
			case "GetCurrentTransportActions":
				return answer(0, mState.equals("PLAYING") ? "Pause,Stop,Seek" : mState.equals("NO_MEDIA_PRESENT") ? "" : "Play,Stop,Seek");
			case "GetTransportSettings":
				return answer(0);
			case "SetVolume":
				mVolume = Math.max(0, Math.min(100, Integer.parseInt(a[2])));
				return answer(0);
			case "GetVolume":
				return answer(0, mVolume);
			case "SetMute":
				mMute = a[2].equals("1");
				return answer(0);
			case "GetMute":
				return answer(0, mMute ? 1 : 0);
			default:
				return answer(action.equals("Next") || action.equals("Previous") ? 701 : 401);
			}
		}
	}

	/** Fetches the media as a renderer does; it is shown once Play arrives. */
	private String[] setUri(Session from, String screen, String url, String metadata) {
		String mime;
		long size = 0;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(3000);
			c.setReadTimeout(10000);
			if (c.getResponseCode() != 200) {
				log("cannot fetch " + url + ": HTTP " + c.getResponseCode());
				return answer(716);
			}
			mime = String.valueOf(c.getContentType());
			try (InputStream in = c.getInputStream()) {
				byte[] buf = new byte[16384];
				for (int n; (n = in.read(buf)) > 0; ) {
					size += n;
				}
			}
		} catch (Exception e) {
			log("cannot fetch " + url + ": " + e);
			return answer(716);
		}
		if (!mime.startsWith("image/") && !mime.startsWith("video/") && !mime.startsWith("audio/")) {
			log("cannot show " + mime + " from " + url);
			return answer(714);
		}
		String received = url + " " + size + " bytes " + mime;
		mReceived.add(received);
		log("received file " + received + " for screen " + screen);
		Matcher d = Pattern.compile("duration=\"([0-9:.]+)\"").matcher(metadata);
		synchronized (this) {
			if (mPusher != null && from.dmc != null && !mPusher.equals(from.dmc)) {
				notice("ARC_DMC_OCCUPIED;" + uuid + ";" + mPusher, null);
			}
			mPusher = from.dmc;
			mUri = url;
			mMetadata = metadata;
			mDurationMs = d.find() ? millis(d.group(1)) : 0;
			mPositionMs = 0;
			mState = "STOPPED";
		}
		return answer(0);
	}
}
