/*
 * Drives CachedGroup iteration: a BitIterator built from AppPrefs.mode yields parser keys, and
 * nextItem resolves each key through the group's shared cache, asking the group's ServerFactory
 * only when nothing is cached for it yet.
 */
package com.lorretec.live.server.parser;

import com.lorretec.live.appliction.AppPrefs;
import com.lorretec.live.data.BitIterator;

import java.util.Iterator;

/**
 * Iterates the bits set in AppPrefs.mode, fetching each parser from the cache or creating it
 * through the factory.
 */
class LazyIterator implements Iterator {

    BitIterator keys ;
    final CachedGroup owner ;

    public LazyIterator(CachedGroup owner) {
        this.owner = owner;
        keys = new BitIterator(AppPrefs.mode);
    }

    public Parser nextItem(){
        Parser result = null ;
        if ( hasNext() ){
            Integer next = keys.nextBit() ;
            Object value = owner.cache.get(next);
            result = (Parser) value;
            // A null from the factory is returned but not cached, so the factory is asked again on
            // the next iteration; ParserGroup loops skip such nulls.
            if ( value == null)
            result = owner.source.createParser(next) ;
            if ( result != null ){
                owner.cache.append(next, result);
            }
        }
        return result ;
    }

    @Override
    public boolean hasNext() {
        return keys.hasNext();
    }

    @Override
    public Object next() {
        return nextItem();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException() ;
    }
}
