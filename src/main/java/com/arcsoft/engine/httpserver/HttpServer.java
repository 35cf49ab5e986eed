/*
 * Runs a blocking accept loop on a background thread that parses each incoming connection into a
 * Request and hands it to a callback. StartHttpServer spawns the thread, which binds a server
 * socket, then accepts, parses and dispatches connections one at a time until bShutDown is set.
 * StopHttpServer sets that flag and closes the socket from another thread, which unblocks accept
 * so the loop sees the flag and exits. A callback returning true keeps the socket open for its own
 * use; false makes the server close it.
 */
package com.arcsoft.engine.httpserver;

import android.util.Log;

import com.arcsoft.engine.Setting;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class HttpServer {
	private static final String LOG_TAG = HttpServer.class.getSimpleName();

	public interface IHttpServerCallback {
		boolean processRequest(final Request request);
	}
	private final IHttpServerCallback callback;
	
	private final InetAddress bindAddr;
	
	private ServerSocket serverSocket = null;
	private ServerThread server = null;
	public volatile boolean bShutDown = false;
	
	public HttpServer(final IHttpServerCallback callback, final InetAddress bindAddr) {
		this.callback = callback;
		this.bindAddr = bindAddr;
	}
	
	public void StartHttpServer() {
		server = new ServerThread();
		server.start();
	}
	
	public void StopHttpServer() {
		bShutDown = true;
		
		if(serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}	
			serverSocket = null;
		}	
	}
	
	public void await() {
	    // increment HttpServer port if this port is used by other program
		for (int i = 0; i < 100; i++) {
			
		    try {
		    	// Uses a backlog of 1. Each bind failure bumps the shared Setting.HTTPPORT and
		    	// retries, up to 100 ports, so the port finally used stays readable from Setting.
		    	serverSocket = new ServerSocket(Setting.HTTPPORT, 1, bindAddr);
		    	break;
		    	
		    } catch (IOException e) {
		    	e.printStackTrace();
		    	Setting.HTTPPORT ++;
		    }
		}	

		Log.w(LOG_TAG, "================================START HttpServer================================");
		
	    Socket socket = null;
	    
	    while (!bShutDown) {
	    	try {
	    		socket = serverSocket.accept();

			    final Request request = new Request(socket);
			    request.parse();
			    
			    if (!callback.processRequest(request)) {
			    	socket.close();
			    }
			} 
			catch (Exception e) {
			    e.printStackTrace();
			    Log.w(LOG_TAG, "HttpServer exception: " + e.toString());
			}
	    }

	    final ServerSocket boundSocket = serverSocket;
	    if (boundSocket != null) {
	    	try {
	    		boundSocket.close();
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	}
	    }

	    Log.w(LOG_TAG, "================================STOP HttpServer================================");	    	
	}

	private class ServerThread extends Thread {
		public ServerThread() {
		}
		
	    @Override
	    public void run() {
	    	await();
	    }
	}		
}
