/*
 * A checked exception that carries only a message.
 */
package com.renvozo.mobile.findmeitu.exception;

public class InvalidCredentialException extends Exception {

	public InvalidCredentialException(String msg) {
		super(msg);
	}

}
