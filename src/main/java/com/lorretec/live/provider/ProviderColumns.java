/*
 * Combines the name and id column sets that the category and channel column sets extend.
 */
package com.lorretec.live.provider;

public interface ProviderColumns extends NameColumns,IdColumns{

	 
}
