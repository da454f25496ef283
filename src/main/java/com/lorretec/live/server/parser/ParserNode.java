/*
 * Abstract Parser base with no members, extended by ParserGroup and SettingsBase.
 */
package com.lorretec.live.server.parser;

public abstract class ParserNode implements Parser {
}
