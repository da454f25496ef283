/*
 * A Parser that can be iterated over parsers and counted.
 */
package com.lorretec.live.server.parser;

public interface ParserChain extends  Parser ,Iterable {

    int size() ;
}
