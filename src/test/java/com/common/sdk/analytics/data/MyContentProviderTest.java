package com.common.sdk.analytics.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyContentProviderTest {
    private static final Uri URI = Uri.parse("content://com.analytics.data.9/analytics_data");

    @Test
    public void insertOfAKnownKeyUpdatesItsRow() {
        Robolectric.setupContentProvider(MyContentProvider.class, "com.analytics.data.9");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("key", "channel");
        values.put("value", "first");
        assertTrue(resolver.insert(URI, values) != null);
        values.put("value", "second");
        resolver.insert(URI, values);

        Cursor cursor = resolver.query(URI, null, "key=?", new String[]{"channel"}, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("second", cursor.getString(cursor.getColumnIndex("value")));
        cursor.close();
    }
}
