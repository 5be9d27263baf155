/*
 * Checks the notice content provider in two ways. One test inserts four notices through the
 * ContentResolver and compares a raw isNews query with NoticesDao's badge count. The other logs in
 * two accounts in turn against the test server and counts rows with OtherAccount: the notices and
 * friends saved under the first account are absent under the second, and they return when the
 * first logs in again.
 */
package com.valmezo.netphone.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.valmezo.netphone.NpTest;
import com.valmezo.netphone.constant.ProviderConstant;
import com.valmezo.netphone.dao.NoticesDao;
import com.valmezo.netphone.ui.activity.OtherAccount;
import com.valmezo.netphone.ui.activity.NubeContacts.GalnefenContactDetailActivityTest;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.activity.GalnefenInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The provider: the main screen's notice badge (unread notices of types 2, 3 and 4), and one database per account. */
@RunWith(RobolectricTestRunner.class)
public class NetPhoneIpProviderSYWTest {

    /**
     * Inserts one notice with a fixed thread and send time; a null URI from insert fails the test.
     */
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
        // Four notices: n1 is type 2 and unread, n2 type 4 unread, n3 type 2 read, n4 type 1
        // unread.
        addNotice(resolver, "n1", "2", 1);
        addNotice(resolver, "n2", "4", 1);
        addNotice(resolver, "n3", "2", 0);
        addNotice(resolver, "n4", "1", 1);

        Cursor cursor = resolver.query(ProviderConstant.NETPHONE_NOTICE_URI, null, "isNews = ?", new String[] { "1" }, null);
        // The raw query counts n1, n2 and n4 as unread, giving 3.
        assertEquals(3, cursor.getCount());
        cursor.close();
        // The badge leaves out n3, which is read, and n4, whose type 1 is not counted, giving 2.
        assertEquals(2, new NoticesDao(RuntimeEnvironment.getApplication()).getNewNoticeCount());
    }

    /** Each account on the phone opens its own database: B sees none of A's notices and friends, A finds them again. */
    @Test
    public void eachAccountOpensItsOwnData() throws Exception {
        NpTest.startServer();
        OtherAccount a = new OtherAccount(), sender = new OtherAccount(), friend = new OtherAccount();
        // The message is sent before A logs in, so it waits on the server and arrives through A's
        // login.
        sender.send(a.nube, "{\"text\":\"你好\"}");
        NpTest.login(a.phone, "pw2222"); // the app downloads the message
        // waitFor keeps the looper turning until the download has stored exactly one notice from
        // the sender.
        NpTest.waitFor(() -> OtherAccount.count("t_notices", "sender = ?", sender.nube) == 1);
        GalnefenContactDetailActivityTest.open(friend.nube).findViewById(R.id.galnefen_add_friend_btn).performClick();
        OtherAccount.waitForFriend(friend.nube);
        GalnefenInfoActivity info = Robolectric.buildActivity(GalnefenInfoActivity.class).setup().get();
        info.findViewById(R.id.exit).performClick(); // A logs off
        // Confirms the logout on the dialog the exit button opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        NpTest.waitFor(info::isFinishing);

        OtherAccount b = new OtherAccount();
        NpTest.login(b.phone, "pw2222");
        // B's counts are read right after the login without waiting, so they must already be 0.
        assertEquals(0, OtherAccount.count("t_notices", "sender = ?", sender.nube));
        assertEquals(0, OtherAccount.count("t_nubefriend", "nubeNumber = ?", friend.nube));

        NpTest.login(a.phone, "pw2222");
        // A's notice is found at once, but the friend is waited for.
        assertEquals(1, OtherAccount.count("t_notices", "sender = ?", sender.nube));
        OtherAccount.waitForFriend(friend.nube);
    }
}
