/*
 * Checked exception holding a message; NeedCaptchaException extends it with extra data.
 */
package com.renvozo.mobile.findmeitu.exception;

public class CloudServiceException extends Exception {

	public CloudServiceException(String msg) {
		super(msg);
	}

}
