package com.lorretec.live.js.player;

import android.content.Context;

/**
 * Factory whose handlers all get the context it was created with.
 */
class FixedContextSource extends PlayerFactory {
	private final Context context;

	FixedContextSource(Context context) {
		this.context = context;
	}

	@Override
	protected Context getContext() {
		// Returns the same context on every call, for every handler the factory makes.
		return context;
	}
}
