/*
 * Public interface with no methods; ChannelFileCache implements it only as a type marker.
 */
package com.lorretec.live.core;

public interface EpgSource {
}
