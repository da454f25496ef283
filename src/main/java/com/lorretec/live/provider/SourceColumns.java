/*
 * Source column set, extending IdColumns without declaring members.
 */
package com.lorretec.live.provider;

public interface SourceColumns extends IdColumns{

}
