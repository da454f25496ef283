package com.lorretec.live.js.player;

/**
 * Resolves galtedex urls with {@link GaltedexUrlUtils}.
 */
class GaltedexResolver extends UrlResolver {

	GaltedexResolver(StatusListener listener) {
		super(listener);
	}

	@Override
	protected String resolve(String url) {
		// Whatever GaltedexUrlUtils returns, null included, is passed on unchanged.
		return GaltedexUrlUtils.resolveGaltedexUrl(url);
	}

	@Override
	public boolean canHandle(String url) {
		return GaltedexUrlUtils.isGaltedexUrl(url);
	}
}
