package com.bravalio.platform.android.exception;

/**
 * Thrown when a facade method runs before Xinyd.init. Unchecked: the games call the same methods
 * both inside and outside try blocks.
 */
public class XinydCallMethodBeforeInitException extends RuntimeException {
    public XinydCallMethodBeforeInitException() {
        super("Xinyd.init must be called first");
    }
}
