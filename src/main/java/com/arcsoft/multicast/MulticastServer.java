package com.arcsoft.multicast;

import android.net.Uri;

import com.arcsoft.hitachi.LOG;
import com.arcsoft.util.CommonUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host side of the multi-projector session (projection mode 1).
 * <p>
 * Commands, app to projector ({@link #notify}): for each command a TCP connection is opened to
 * &lt;projector ip&gt;:5656 (connect timeout 3 s), the command text is written in UTF-8 followed
 * by one "\n", and the connection is closed; nothing is read from it. Commands go out one at a
 * time in call order, on a background thread. The texts (CommandConst, fields joined by ';'):
 * ADD_MEMBER;&lt;group ip&gt;;&lt;group port&gt;;&lt;controller name&gt;;&lt;controller mac&gt;,
 * REMOVE_MEMBER, PLAY_IMAGE;&lt;url&gt;, PLAY_VIDEO;&lt;url&gt;,
 * PLAY_AUDIO;&lt;url&gt;;&lt;thumbnail url or "null"&gt;, PLAY_PAUSE, PLAY_RESUME, CLEAR.
 * <p>
 * Replies and notices, projector to app: one UDP datagram per message (at most 2048 bytes),
 * UTF-8 text, sent to the group ip and port that ADD_MEMBER names (MulticastManager's
 * 224.111.111.111:10000), from the projector's own address: the datagram's source address is
 * the ip the message is reported under, so it must be the ip the app sends the commands to.
 * Leading and trailing white space (such as a final "\n") is trimmed. Datagrams from
 * addresses that are not members ({@link #addOrRemoveClient}) are dropped. The texts
 * MulticastManager acts on: ADD_MEMBER_RESULT;&lt;0 = joined&gt;,
 * PLAY_IMAGE|PLAY_VIDEO|PLAY_AUDIO;&lt;0 = playing&gt;, PLAY_OCCUPIED, PLAY_FAILED, COMPLETED,
 * CLEAR;&lt;1 = failed, else cleared&gt;.
 * <p>
 * Files: {@link #createUrl} gives http://&lt;local ip&gt;:&lt;port&gt;/&lt;n&gt;/&lt;encoded file
 * name&gt;, the port being picked by the system when the first URL is made. The server answers
 * GET and HEAD, one request per connection (Connection: close), with Content-Type (by extension),
 * Content-Length and Accept-Ranges: bytes; a "Range: bytes=a-b", "bytes=a-" or "bytes=-n" header
 * gives 206 with Content-Range, a range past the end 416, an unknown n 404. A new play round
 * ({@link #resetPlayStatus}) stops serving every file but the newest.
 * <p>
 * Setting: the system property "multicast.interface" names a local address (such as 127.0.0.1)
 * whose interface joins the group, so that a run on one machine stays on it; unset, the group is
 * joined on the system's default interface (Wi-Fi on a phone).
 */
public class MulticastServer {
    private static final String TAG = "MulticastServer";
    public static final String PROPERTY_INTERFACE = "multicast.interface";
    private static final int CONNECT_TIMEOUT = 3000;
    private static final int HTTP_READ_TIMEOUT = 10000;
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private volatile MulticastListener mListener;
    private final Set<String> mClients = Collections.synchronizedSet(new HashSet<String>());
    /** One sending thread at most, so commands keep their order; it ends when idle. */
    private final ExecutorService mSender = new ThreadPoolExecutor(0, 1, 5, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    private MulticastSocket mGroupSocket;
    private ServerSocket mHttpSocket;
    /** Files served, by the number in their URL. */
    private final TreeMap<Integer, File> mFiles = new TreeMap<Integer, File>();
    private int mNextFile = 1;

    public void hostInit(MulticastListener listener) {
        mListener = listener;
    }

    public synchronized void hostUnInit() {
        mListener = null;
        mClients.clear();
        closeQuietly(mHttpSocket);
        mHttpSocket = null;
        synchronized (mFiles) {
            mFiles.clear();
        }
    }

    /**
     * Joins the group and hands every datagram from a member to the listener.
     */
    public synchronized void addMember(String groupIp, int port) {
        removeMember();
        try {
            final MulticastSocket socket = new MulticastSocket(port);
            boolean joined = false;
            try {
                String localIf = System.getProperty(PROPERTY_INTERFACE);
                NetworkInterface nif = localIf == null ? null
                        : NetworkInterface.getByInetAddress(InetAddress.getByName(localIf));
                socket.joinGroup(new InetSocketAddress(InetAddress.getByName(groupIp), port), nif);
                joined = true;
            } finally {
                if (!joined) {
                    socket.close();
                }
            }
            mGroupSocket = socket;
            Thread receiver = new Thread("MulticastReceiver") {
                @Override
                public void run() {
                    receive(socket);
                }
            };
            receiver.setDaemon(true);
            receiver.start();
        } catch (IOException e) {
            LOG.e(TAG, "addMember " + groupIp + ":" + port + " failed: " + e);
        }
    }

    private void receive(MulticastSocket socket) {
        byte[] buffer = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                break;
            }
            String ip = packet.getAddress().getHostAddress();
            String message = new String(packet.getData(), 0, packet.getLength(), Charset.forName("UTF-8")).trim();
            MulticastListener listener = mListener;
            if (listener != null && mClients.contains(ip)) {
                listener.onReceivedMessage(ip, message);
            } else {
                LOG.d(TAG, "dropped from " + ip + ": " + message);
            }
        }
    }

    public synchronized void removeMember() {
        if (mGroupSocket != null) {
            mGroupSocket.close();
            mGroupSocket = null;
        }
    }

    public void addOrRemoveClient(String ip, boolean add) {
        if (add) {
            mClients.add(ip);
        } else {
            mClients.remove(ip);
        }
    }

    /**
     * Sends cmd to ip:port in the background (see the class comment).
     */
    public void notify(final String ip, final int port, final String cmd) {
        mSender.execute(new Runnable() {
            @Override
            public void run() {
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
                    OutputStream out = socket.getOutputStream();
                    out.write((cmd + "\n").getBytes("UTF-8"));
                    out.flush();
                } catch (IOException e) {
                    LOG.e(TAG, "notify " + ip + " " + cmd + " failed: " + e);
                } finally {
                    closeQuietly(socket);
                }
            }
        });
    }

    /**
     * An HTTP URL for the file at path, reachable at localIp; null when the file cannot be read
     * or the server cannot start.
     */
    public synchronized String createUrl(String localIp, String path) {
        File file = new File(path);
        if (localIp == null || !file.canRead()) {
            return null;
        }
        try {
            if (mHttpSocket == null) {
                startHttpServer();
            }
        } catch (IOException e) {
            LOG.e(TAG, "createUrl: server failed: " + e);
            return null;
        }
        int n;
        synchronized (mFiles) {
            n = mNextFile++;
            mFiles.put(n, file);
        }
        return "http://" + localIp + ":" + mHttpSocket.getLocalPort() + "/" + n + "/" + Uri.encode(file.getName());
    }

    /**
     * Starts a new play round: only the newest file stays served.
     */
    public void resetPlayStatus() {
        synchronized (mFiles) {
            while (mFiles.size() > 1) {
                mFiles.pollFirstEntry();
            }
        }
    }

    private void startHttpServer() throws IOException {
        final ServerSocket server = new ServerSocket(0);
        mHttpSocket = server;
        Thread acceptor = new Thread("MulticastHttp") {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket client = server.accept();
                        Thread worker = new Thread("MulticastHttpClient") {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        };
                        worker.setDaemon(true);
                        worker.start();
                    } catch (IOException e) {
                        break;
                    }
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void serve(Socket client) {
        RandomAccessFile in = null;
        try {
            client.setSoTimeout(HTTP_READ_TIMEOUT);
            BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
            String[] request = String.valueOf(reader.readLine()).split(" ");
            String range = null;
            for (String line = reader.readLine(); line != null && line.length() > 0; line = reader.readLine()) {
                if (line.toLowerCase().startsWith("range:")) {
                    range = line.substring(6).trim();
                }
            }
            OutputStream out = client.getOutputStream();
            boolean head = "HEAD".equals(request[0]);
            if (request.length < 2 || !(head || "GET".equals(request[0]))) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
                return;
            }
            File file = null;
            String[] segments = request[1].split("/");
            if (segments.length > 1 && segments[1].matches("\\d{1,9}")) {
                synchronized (mFiles) {
                    file = mFiles.get(Integer.valueOf(segments[1]));
                }
            }
            if (file == null || !file.canRead()) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
                return;
            }
            in = new RandomAccessFile(file, "r");
            long length = in.length();
            long start = 0;
            long end = length - 1;
            String status = "200 OK";
            String extra = "";
            Matcher m = range == null ? null : RANGE.matcher(range);
            if (m != null && m.matches() && (m.group(1).length() > 0 || m.group(2).length() > 0)) {
                if (m.group(1).length() == 0) {
                    start = Math.max(0, length - Long.parseLong(m.group(2)));
                } else {
                    start = Long.parseLong(m.group(1));
                    if (m.group(2).length() > 0) {
                        end = Math.min(end, Long.parseLong(m.group(2)));
                    }
                }
                if (start >= length || start > end) {
                    out.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + length
                            + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
                    return;
                }
                status = "206 Partial Content";
                extra = "Content-Range: bytes " + start + "-" + end + "/" + length + "\r\n";
            }
            String name = file.getName();
            String header = "HTTP/1.1 " + status + "\r\n"
                    + "Content-Type: " + CommonUtils.getMimeType(name.substring(name.lastIndexOf('.') + 1)) + "\r\n"
                    + "Content-Length: " + (end - start + 1) + "\r\n" + extra
                    + "Accept-Ranges: bytes\r\nConnection: close\r\n\r\n";
            out.write(header.getBytes("ISO-8859-1"));
            if (!head) {
                in.seek(start);
                byte[] buffer = new byte[64 * 1024];
                long left = end - start + 1;
                int n;
                while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
                    out.write(buffer, 0, n);
                    left -= n;
                }
            }
            out.flush();
        } catch (IOException e) {
            LOG.d(TAG, "serve: " + e);
        } finally {
            closeQuietly(in);
            closeQuietly(client);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
        }
    }
}
