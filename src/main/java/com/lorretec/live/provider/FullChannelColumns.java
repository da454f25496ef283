/*
 * Channel columns plus the row id column set, with no new members.
 */
package com.lorretec.live.provider;

public interface FullChannelColumns extends ChannelColumns,RowIdColumns {

}
