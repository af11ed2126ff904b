/*
 * Registers a push token through DeviceTokenRepositoryImpl against the CloudStubRule server, once
 * with a signed-up user and once with none. Each Reply is awaited before its code and data are
 * read: 200 and true with a session, 401 and false without one.
 */
package com.cydalin.business.message.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydalin.business.message.request.DeviceTokenRequest;
import com.cydalin.spotmau.user.CloudSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

/**
 * The push token through DeviceTokenRepositoryImpl against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class DeviceTokenRepositoryCloudTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @Test
    public void signedInUserRegistersPushToken() throws Exception {
        CloudSession.signUp(cloud, "13800000031", "pw");
        Reply<Boolean> reply = new Reply<>();
        DeviceTokenRepositoryImpl.getInstance().registerToken(request(), reply);
        assertEquals(200, reply.await().code);
        assertTrue(reply.data);
    }

    @Test
    public void tokenWithoutSessionIsRefused() throws Exception {
        // No user is signed up here, so the request carries no session.
        Reply<Boolean> reply = new Reply<>();
        DeviceTokenRepositoryImpl.getInstance().registerToken(request(), reply);
        assertEquals(401, reply.await().code);
        assertFalse(reply.data);
    }

    private static DeviceTokenRequest request() {
        // The token fields are fixed; the only difference between the two cases is whether a user
        // is signed up.
        return new DeviceTokenRequest("token-1", "mipush", "phone", "dev", "1.0");
    }
}
