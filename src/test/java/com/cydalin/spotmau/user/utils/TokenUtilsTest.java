/*
 * Checks that TokenUtils reports no signed-in user until a user with a positive id is saved in the
 * user database. The setup starts logging, the app with a fresh ServerConfig, and the DAO layer,
 * in that order, before any user lookup.
 */
package com.cydalin.spotmau.user.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.db.DaoManager;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.main.ServerConfig;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.db.UserDbManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TokenUtilsTest {

    @Before
    public void startApp() {
        Application app = RuntimeEnvironment.getApplication();
        SpLogger.init(app);
        App.getInstance().initialize(app, 1, new ServerConfig());
        // The database must be ready before TokenUtils or UserDbManager read or write users.
        DaoManager.getInstance().init(app);
    }

    @Test
    public void onlyAStoredUserWithAPositiveIdIsSignedIn() {
        // Nothing is stored yet, so the current id is -1.
        assertEquals(-1, TokenUtils.getCurrentUserId());
        User user = new User();
        user.user_id = 42;
        user.name = "tester";
        // After saving, the id 42 is read back as the current user.
        UserDbManager.saveUser(user);
        assertEquals(42, TokenUtils.getCurrentUserId());
    }
}
