package com.sun.tools.tzupdater;

/**
 * A failure of the update that main reports as a message before it exits with 1.
 */
public class TzRuntimeException extends RuntimeException {

    public TzRuntimeException() {
        super();
    }

    public TzRuntimeException(String message) {
        super(message);
    }

    public TzRuntimeException(Throwable cause) {
        super(cause);
    }

    public TzRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
