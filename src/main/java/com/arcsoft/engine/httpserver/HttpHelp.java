/*
 * Supplies HTTP/1.1 status codes, header names and reason phrases, and writes short self-contained
 * responses. getHttpDescription maps a numeric status to its reason phrase. setHttpResponse builds
 * a status line, Content-Length and Content-Type headers and a body made of that same phrase, then
 * writes the whole text to the caller's stream in a single write. The class holds no mutable
 * state; every member is a constant or a static method.
 */
package com.arcsoft.engine.httpserver;

import android.util.Log;

import java.io.OutputStream;

public class HttpHelp {
	/**
	 * Tag for android.util.Log output; getSimpleName yields the bare class name without the
	 * package.
	 */
	private static final String LOG_TAG = HttpHelp.class.getSimpleName();

	/**
	 * Marks no valid status; getHttpDescription has no case for 0, so it gets the default phrase.
	 */
	static public final int HTTPRESPONSECODE_INVALID = 0;
	// 1xx Information
	static public final int HTTPRESPONSECODE_100 = 100;// Continue
	static public final int HTTPRESPONSECODE_101 = 101;// Switching Protocols
	// 2xx Successful
	static public final int HTTPRESPONSECODE_200 = 200;// OK
	static public final int HTTPRESPONSECODE_201 = 201;// Created
	static public final int HTTPRESPONSECODE_202 = 202;// Accepted
	static public final int HTTPRESPONSECODE_203 = 203;// Non-Authoritative
														// Information
	static public final int HTTPRESPONSECODE_204 = 204;// No Content
	static public final int HTTPRESPONSECODE_205 = 205;// Reset Content
	static public final int HTTPRESPONSECODE_206 = 206;// Partial Content
	// 3xx Redirection
	static public final int HTTPRESPONSECODE_300 = 300;// Multiple Choices
	static public final int HTTPRESPONSECODE_301 = 301;// Moved Permanently
	static public final int HTTPRESPONSECODE_302 = 302;// Found
	static public final int HTTPRESPONSECODE_303 = 303;// See Other
	static public final int HTTPRESPONSECODE_304 = 304;// Not Modified
	static public final int HTTPRESPONSECODE_305 = 305;// Use Proxy
	static public final int HTTPRESPONSECODE_306 = 306;// (Unused)
	static public final int HTTPRESPONSECODE_307 = 307;// Temporary Redirect
	// 4xx Client Error
	static public final int HTTPRESPONSECODE_400 = 400;// Bad Request
	static public final int HTTPRESPONSECODE_401 = 401;// Unauthorized
	static public final int HTTPRESPONSECODE_402 = 402;// Payment Required
	static public final int HTTPRESPONSECODE_403 = 403;// Forbidden
	static public final int HTTPRESPONSECODE_404 = 404;// Not Found
	static public final int HTTPRESPONSECODE_405 = 405;// Method Not Allowed
	static public final int HTTPRESPONSECODE_406 = 406;// Not Acceptable
	static public final int HTTPRESPONSECODE_407 = 407;// Proxy Authentication
														// Required
	static public final int HTTPRESPONSECODE_408 = 408;// Request Timeout
	static public final int HTTPRESPONSECODE_409 = 409;// Conflict
	static public final int HTTPRESPONSECODE_410 = 410;// Gone
	static public final int HTTPRESPONSECODE_411 = 411;// Length Required
	static public final int HTTPRESPONSECODE_412 = 412;// Precondition Failed
	static public final int HTTPRESPONSECODE_413 = 413;// Request Entity Too
														// Large
	static public final int HTTPRESPONSECODE_414 = 414;// Request-URI Too Long
	static public final int HTTPRESPONSECODE_415 = 415;// Unsupported Media Type
	static public final int HTTPRESPONSECODE_416 = 416;// Requested Range Not
														// Satisfiable
	static public final int HTTPRESPONSECODE_417 = 417;// Expectation Failed
	// 5xx Server Error
	static public final int HTTPRESPONSECODE_500 = 500;// Internal Server Error
	static public final int HTTPRESPONSECODE_501 = 501;// Not Implemented
	static public final int HTTPRESPONSECODE_502 = 502;// Bad Gateway
	static public final int HTTPRESPONSECODE_503 = 503;// Service Unavailable
	static public final int HTTPRESPONSECODE_504 = 504;// Gateway Timeout
	static public final int HTTPRESPONSECODE_505 = 505;// HTTP Version Not
														// Supported

	static public final String HTTP_ACCEPT = "Accept";
	/**
	 * Header field names as they appear before the colon. setHttpResponse uses HTTP_CONTENT_LENGTH
	 * and HTTP_CONTENT_TYPE; the other names are not referenced in this class.
	 */
	static public final String HTTP_ACCEPT_ENCODING = "Accept-Encoding";
	static public final String HTTP_ACCEPT_RANGES = "Accept-Ranges";
	static public final String HTTP_CONNECTION = "Connection";
	static public final String HTTP_CONTENT_LENGTH = "Content-Length";
	static public final String HTTP_CONTENT_RANGE = "Content-Range";
	static public final String HTTP_CONTENT_TYPE = "Content-Type";
	static public final String HTTP_DATE = "Date";
	static public final String HTTP_ETAG = "ETag";
	static public final String HTTP_TRANSFER_ENCODING = "Transfer-Encoding";
	static public final String HTTP_HOST = "Host";
	static public final String HTTP_IF_MODIFIED_SINCE = "If-Modified-Since";
	static public final String HTTP_IF_NONE_MATCH = "If-None-Match";
	static public final String HTTP_KEEP_ALIVE = "Keep-Alive";
	static public final String HTTP_LAST_MODIFIED = "Last-Modified";
	static public final String HTTP_RANGE = "Range";
	static public final String HTTP_SERVER = "Server";
	static public final String HTTP_USER_AGENT = "User-Agent";
	/**
	 * Line terminator for the status line and each header. Two in a row end the header block,
	 * which is how setHttpResponse separates headers from body.
	 */
	static public final String strCRLF = "\r\n";

	/**
	 * Looks up the reason phrase with a switch over the constants above and never returns null.
	 * Any code without a case falls to the 20-character text "Error response code!". That includes
	 * HTTPRESPONSECODE_INVALID, negative values and gaps such as 208 or 418.
	 */
	public static final String getHttpDescription(int nHttpResponseCode) {

		// Overwritten by every branch, including default, so this empty value is never returned.
		String httpDescription = "";
		switch (nHttpResponseCode) {
		case HTTPRESPONSECODE_100:
			httpDescription = "Continue";
			break;
		case HTTPRESPONSECODE_101:
			httpDescription = "Switching Protocols";
			break;
		case HTTPRESPONSECODE_200:
			httpDescription = "OK";
			break;
		case HTTPRESPONSECODE_201:
			httpDescription = "Created";
			break;
		case HTTPRESPONSECODE_202:
			httpDescription = "Accepted";
			break;
		case HTTPRESPONSECODE_203:
			httpDescription = "Non-Authoritative Information";
			break;
		case HTTPRESPONSECODE_204:
			httpDescription = "No Content";
			break;
		case HTTPRESPONSECODE_205:
			httpDescription = "Reset Content";
			break;
		case HTTPRESPONSECODE_206:
			httpDescription = "Partial Content";
			break;
		case HTTPRESPONSECODE_300:
			httpDescription = "Multiple Choices";
			break;
		case HTTPRESPONSECODE_301:
			httpDescription = "Moved Permanently";
			break;
		case HTTPRESPONSECODE_302:
			httpDescription = "Found";
			break;
		case HTTPRESPONSECODE_303:
			httpDescription = "See Other";
			break;
		case HTTPRESPONSECODE_304:
			httpDescription = "Not Modified";
			break;
		case HTTPRESPONSECODE_305:
			httpDescription = "Use Proxy";
			break;
		case HTTPRESPONSECODE_306:
			httpDescription = "(Unused)";
			break;
		case HTTPRESPONSECODE_307:
			httpDescription = "Temporary Redirect";
			break;
		case HTTPRESPONSECODE_400:
			httpDescription = "Bad Request";
			break;
		case HTTPRESPONSECODE_401:
			httpDescription = "Unauthorized";
			break;
		case HTTPRESPONSECODE_402:
			httpDescription = "Payment Required";
			break;
		case HTTPRESPONSECODE_403:
			httpDescription = "Forbidden";
			break;
		case HTTPRESPONSECODE_404:
			httpDescription = "Not Found";
			break;
		case HTTPRESPONSECODE_405:
			httpDescription = "Method Not Allowed";
			break;
		case HTTPRESPONSECODE_406:
			httpDescription = "Not Acceptable";
			break;
		case HTTPRESPONSECODE_407:
			httpDescription = "Proxy Authentication Required";
			break;
		case HTTPRESPONSECODE_408:
			httpDescription = "Request Timeout";
			break;
		case HTTPRESPONSECODE_409:
			httpDescription = "Conflict";
			break;
		case HTTPRESPONSECODE_410:
			httpDescription = "Gone";
			break;
		case HTTPRESPONSECODE_411:
			httpDescription = "Length Required";
			break;
		case HTTPRESPONSECODE_412:
			httpDescription = "Precondition Failed";
			break;
		case HTTPRESPONSECODE_413:
			httpDescription = "Request Entity Too Large";
			break;
		case HTTPRESPONSECODE_414:
			httpDescription = "Request-URI Too Long";
			break;
		case HTTPRESPONSECODE_415:
			httpDescription = "Unsupported Media Type";
			break;
		case HTTPRESPONSECODE_416:
			httpDescription = "Requested Range Not Satisfiable";
			break;
		case HTTPRESPONSECODE_417:
			httpDescription = "Expectation Failed";
			break;
		case HTTPRESPONSECODE_500:
			httpDescription = "Internal Server Error";
			break;
		case HTTPRESPONSECODE_501:
			httpDescription = "Not Implemented";
			break;
		case HTTPRESPONSECODE_502:
			httpDescription = "Bad Gateway";
			break;
		case HTTPRESPONSECODE_503:
			httpDescription = "Service Unavailable";
			break;
		case HTTPRESPONSECODE_504:
			httpDescription = "Gateway Timeout";
			break;
		case HTTPRESPONSECODE_505:
			httpDescription = "HTTP Version Not Supported";
			break;
		default:
			httpDescription = "Error response code!";
			break;
		}

		return httpDescription;
	}

	/**
	 * Writes a complete response for nHttpResponseCode to output and returns true. It returns
	 * false if building or writing throws. output is neither flushed nor closed here, so the
	 * caller still owns the stream. strContentType is concatenated as given, so null becomes the
	 * text "null". For 404 with "text/plain" the lines are "HTTP/1.1 404 Not Found",
	 * "Content-Length: 9", "Content-Type: text/plain" and an empty line, each ending in CRLF,
	 * followed by the body "Not Found".
	 */
	public static boolean setHttpResponse(final int nHttpResponseCode, final String strContentType, final OutputStream output) {
		boolean bRet = false;
		// Declared outside the try so the catch can log whatever text was built before the
		// failure.
		String httpResponse = "";
		try {
			String httpDescription = getHttpDescription(nHttpResponseCode);
			
			// Status line, e.g. "HTTP/1.1 200 OK" followed by CRLF.
			httpResponse = "HTTP/1.1 " + nHttpResponseCode + " " + httpDescription + strCRLF;
			httpResponse += HttpHelp.HTTP_CONTENT_LENGTH;
			httpResponse += ": ";
			// Body length is the phrase's character count. Every phrase is ASCII, so it matches
			// the bytes written below: 2 for OK and 20 for an unknown code.
			httpResponse += httpDescription.length();
			httpResponse += strCRLF;
			httpResponse += HttpHelp.HTTP_CONTENT_TYPE;
			httpResponse += ": ";
			httpResponse += strContentType;
			httpResponse += strCRLF;
			// Second CRLF in a row ends the header block; everything after it is the body.
			httpResponse += strCRLF;
			httpResponse += httpDescription;
				
			// String.getBytes uses the platform default charset; the text is all ASCII, so common
			// charsets give one byte per character. A null output throws here, the catch handles
			// it, and the method returns false.
			output.write(httpResponse.getBytes());
			// Logs the full response text at warning level on success as well as on failure.
			Log.w(LOG_TAG, "setHttpResponse success! " + httpResponse);
			bRet = true;
		}
		catch (Exception e) {
			Log.w(LOG_TAG, "setHttpResponse failed! " + httpResponse);
			bRet = false;
		}
		// False means the response may not have reached the stream, or only part of it did, since
		// the failure can come during the write.
		return bRet;
	}	
}
