/*
 * Public interface with no methods, usable only as a type marker.
 */
package com.lorretec.live.core;

public interface EpgCallback {
}
