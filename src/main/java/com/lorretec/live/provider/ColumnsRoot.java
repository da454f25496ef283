/*
 * Root of these column interfaces, inheriting the _ID and _COUNT names from BaseColumns.
 */
package com.lorretec.live.provider;

import android.provider.BaseColumns;

public interface ColumnsRoot extends BaseColumns {
}
