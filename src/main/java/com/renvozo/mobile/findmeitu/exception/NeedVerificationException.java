/*
 * A checked exception that carries only a message.
 */
package com.renvozo.mobile.findmeitu.exception;

public class NeedVerificationException extends Exception {

	public NeedVerificationException(String msg) {
		super(msg);
	}

}
