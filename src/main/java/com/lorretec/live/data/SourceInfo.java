/*
 * Source name plus from_src bit flags. hasFlags is true when every bit of fromSrc is also set in
 * the argument: 5 against 7 gives 5&7=5, true, while 5 against 4 gives false.
 */
package com.lorretec.live.data;

public class SourceInfo {

    private String name;
    private int fromSrc;

    public int getFromSrc() {
        return fromSrc;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean hasFlags(int from) {
        return fromSrc == (fromSrc & from);
    }

    public String getName() {
        return name;
    }

    public void setFromSrc(int from_src) {
        this.fromSrc = from_src;
    }

}
