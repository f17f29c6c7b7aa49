/*
 * A checked exception that SimpleRequest.check throws on a 3xx reply, with the Location header in
 * its message.
 */
package com.renvozo.mobile.findmeitu.exception;

public class RedirectException extends Exception {

	public RedirectException(String msg) {
		super(msg);
	}

}
