/*
 * Column set for category rows, combining the provider and source column interfaces without adding
 * members.
 */
package com.lorretec.live.provider;

public interface CategoryColumns extends ProviderColumns,SourceColumns {

}
