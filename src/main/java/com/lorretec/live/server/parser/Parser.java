/*
 * Adds direct-fetch variants that ConditionalParser switches to and ParserGroup runs across its
 * members.
 */
package com.lorretec.live.server.parser;

import com.lorretec.live.core.EpgConfigException;

import java.io.IOException;

import org.json.JSONException;

public interface Parser extends ParseSource {
    String parseCategoryFromNet() throws EpgConfigException, IOException, JSONException;

    String parseChannelFromNet() throws EpgConfigException, IOException, JSONException;
}
