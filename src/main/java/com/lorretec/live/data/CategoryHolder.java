package com.lorretec.live.data;

import android.util.SparseArray;

/**
 * Category that hold the information into the object.
 *
 */
public class CategoryHolder {
    /**
     * Categories keyed by id, and their ids in query order.
     */
    public SparseArray categories = new SparseArray();
    public int[] categoryIds;
}
