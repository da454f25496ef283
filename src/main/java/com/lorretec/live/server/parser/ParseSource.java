/*
 * Operations for loading categories and channels, reading an accumulated result text, and clearing
 * it.
 */
package com.lorretec.live.server.parser;

import com.lorretec.live.core.EpgConfigException;

import java.io.IOException;

import org.json.JSONException;

public interface ParseSource {
    String parseCategory() throws EpgConfigException, IOException, JSONException;

    String parseChannel() throws EpgConfigException, IOException, JSONException;

    String getResult() ;

    void clear();
}
