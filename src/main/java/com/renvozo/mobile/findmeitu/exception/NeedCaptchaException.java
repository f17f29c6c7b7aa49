/*
 * CloudServiceException with a fixed message that also keeps the captcha URL given to its
 * constructor, exposed read-only through getCaptchaUrl.
 */
package com.renvozo.mobile.findmeitu.exception;

public class NeedCaptchaException extends CloudServiceException {
	private static final long serialVersionUID = 1L;
	private final String mCaptchaUrl;

	public NeedCaptchaException(String captchaUrl) {
		super("Need captcha code or wrong captcha code");
		mCaptchaUrl = captchaUrl;
	}

	public String getCaptchaUrl() {
		return mCaptchaUrl;
	}

}
