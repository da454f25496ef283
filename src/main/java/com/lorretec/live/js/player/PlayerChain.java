/*
 * Holds handlers in insertion order and serves them to ChainedPlayer through iterator, so the
 * first handler added is asked first.
 */
package com.lorretec.live.js.player;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * no assigned url handlers
 * 
 */
public class PlayerChain extends ChainedPlayer {

	public PlayerChain(StatusListener listener) {
		super(listener);
	}

	private ArrayList handlers = new ArrayList(4);

	public boolean addHandler(UrlHandler m) {
		// Duplicates, compared by equals, are rejected and return false; one null entry can be
		// added, which ChainedPlayer skips.
		boolean contains = handlers.contains(m);
		return contains ? false : handlers.add(m);
	}

	@Override
	public Iterator iterator() {

		return handlers.iterator();
	}

}
