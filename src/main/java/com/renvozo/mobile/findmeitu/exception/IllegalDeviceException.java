/*
 * Checked exception carrying only the message passed to its constructor.
 */
package com.renvozo.mobile.findmeitu.exception;

public class IllegalDeviceException extends Exception {

    public IllegalDeviceException(String msg) {
        super(msg);
    }

}
