/*
 * Base for one-shot worker threads that open a TCP connection to a device, let a subclass run its
 * exchange and report the outcome to an optional Handler. run() posts THREAD_START, connects with
 * a 3 s timeout, calls handleSocketCommand on a connected socket, passes its code to
 * notifyResponse, closes the socket and posts THREAD_STOP. Subclasses usually go through
 * sendProjectControl. It reads a greeting from the device: an 8-byte greeting means authentication
 * is on, and the command is then sent behind an MD5 of greeting plus password. Any other greeting
 * gets the bare command. Replies are single reads of at most 10 bytes with a 500 ms timeout, and
 * errors go to the Handler as negative codes.
 */
package com.arcsoft.hitachi.activity.manager.socket;

import android.os.Handler;
import android.os.Message;

import com.arcsoft.hitachi.LOG;
import com.arcsoft.hrme.utilis.MD5Utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public abstract class AbsSocketThread extends Thread {
    private static final String TAG = "AbsSocketThread";

    /* 超时时间 */
    public final static int TIMEOUT_CONNECT = 3 * 1000;
    public final static int TIMEOUT_READ = 500;

    /* 命令标识 */
    public static int ACTION_INPUT_SOURCE = 0x2000;
    public static int ACTION_VOLUME = 0x2001;
    public static int ACTION_BUTTON_TOGGLE = 0x1213;

    /* 执行结果 */
    public final static int ERROR_TIMEOUT = -200;
    public final static int ERROR_SOCKET = -100;
    public final static int ERROR_NOTHING_REPLAY = -1;
    public final static int ERROR_NONE = 0;

    /* 消息类型 */
    public final static int MESSAGE_AUTHENTICATION = 0x2;
    public final static int MESSAGE_AUTHENTICATION_ERROR = 0x3;
    public final static int MESSAGE_SEND_RESPONSE = 0x1;
    public final static int MESSAGE_THREAD_START = 1000;
    public final static int MESSAGE_THREAD_STOP = 1001;
    public static final int MESSAGE_PUSH_VERIFICATION_ALLOW = 0x10;
    public final static int MESSAGE_PUSH_VERIFICATION_NOTALLOW = 0x11;
    public static final int MESSAGE_PUSH_VERIFICATION_ERROR = 0x12;
    public static final int MESSAGE_PUSH_VERIFICATION_NAK = 0x13;

    public final static int MESSAGE_LAN_CHANNEL = 0x20;
    public final static int MESSAGE_NOT_LAN_CHANNEL = 0x21;
    public final static int MESSAGE_SET_LAN_ACK = 0x30;
    public final static int MESSAGE_SET_LAN_ERROR = 0x31;

    /* 消息事件 */
    public final static int EVENT_COMMON_MESSAGE = 0;
    public final static int EVENT_GET_VOLUME = 1;

    protected String dstIp;
    protected int dstPort = CommandTable.PORT_PROJECTOR_CONTROL;
    /**
     * Sent as arg2 of every MESSAGE_SEND_RESPONSE so the receiver can tell which command the
     * result belongs to. It stays 0 unless a subclass sets it.
     */
    protected int actiontype = 0;
    /**
     * Optional. The constructors without a Handler leave it null, and then no result, start or
     * stop is posted anywhere.
     */
    protected Handler handler;

    public AbsSocketThread(String ip) {
        this.dstIp = ip;
    }

    public AbsSocketThread(String ip, int port) {
        this.dstIp = ip;
        this.dstPort = port;
    }

    public AbsSocketThread(String ip, int port, Handler handler) {
        this.dstIp = ip;
        this.dstPort = port;
        this.handler = handler;
    }

    public AbsSocketThread(String ip, Handler handler) {
        this.dstIp = ip;
        this.handler = handler;
    }

    /**
     * 通知界面执行结果<br>
     * response < 0 失败 <br>
     * response = 0 成功<br>
     * response > 0 目标机器上执行出错<br>
     * 
     * @param response
     *            成功或失败标识
     */
    public void notifyResponse(int response) {
        if (response != ERROR_NONE) {
            // An authentication failure gets its own message with no arguments. Every other
            // nonzero code goes out as MESSAGE_SEND_RESPONSE with the code in arg1. For example, a
            // read timeout arrives as what = MESSAGE_SEND_RESPONSE, arg1 = -200, arg2 =
            // actiontype.
            if (response == CommandTable.REPLY_AUTHEN_ERROR) {
                if (handler != null) {
                    handler.sendEmptyMessage(MESSAGE_AUTHENTICATION_ERROR);
                }
            } else {
                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = MESSAGE_SEND_RESPONSE;
                    msg.arg1 = response;
                    msg.arg2 = actiontype;
                    handler.sendMessage(msg);
                }
            }

        }
    }

    /**
     * TCP连接
     * 
     * @param dstIp
     *            IP地址
     * @param dstPort
     *            端口号
     * @return Socket
     */
    public Socket createSocket(String dstIp, int dstPort) {
        Socket socketClient = null;
        try {
            // A connect failure (refused, unreachable or longer than 3 s) is reported here. The
            // socket is still returned, unconnected rather than null, and run() checks
            // isConnected() for that reason.
            socketClient = new Socket();
            InetSocketAddress remoteAddr = new InetSocketAddress(dstIp, dstPort);
            socketClient.connect(remoteAddr, TIMEOUT_CONNECT);
        } catch (Exception e) {
            e.printStackTrace();
            onSocketCreateFailed();
            notifyResponse(ERROR_SOCKET);
        }
        return socketClient;
    }

    /**
     * Socket连接失败时调用
     */
    public void onSocketCreateFailed() {
    }

    /**
     * 返回处理<br>
     * response == null 时返回 31 <br>
     * response[0] 为 ACK/NAK/ERROR/DATA/AUTHEN_ERROR 时返回 response[0] <br>
     * 其它情况返回 -1
     * 
     * @param response
     *            机器返回值
     * @return int值
     */
    public int checkResponseCode(byte[] response) {
        int result = -1;
        // readResponse never returns null, so null comes from a caller. sendProjectControl returns
        // null when authentication is on and no password is given, and that case maps to
        // REPLY_AUTHEN_ERROR here.
        if (response == null) {
            LOG.e(TAG, "checkResponseCode response == null");
            result = CommandTable.REPLY_AUTHEN_ERROR;
        } else if (response.length == 0) {
            LOG.e(TAG, "checkResponseCode response.length == 0");
        } else {
            LOG.e(TAG, "checkResponseCode " + byteArrayToString(response));
            // The switch compares the first byte as a signed value, and the matched byte itself
            // becomes the result. Any unlisted first byte, like an empty array, yields -1.
            switch (response[0]) {
            case CommandTable.REPLY_ACK:
                result = response[0];
                LOG.d(TAG, "checkResponseCode REPLY_ACK: " + byteArrayToString(response));
                break;
            case CommandTable.REPLY_NAK:
                result = response[0];
                LOG.d(TAG, "checkResponseCode REPLY_NAK: " + byteArrayToString(response));
                break;
            case CommandTable.REPLY_ERROR:
                result = response[0];
                LOG.d(TAG, "checkResponseCode REPLY_ERROR: " + byteArrayToString(response));
                break;
            case CommandTable.REPLY_AUTHEN_ERROR:
                result = response[0];
                LOG.d(TAG, "checkResponseCode REPLY_AUTHEN_ERROR: " + byteArrayToString(response));
                break;
            case CommandTable.REPLY_DATA:
                result = response[0];
                LOG.d(TAG, "checkResponseCode REPLY_DATA: " + byteArrayToString(response));
                break;
            default:
            }
        }
        return result;
    }

    /**
     * 转换成16进制字符串
     * 
     * @param array
     *            字节数组
     * @return string
     */
    public static String byteArrayToString(byte[] array) {
        // Each byte is masked to 0..255 and padded to two lowercase hex digits, each followed by a
        // space. For example, {0x06, (byte) 0xA1} gives "06 a1 " and null gives "".
        StringBuilder res = new StringBuilder();
        if (array != null) {
            for (byte b : array) {
                String tmp = Integer.toHexString(b & 0xFF);
                if (tmp.length() == 1) {
                    res.append("0");
                }
                res.append(tmp).append(" ");
            }
        }
        return res.toString();
    }

    /**
     * 向Socket写入命令
     * 
     * @param socketClient
     *            Socket连接
     * @param command
     *            命令
     * @return 写入结果
     */
    public byte[] writeCommand(Socket socketClient, byte[] command) {
        byte[] response;
        try {
            // Write failures are only printed. The read below runs anyway and reports a timeout or
            // socket error itself.
            if (socketClient != null && command != null) {
                OutputStream outputStream = socketClient.getOutputStream();
                if (outputStream != null) {
                    outputStream.write(command);
                    LOG.d(TAG, "writeCommand command length = " + command.length);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With a null socket, readResponse returns its initial 10-byte buffer of zeros unchanged.
        response = readResponse(socketClient, true);
        return response;
    }

    /**
     * 向Socket写入投影仪身份校验码和命令
     * 
     * @param socketClient
     *            Socket连接
     * @param auth
     *            身份校验码
     * @param command
     *            命令
     * @return 写入结果
     */
    private byte[] writeCommand(Socket socketClient, byte[] auth, byte[] command) {
        // Both arrays must be non-null, or building the buffer throws NullPointerException. The
        // auth bytes come first, then the command. For example, auth length 3 and command length 2
        // give 5 bytes: indices 0..2 from auth and 3..4 from command[i - 3].
        byte[] newCommand = new byte[auth.length + command.length];

        for (int i = 0, size = newCommand.length; i < size; i++) {
            if (i < auth.length) {
                newCommand[i] = auth[i];
            } else {
                newCommand[i] = command[i - auth.length];
            }
        }
        LOG.d(TAG, "writeCommand newCommand length = " + newCommand.length);

        try {
            if (socketClient != null && command != null) {
                OutputStream outputStream = socketClient.getOutputStream();
                if (outputStream != null) {
                    outputStream.write(newCommand);
                    outputStream.flush();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] response = readResponse(socketClient, true);
        return response;
    }

    /**
     * 读取Socket返回值
     * 
     * @param socketClient
     *            Socket连接
     * @param notify
     *            是否提示信息
     * @return Socket返回结果
     */
    private byte[] readResponse(Socket socketClient, boolean notify) {
        byte[] buffer = new byte[10];
        byte[] bufferTmp = new byte[10];
        int length = 0;
        if (socketClient != null) {
            try {
                // The 500 ms timeout set here stays on the socket for later reads.
                socketClient.setSoTimeout(TIMEOUT_READ);
                InputStream inputStream = socketClient.getInputStream();
                // A single read of up to 10 bytes. A reply longer than that, or one split across
                // packets, is cut to whatever this call returns.
                length = inputStream.read(bufferTmp);
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                // A timeout leaves length at 0, so a timeout is reported only when notify is true.
                // Other errors are reported whatever notify is.
                if (length == 0 && notify) {
                    notifyResponse(ERROR_TIMEOUT);
                }
            } catch (Exception e) {
                e.printStackTrace();
                notifyResponse(ERROR_SOCKET);
            }
            // 对端关闭连接时 read 返回 -1
            if (length < 0) {
                length = 0;
            }
            // The result is trimmed to the bytes actually read. For example, a read of 8 gives an
            // 8-byte array, and a timeout or end of stream gives an empty one.
            buffer = new byte[length];
            for (int i = 0; i < length; i++) {
                buffer[i] = bufferTmp[i];
            }
        }
        return buffer;
    }

    /**
     * 检查身份校验是否打开
     * 
     * @param response
     *            socket返回值
     * @return 是否打开
     */
    private boolean checkAuthenticationEnabled(byte[] response) {
        boolean enabled = false;
        // Only an exact 8-byte greeting counts as enabled. Null, empty or any other length means
        // the command is sent without authentication.
        if (response == null) {
        } else if (response.length == 8) {
            enabled = true;
        }
        return enabled;
    }

    /**
     * 加密比较
     * 
     * @param auth
     *            身份校验码
     * @param password
     *            密码
     * @return MD5 值
     */
    private byte[] MD5Digest(byte[] auth, byte[] password) {
        byte[] bMD5Digest = null;
        byte[] bTemp;
        try {
            // The greeting bytes come first, then the password. The bytes are turned into a String
            // with the platform default charset before hashing, and the digest string's bytes in
            // that charset are returned. Any exception, such as a null argument, yields null.
            bTemp = new byte[auth.length + password.length];

            for (int i = 0, size = bTemp.length; i < size; i++) {
                if (i < auth.length) {
                    bTemp[i] = auth[i];
                } else {
                    bTemp[i] = password[i - auth.length];
                }
            }
            String sMD5Digest = MD5Utils.md5(new String(bTemp));
            bMD5Digest = sMD5Digest.getBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bMD5Digest;
    }

    /**
     * 投影仪控制
     * 
     * @param socketClient
     *            Socket连接
     * @param dstPwd
     *            身份校验密码
     * @param command
     *            控制命令
     * @return 执行结果
     */
    public byte[] sendProjectControl(Socket socketClient, String dstPwd, byte[] command) {
        byte[] response = null;
        // notify is false here, so a device that sends no greeting within 500 ms is not reported
        // as a timeout; the empty reply then takes the unauthenticated path. A socket error during
        // this read is still reported.
        response = readResponse(socketClient, false);
        boolean enabled = checkAuthenticationEnabled(response);
        if (enabled) { // 身份校验已开启
            if (dstPwd == null) {
                // Nothing is written in this case. A null result passed to checkResponseCode
                // becomes REPLY_AUTHEN_ERROR, which notifyResponse posts as
                // MESSAGE_AUTHENTICATION_ERROR.
                response = null;
            } else {
                byte[] auth = MD5Digest(response, dstPwd.getBytes());
                response = writeCommand(socketClient, auth, command);
            }
        } else { // 未开启身份校验
            response = writeCommand(socketClient, command);
        }
        return response;
    }

    @Override
    public void run() {
        LOG.d("Thread", "***** " + Thread.currentThread().getName() + " <-----");
        // The constructors without a Handler leave it null, so start and stop are then not posted.
        if (handler != null) {
            handler.sendEmptyMessage(MESSAGE_THREAD_START);
        }
        // A failed connect does not reach the null branch: createSocket returns the unconnected
        // socket, and its failure has already been reported there.
        Socket socketClient = createSocket(dstIp, dstPort);
        if (socketClient == null) {
            onSocketCreateFailed();
            notifyResponse(ERROR_SOCKET);
        } else {
            // When the socket is not connected, res stays 0. handleSocketCommand is skipped, and
            // notifyResponse(0) posts nothing more.
            int res = 0;
            if (socketClient.isConnected()) {
                res = handleSocketCommand(socketClient);
            }
            notifyResponse(res);
            try {
                socketClient.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // THREAD_STOP is posted only on this branch, after the socket is closed and the 100 ms
            // pause.
            if (handler != null) {
                handler.sendEmptyMessage(MESSAGE_THREAD_STOP);
            }
            LOG.d("Thread", "***** " + Thread.currentThread().getName() + " ----->");
        }
    }

    /**
     * Receives a connected socket, which run() closes afterwards. The returned code goes to
     * notifyResponse: 0 posts nothing, REPLY_AUTHEN_ERROR posts MESSAGE_AUTHENTICATION_ERROR, and
     * any other value posts MESSAGE_SEND_RESPONSE.
     */
    abstract public int handleSocketCommand(Socket socketClient);

}
