/*
 * Id column set, adding nothing beyond the BaseColumns names that ColumnsRoot inherits.
 */
package com.lorretec.live.provider;

public interface IdColumns extends ColumnsRoot{

}
