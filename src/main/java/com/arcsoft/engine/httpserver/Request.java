/*
 * Parses one HTTP request read from a socket, keeping the path, the full target, the Connection
 * keep-alive choice and a byte range. parse must run before the getters. It reads once and fills
 * fields only when that read holds the whole header block.
 */
package com.arcsoft.engine.httpserver;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Map;

public class Request {
	private static final String LOG_TAG = Request.class.getSimpleName();
	
	private final Socket socket;
	private String uri = null;
	private String uriWithParam;
	/**
	 * Starts true, so a request without a Connection header counts as keep-alive.
	 */
	private boolean isLongConnected = true; 
	private Map <String, String> paramMap;
	public long Range1 = 0;
	public long Range2 = 0;
	
	public static final String COMMAND_FILE = "file";
	public static final String COMMAND_PLAY = "play";
	public static final String COMMAND_THUMB = "thmb";
	
    public Request(final Socket socket) {
        this.socket = socket;
    }

    public Socket getSocket() {
        return socket;
    }

    public void parse() {
        final byte[] recBuf = new byte[2048];
        InputStream input = null;
        int recLen = -1;
        try {
        	input = socket.getInputStream();
            // Reads at most 2048 bytes in one call. A header longer than that, or split across
            // reads, takes the "need more" branch and leaves uri null.
            recLen = input.read(recBuf);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        try {
	        if (recLen < recBuf.length) {
	        	recBuf[recLen] = 0;
	        }
	        final byte[] recBytes = new byte[recLen];
	        System.arraycopy(recBuf, 0, recBytes, 0, recLen);
	        final String strHttpReq = new String(recBytes, "UTF8");

	        Log.w(LOG_TAG, "url = " + strHttpReq);
	        
	        if (!strHttpReq.endsWith("\r\n\r\n")) {
		        Log.w(LOG_TAG, "Request: need more");
	        }
	        else {
	        	parseUri(strHttpReq);
	        	Log.w(LOG_TAG, "Request: Receive http request completed ");
	        }
        }catch (Exception e) {
	        Log.w(LOG_TAG, "Request: Parse http request completed " + e.getMessage());
	        e.printStackTrace();
        }
    }

    //method: GET, HEAD
    private void parseUri(String requestString) {
        final String[] content = requestString.split("\r\n");
        final int Count = content.length;
        String[] headerContent;
        
        for (int i = 0; i < Count; ++i) {
        	// Takes the target from a GET or HEAD line and strips the query: "GET /a.mp4?x=1
        	// HTTP/1.1" gives uriWithParam "/a.mp4?x=1" and uri "/a.mp4".
        	if (content[i].startsWith("GET ") || content[i].startsWith("HEAD ")) {
        		headerContent = content[i].split(" ");
        		for (int j=0; j<headerContent.length; j++) {
        		}
                uriWithParam = headerContent[1];
                uri = uriWithParam;
            	final int xPos = uri.indexOf("?");
                if(xPos > -1) {
                	uri = uri.substring(0, xPos);
                }
        	}
        	else if (content[i].startsWith("Connection: ")) {//long connection?
        		headerContent = content[i].split(" ");
        		// Each token overwrites the flag, so the last one decides. "Connection:
        		// keep-alive" yields false for "Connection:" and then true for "keep-alive", while
        		// "Connection: close" ends false. The match ignores case and checks only the first
        		// 10 characters.
        		for (int j = 0; j < headerContent.length; j++) {
        			if (headerContent[j].regionMatches(true, 0, "Keep-Alive", 0, 10)) {
        				isLongConnected = true;
        			}
        			else {
        				isLongConnected = false;
        			}
        		}
        	}
        	else if (content[i].startsWith("Range: ")) {//byte range
        		int pos = content[i].indexOf("=");
        	    // "Range: bytes=100-" splits to ["100"] because split drops trailing empty parts,
        	    // so only Range1 is set. "bytes=100-199" sets Range1 to 100 and Range2 to 199. A
        	    // pair whose end is before its start is ignored, leaving both at 0.
        	    String[] rRange = content[i].substring(pos + 1).split("-");
        		if (rRange.length == 1) {
        			Range1 = Long.parseLong(rRange[0]);
        			Log.w(LOG_TAG, "range: " + Range1 + " - ??");
        		}
        		else if(rRange.length == 2) {
        			final long start = Long.parseLong(rRange[0]);
        			final long end = Long.parseLong(rRange[1]);
        			if (start >= 0 && end >= start) {
        				Range1 = start;
        				Range2 = end;
        				Log.w(LOG_TAG, "range: " + Range1 + " - " + Range2);
        			}
        		}
        	}
        }
    }
    
    public String getUri() {
        return uri;
    }
    
    public String getUriWithParam() {
        return uriWithParam;
    }
    
    public boolean isLongConnected() {
        return isLongConnected;
    }
}
