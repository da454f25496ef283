/*
 * Runs each operation over every parser the subclass iterator yields, skipping nulls.
 * Category-from-net results and getResult texts are concatenated, skipping blank ones, while the
 * other parse methods keep only the last parser's return value. An exception from any parser ends
 * the loop, so later parsers are not run.
 */
package com.lorretec.live.server.parser;

import android.util.Log;

import com.lorretec.live.core.EpgConfigException;

import java.io.IOException;

import org.json.JSONException;

public abstract class ParserGroup extends ParserNode implements ParserChain {

    final static String TAG = ParserGroup.class.getSimpleName() ;

    @Override
    public String parseCategoryFromNet() throws EpgConfigException, IOException, JSONException {

        logChain("parseCategoryFromNet") ;
        StringBuilder stringBuilder = new StringBuilder() ;
        for( Parser parser : (Iterable<Parser>) this ){
            if ( parser == null ) continue ;
            String value = parser.parseCategoryFromNet() ;
            if ( !SettingsBase.isBlank(value)) stringBuilder.append(value) ;
        }
        return stringBuilder.toString() ;
    }

    void logChain(Object text){
        // For CachedGroup, size() counts only parsers cached so far, so the logged size can grow
        // between calls.
        Log.d(TAG , "chain:" + size() + "," + text) ;
    }

    @Override
    public String parseChannelFromNet() throws EpgConfigException, IOException, JSONException{

        logChain("parseChannelFromNet");

        String content = null ;
        // content is overwritten each pass, so the last parser's value is returned even if null
        // after earlier results; null also when no parser runs.
        for( Parser parser : (Iterable<Parser>) this ){
            if ( parser == null ) continue ;
            content = parser.parseChannelFromNet() ;
        }
        return content ;
    }

    @Override
    public  String parseCategory() throws EpgConfigException, IOException, JSONException{
        logChain("parseCategory");
        String content = null ;
        for( Parser parser : (Iterable<Parser>) this ){
            if ( parser == null ) continue ;
            content = parser.parseCategory() ;
        }
        return content ;
    }

    @Override
    public String parseChannel()throws EpgConfigException, IOException, JSONException{
        logChain("parseChannel");
        String content = null ;
        for( Parser parser : (Iterable<Parser>) this ){
            if ( parser == null ) continue ;
            content = parser.parseChannel() ;
        }
        return content ;
    }

    @Override
    public String getResult() {
        StringBuilder stringBuilder = new StringBuilder() ;
        for( Parser parser : (Iterable<Parser>) this ){
            if ( parser == null ) continue ;
            String value = parser.getResult() ;
            if ( !SettingsBase.isBlank(value)) stringBuilder.append(value) ;
        }
        // Gives null rather than an empty string when no parser produced text.
        return stringBuilder.length() > 0 ? stringBuilder.toString() : null ;
    }

    @Override
    public void clear() {
        for( Parser parser : (Iterable<Parser>) this ){
            if ( parser == null ) continue ;
            parser.clear() ;
        }
    }
}
