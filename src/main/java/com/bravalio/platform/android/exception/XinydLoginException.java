package com.bravalio.platform.android.exception;

/**
 * A login that could not be completed for a reason other than the platform's answer.
 */
public class XinydLoginException extends Exception {
    public XinydLoginException(String message) {
        super(message);
    }
}
