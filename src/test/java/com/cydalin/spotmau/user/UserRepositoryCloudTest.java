/*
 * Checks registration, sign-in, profile update and sign-out through UserRepository against the
 * cloud stub, each call answering through a Reply whose await yields the code. The first test
 * walks the registration path from captcha to login, including a wrong code and a wrong password.
 * The second signs up through CloudSession, which stores the token and user id so later calls
 * carry them, then renames the user and signs out.
 */
package com.cydalin.spotmau.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydalin.spotmau.user.bean.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

/**
 * Sign-in and account through UserRepository against the cloud stand-in, which the app's host setting
 * points at.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class UserRepositoryCloudTest {

    /**
     * JUnit builds a new test instance per test, so each test gets its own cloud stub and
     * accounts.
     */
    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    private final UserRepository api = new UserRepository();

    @Test
    public void registeredAccountSignsInWithItsPasswordOnly() throws Exception {
        Reply<String> captcha = new Reply<>();
        // The captcha token must come first: its data is passed to both register calls.
        api.getRegisterCaptchaToken("13800000001", "phone", captcha);
        assertEquals(200, captcha.await().code);

        // The verification code the stub issued for this number.
        String code = cloud.code("13800000001");
        Reply<User> wrongCode = new Reply<>();
        // The wrong code is chosen to differ from the issued one in every case: "111111" if the
        // real code is "000000", otherwise "000000".
        api.register("13800000001", "secret1", "phone", code.equals("000000") ? "111111" : "000000",
                captcha.data, "android", wrongCode);
        assertEquals(403, wrongCode.await().code);

        Reply<User> registered = new Reply<>();
        api.register("13800000001", "secret1", "phone", code, captcha.data, "android", registered);
        assertEquals(200, registered.await().code);

        Reply<User> badPassword = new Reply<>();
        api.login("13800000001", "secret2", null, badPassword);
        // A wrong password gives 505 and no user.
        assertEquals(505, badPassword.await().code);
        assertNull(badPassword.data);

        Reply<User> login = new Reply<>();
        api.login("13800000001", "secret1", null, login);
        assertEquals(200, login.await().code);
        // Login must return the user id that registration created.
        assertEquals(registered.data.user_id, login.data.user_id);
        assertTrue(login.data.user_token.length() > 0);
    }

    @Test
    public void signedInUserRenamesHimselfAndSignsOut() throws Exception {
        CloudSession.signUp(cloud, "user@example.com", "pw");

        Reply<Boolean> renamed = new Reply<>();
        api.updateProfile("Ann", null, renamed);
        assertEquals(200, renamed.await().code);
        Reply<User> info = new Reply<>();
        api.getUserInfo(info);
        assertEquals(200, info.await().code);
        assertEquals("Ann", info.data.name);
        assertEquals("user@example.com", info.data.email);

        Reply<Boolean> logout = new Reply<>();
        api.logout(logout);
        assertEquals(200, logout.await().code);
        // The token of the session is over: a request that carries it is refused.
        Reply<Boolean> again = new Reply<>();
        // The same token is sent again after logout, so the refusal shows the session has ended.
        api.logout(again);
        assertEquals(401, again.await().code);
    }
}
