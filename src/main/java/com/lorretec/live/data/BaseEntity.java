/*
 * Base data object with a read-only long id that subclasses assign.
 */
package com.lorretec.live.data;

public class BaseEntity {
    protected long id;

    public long getId() {
        return id;
    }
}
