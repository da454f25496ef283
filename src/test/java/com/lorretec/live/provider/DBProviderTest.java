package com.lorretec.live.provider;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DBProviderTest {

    @Test
    public void createsDatabaseFromAssetsAndAnswersCategoryView() {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://com.otttogether.dbprovider/category_v"),
                new String[] {"name", "category"}, null, null, null);
        Set<String> rows = new HashSet<>();
        while (c.moveToNext()) {
            rows.add(c.getString(0) + "=" + c.getString(1));
        }
        c.close();
        assertEquals(new HashSet<>(Arrays.asList("全部频道=-50000", "收藏频道=-49999", "本地频道=-49998")), rows);
    }
}
