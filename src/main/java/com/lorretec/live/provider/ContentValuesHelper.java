/*
 * Returns the key of whichever entry the ContentValues' value set yields first, or null when it
 * holds no entries.
 */
package com.lorretec.live.provider;

import android.content.ContentValues;

import java.util.Iterator;
import java.util.Map;

public class ContentValuesHelper {
   public static String getFirstKey(ContentValues values) {
      Iterator<Map.Entry<String, Object>> iter = values.valueSet().iterator();
      if (iter.hasNext()) {
         Map.Entry<String, Object> e = iter.next();
         return e.getKey();
      }
      return null;
   }
}
