package com.valmezo.shouyiwang.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The forced logout (http/BaseAsyncHttpResponseHandler) closes every open screen but the shown one. */
@RunWith(RobolectricTestRunner.class)
public class ScreenManagerTest {

    @Test
    public void popAllActivityExceptCurrentFinishesTheOtherOpenScreens() {
        // NetPhoneApplication registers the ScreenManager for every screen of the app.
        ScreenManager sm = ScreenManager.getScreenManager();
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity shown = Robolectric.buildActivity(Activity.class).setup().get();

        assertSame(shown, sm.getShownActivity());
        sm.popAllActivityExceptCurrent(shown);
        assertTrue(first.isFinishing());
        assertFalse(shown.isFinishing());
    }
}
