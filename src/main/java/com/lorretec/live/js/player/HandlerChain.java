/*
 * Joins UrlHandler with a raw Iterable so ChainedPlayer can walk its handlers.
 */
package com.lorretec.live.js.player;

public interface HandlerChain extends UrlHandler, Iterable {
}
