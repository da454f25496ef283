/*
 * Empty marker interface; it declares no members, so it adds no behavior.
 */
package com.lorretec.live.provider;

public interface ProviderMarker {
}
