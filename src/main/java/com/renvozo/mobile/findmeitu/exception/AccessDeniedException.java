/*
 * Checked exception that carries only a detail message, nothing else.
 */
package com.renvozo.mobile.findmeitu.exception;

public class AccessDeniedException extends Exception {

	public AccessDeniedException(String msg) {
		super(msg);
	}

}
