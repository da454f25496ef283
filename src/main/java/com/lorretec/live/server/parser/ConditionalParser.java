/*
 * Wraps another Parser and, when flag is true, sends parseCategory and parseChannel to the inner
 * parser's from-net methods instead of its normal ones. Every other call goes straight to the
 * inner parser, so results and clearing come from it.
 */
package com.lorretec.live.server.parser;

import com.lorretec.live.core.EpgConfigException;

import java.io.IOException;

import org.json.JSONException;

public class ConditionalParser implements Parser {

    /**
     * Set only in the constructor.
     */
    boolean flag ;
    Parser inner ;

    public ConditionalParser(boolean flag, Parser parser) {
        this.flag = flag;
        inner = parser;
    }

    @Override
    public String parseCategoryFromNet() throws EpgConfigException, IOException, JSONException {
        return inner.parseCategoryFromNet();
    }

    @Override
    public String parseChannelFromNet() throws EpgConfigException, IOException, JSONException {
        return inner.parseChannelFromNet();
    }

    @Override
    public String parseCategory() throws EpgConfigException, IOException, JSONException {

        return flag ? parseCategoryFromNet() : inner.parseCategory();
    }

    @Override
    public String parseChannel() throws EpgConfigException, IOException, JSONException {
        return flag ? parseChannelFromNet() : inner.parseChannel();
    }

    @Override
    public String getResult() {
        return inner.getResult();
    }

    @Override
    public void clear() {
        inner.clear();
    }
}
