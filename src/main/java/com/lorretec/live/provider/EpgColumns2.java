/*
 * Column set for epg rows: the name columns, with nothing added.
 */
package com.lorretec.live.provider;

public interface EpgColumns2 extends NameColumns{

}
