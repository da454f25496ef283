/*
 * Name column set, declaring nothing beyond the BaseColumns names from ColumnsRoot.
 */
package com.lorretec.live.provider;

public interface NameColumns extends ColumnsRoot {
}
