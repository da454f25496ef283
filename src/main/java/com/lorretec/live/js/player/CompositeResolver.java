package com.lorretec.live.js.player;

/**
 * The three url resolvers in one handler, in the order of the default chain.
 */
class CompositeResolver extends PlayerChain {

	CompositeResolver(StatusListener listener) {
		super(listener);
		addHandler(new AlphaResolver(listener));
		addHandler(new BetaResolver(listener));
		addHandler(new GammaResolver(listener));
	}
}
