package com.arcsoft.util;

/**
 * Thrown by ByteUtils when a buffer is too short for the value asked for.
 */
public class UtilException extends Exception {
	private static final long serialVersionUID = 1L;

	public UtilException(String message) {
		super(message);
	}
}
