/*
 * Checked exception whose sole content is the supplied detail message.
 */
package com.renvozo.mobile.findmeitu.exception;

public class InvalidResponseException extends Exception {

	public InvalidResponseException(String msg) {
		super(msg);
	}

}
