/*
 * Row id column set, an IdColumns extension that declares no members.
 */
package com.lorretec.live.provider;

public interface RowIdColumns extends IdColumns {

}
