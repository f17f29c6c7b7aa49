/*
 * A mutable holder for a result string, an error flag and an error code; only the flag and the
 * code have getters, so the result string is seen only through toString.
 */
package com.renvozo.mobile.findmeitu.data;

/**
 * The outcome of a background task: an error until the task sets it otherwise.
 */
public class CommonResult {
    private String mResult;
    /**
     * Starts true, so a result that never gets setError(false) reads as failed.
     */
    private boolean mIsError = true;
    private String mErrorCode;

    public void setResult(String result) {
        mResult = result;
    }

    public void setError(boolean isError) {
        mIsError = isError;
    }

    public boolean isError() {
        return mIsError;
    }

    public void setErrorCode(String errorCode) {
        mErrorCode = errorCode;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    @Override
    public String toString() {
        return "CommonResult{result='" + mResult + "', isError=" + mIsError + ", errorCode='" + mErrorCode + "'}";
    }
}
