package com.sun.tools.tzupdater;

/**
 * A failure of the update that main passes on as it is. In version-only mode run swallows it.
 */
public class TzupdaterException extends RuntimeException {

    public TzupdaterException() {
        super();
    }

    public TzupdaterException(String message) {
        super(message);
    }

    public TzupdaterException(Throwable cause) {
        super(cause);
    }

    public TzupdaterException(String message, Throwable cause) {
        super(message, cause);
    }
}
