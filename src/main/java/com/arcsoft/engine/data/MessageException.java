/*
 * Checked exception that carries only a message; its constructor is package-private.
 */
package com.arcsoft.engine.data;

public class MessageException extends Exception {
	private static final long serialVersionUID = 0x2;
	
	MessageException(String mesg) {
		super(mesg);
    }
}
