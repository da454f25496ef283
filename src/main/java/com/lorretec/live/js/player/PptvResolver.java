package com.lorretec.live.js.player;

/**
 * Resolves pptv.com/ urls with {@link PptvUrlUtils}.
 */
class PptvResolver extends UrlResolver {

	PptvResolver(StatusListener listener) {
		super(listener);
	}

	@Override
	protected String resolve(String url) {
		// The result of PptvUrlUtils goes back unchanged; no checks are added here.
		return PptvUrlUtils.resolvePptvUrl(url);
	}

	@Override
	public boolean canHandle(String url) {
		return PptvUrlUtils.isPptvUrl(url);
	}
}
