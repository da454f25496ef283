/*
 * Builds players by type code and assembles them into a fresh PlayerChain. createDefaultChain adds
 * one player per playerTypes entry in array order, and that is also the order in which the chain
 * tries handlers. The WebViewPlayer, which needs getContext, comes last.
 */
package com.lorretec.live.js.player;

import android.content.Context;

public abstract class PlayerFactory {
	static int count = 0;

	/**
	 * create with {@link Context}
	 */
	public static PlayerFactory create(Context context) {
		return new FixedContextSource(context);
	}

	protected abstract Context getContext();

	/**
	 * Each entry must match a case in createPlayer; an unmatched code yields null, which
	 * addHandler stores once and the chain skips.
	 */
	static int[] playerTypes = { 1, //
			524288, 1048576,
			4

	};

	public UrlHandler createPlayer(int type, StatusListener listener) {
		UrlHandler p = null;
		switch (type) {
		case 0:
			p = new BasePlayer(listener);
			break;

		case 1:
			p = new CntvResolver(listener);
			break;
		case 524288:
			p = new PptvResolver(listener);
			break;
		case 1048576:
			p = new GaltedexResolver(listener);
			break;
		case 1572865: // 1 | 524288 | 1048576
			p = new CompositeResolver(listener);
			break;
		case 4:
			p = new WebViewPlayer(getContext(), listener);
			break;
		default:
			break;
		}
		return p;
	}

	/**
	 * new chain each
	 */
	public HandlerChain createChain(StatusListener listener) {
		return createDefaultChain(listener);
	}

	/**
	 * new the default player
	 * 
	 * @param listener
	 *            resolve callback
	 */
	public HandlerChain createDefaultChain(StatusListener listener) {

		PlayerChain playerChain = new PlayerChain(listener);
		for (int i = 0; i < playerTypes.length; i++) {
			playerChain.addHandler(createPlayer(playerTypes[i], listener));
		}
		return playerChain;
	}

}
