/*
 * Checked exception with just a message; callers must catch or declare it.
 */
package com.renvozo.mobile.findmeitu.exception;

public class AuthenticationFailureException extends Exception {

	public AuthenticationFailureException(String msg) {
		super(msg);
	}

}
