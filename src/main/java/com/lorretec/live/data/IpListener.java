/*
 * Empty interface used only as the type of the listener stored in ListenerHolder.
 */
package com.lorretec.live.data;

public interface IpListener {
}
