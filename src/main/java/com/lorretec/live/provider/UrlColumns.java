/*
 * Url column set, extending NameColumns without declaring members.
 */
package com.lorretec.live.provider;

public interface UrlColumns extends NameColumns {
}
