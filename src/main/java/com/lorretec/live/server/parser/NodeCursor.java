/*
 * Walks the parsers of the factory's sync strategy one at a time, remembering the last one taken.
 */
package com.lorretec.live.server.parser;

import java.util.Iterator;

public class NodeCursor {

    Iterator iterator ;
    Parser current ;

    public NodeCursor(ServerFactory factory) {
        iterator = factory.createSyncStrategy().iterator() ;
    }

    /**
     * Pulls a parser only when none is held; after next() it returns that parser again rather than
     * looking ahead.
     */
    public Parser peek(){
        if ( current == null && iterator != null && iterator.hasNext() )
            current = (Parser) iterator.next() ;
        return current ;
    }

    public Parser next() {
        Parser next = null ;
        if ( iterator != null && iterator.hasNext() ) {
            next = (Parser) iterator.next();
            current = next ;
        }
        return next ;
    }

    public boolean hasNext(){
        return ( iterator != null && iterator.hasNext() ) ;
    }
}
