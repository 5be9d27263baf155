package com.valmezo.netphone.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.valmezo.netphone.constant.ProviderConstant;
import com.valmezo.netphone.dao.NoticesDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen's notice badge: unread notices of types 2, 3 and 4, read through the provider. */
@RunWith(RobolectricTestRunner.class)
public class NetPhoneIpProviderSYWTest {

    private static void addNotice(ContentResolver resolver, String id, String type, int isNews) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("type", type);
        values.put("isNews", isNews);
        values.put("threadsId", "t1");
        values.put("sendTime", 1L);
        assertNotNull(resolver.insert(ProviderConstant.NETPHONE_NOTICE_URI, values));
    }

    @Test
    public void noticeBadgeCountsUnreadNoticesOfTheCountedTypes() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        addNotice(resolver, "n1", "2", 1);
        addNotice(resolver, "n2", "4", 1);
        addNotice(resolver, "n3", "2", 0);
        addNotice(resolver, "n4", "1", 1);

        Cursor cursor = resolver.query(ProviderConstant.NETPHONE_NOTICE_URI, null, "isNews = ?", new String[] { "1" }, null);
        assertEquals(3, cursor.getCount());
        cursor.close();
        assertEquals(2, new NoticesDao(RuntimeEnvironment.getApplication()).getNewNoticeCount());
    }
}
