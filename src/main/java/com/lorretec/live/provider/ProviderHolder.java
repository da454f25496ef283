/*
 * Holds one provider instance, built when this class is first initialized.
 */
package com.lorretec.live.provider;

class ProviderHolder {

	static ChannelContentProvider instance = new ChannelContentProvider();

}
