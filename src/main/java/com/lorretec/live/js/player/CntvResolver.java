package com.lorretec.live.js.player;

/**
 * Resolves cntv.cn/ urls with {@link CntvUrlUtils}.
 */
class CntvResolver extends UrlResolver {

	CntvResolver(StatusListener listener) {
		super(listener);
	}

	@Override
	protected String resolve(String url) {
		// Returns the result of CntvUrlUtils as it is; no checks are added here.
		return CntvUrlUtils.resolveAvailable(url);
	}

	@Override
	public boolean canHandle(String url) {
		return CntvUrlUtils.isCntvUrl(url);
	}
}
