/*
 * A ParserGroup whose parsers come from a ServerFactory on demand and are kept in a SparseArray
 * keyed by bit index, which LazyIterator fills during iteration.
 */
package com.lorretec.live.server.parser;

import android.util.SparseArray;

import java.util.Iterator;

public class CachedGroup extends ParserGroup {

    SparseArray cache = new SparseArray(5);
    ServerFactory source ;

    public CachedGroup(ServerFactory factory) {
        source = factory ;
    }

    @Override
    public void clear() {
        // Clears only parsers already cached, without creating missing ones as the inherited loop
        // would.
        SparseArray array = this.cache ;
        Parser parser ;
        for( int i = 0; i < array.size(); i++ ){
            parser = (Parser) array.valueAt(i);
            if ( parser == null ) continue ;
            parser.clear();
        }
    }

    @Override
    public int size() {
        return cache.size() ;
    }

    @Override
    public Iterator iterator() {
        return new LazyIterator(this);
    }

}
