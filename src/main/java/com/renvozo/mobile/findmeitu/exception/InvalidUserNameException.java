/*
 * A checked exception that carries only a message.
 */
package com.renvozo.mobile.findmeitu.exception;

public class InvalidUserNameException extends Exception {

	public InvalidUserNameException(String msg) {
		super(msg);
	}

}
