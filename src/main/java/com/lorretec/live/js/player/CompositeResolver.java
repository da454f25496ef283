package com.lorretec.live.js.player;

/**
 * The three url resolvers in one handler, in the order of the default chain.
 */
class CompositeResolver extends PlayerChain {

	CompositeResolver(StatusListener listener) {
		super(listener);
		// Keep this order, which matches the order of these three in the default chain.
		addHandler(new CntvResolver(listener));
		addHandler(new PptvResolver(listener));
		addHandler(new GaltedexResolver(listener));
	}
}
