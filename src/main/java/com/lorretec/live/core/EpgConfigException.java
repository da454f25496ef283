/*
 * Checked exception that can carry no detail, a message text, or a wrapped underlying cause.
 */
package com.lorretec.live.core;

public class EpgConfigException extends Exception {
    public EpgConfigException() {
    }

    public EpgConfigException(String message) {
        super(message);
    }

    public EpgConfigException(Throwable cause) {
        super(cause);
    }
}
