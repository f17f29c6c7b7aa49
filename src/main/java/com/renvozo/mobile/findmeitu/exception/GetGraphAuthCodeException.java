/*
 * A checked exception that SimpleRequest.check builds from the "error" and "error_code" fields of
 * a JSON error reply; both strings are kept.
 */
package com.renvozo.mobile.findmeitu.exception;

/**
 * An error reply of the cloud service. The message is the error code, which callers compare.
 */
public class GetGraphAuthCodeException extends Exception {
	private static final long serialVersionUID = 1L;
	private final String mError;
	private final String mErrorCode;

	public GetGraphAuthCodeException(String error, String errorCode) {
		// As a result, getMessage() equals getErrorCode(), which is what the tests compare with
		// the server's error codes.
		super(errorCode);
		mError = error;
		mErrorCode = errorCode;
	}

	public String getError() {
		return mError;
	}

	public String getErrorCode() {
		return mErrorCode;
	}
}
