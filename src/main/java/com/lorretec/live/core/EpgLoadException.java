/*
 * Checked exception constructed either empty or around a wrapped cause; it has no message-only
 * constructor.
 */
package com.lorretec.live.core;

public class EpgLoadException extends Exception {
    public EpgLoadException() {
    }

    public EpgLoadException(Throwable cause) {
        super(cause);
    }
}
