/*
 * Runs one round trip through UserUtil's static state. With the in-memory user cleared, hasLogin
 * must answer from storage; after saveUserInfo and a second clear, it must load the saved user
 * back.
 */
package com.valmezo.shouyiwang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valmezo.shouyiwang.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 登录用户经 UserUtil.saveUserInfo 存入本地数据库（UserDAOImpl），再由 initUserInfo / hasLogin 读回；
 * 新安装（未保存过用户）时 hasLogin 为 false
 */
@RunWith(RobolectricTestRunner.class)
public class UserUtilTest {

    @Test
    public void savedUserIsReadBackAndFreshInstallIsLoggedOut() {
        // UserUtil reaches storage through this static context, so it is set before the first
        // call.
        NetPhoneApplication.context = RuntimeEnvironment.getApplication();
        UserUtil.userInfo = null;
        assertFalse(UserUtil.hasLogin());
        assertFalse(UserUtil.hasLogin());

        UserInfo user = new UserInfo();
        user.setPhone("13800000000");
        user.setUserId("7");
        user.setUserToken("token-7");
        user.setIslogin("1");
        UserUtil.userInfo = user;
        UserUtil.saveUserInfo();

        UserUtil.userInfo = null;
        // userInfo is null again, so a true here, and the token below, can only come from the
        // saved record, which hasLogin loads back into userInfo.
        assertTrue(UserUtil.hasLogin());
        assertEquals("token-7", UserUtil.userInfo.getUserToken());
        assertEquals("7", UserUtil.getUid());
    }
}
