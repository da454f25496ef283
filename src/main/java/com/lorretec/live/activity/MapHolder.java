/*
 * Serializable holder whose raw Map is read through getMap.
 */
package com.lorretec.live.activity;

import java.io.Serializable;
import java.util.Map;

public class MapHolder implements Serializable {
    private Map map ;
    public Map getMap() { return map;}
}
