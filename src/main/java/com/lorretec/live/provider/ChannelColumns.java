/*
 * Column set for channel rows, combining the provider and url column interfaces with nothing
 * added.
 */
package com.lorretec.live.provider;

public interface ChannelColumns extends ProviderColumns ,UrlColumns{

}
