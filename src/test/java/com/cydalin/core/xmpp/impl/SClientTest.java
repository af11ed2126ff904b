/*
 * Tests SClient's XMPP setup against the talk server named by the flavor.talkServer system
 * property, after App has been initialized with a FlavorConfig. The first test reads host and port
 * out of Smack's ConnectionConfiguration by reflection, because they are held in private fields
 * there. The second test starts a relogin with nothing listening and expects the failure to reach
 * the callback as error code -1. Each test installs a JDK-backed Base64 encoder before touching
 * Smack. tearDown clears the property and the static isLogin flag so neither leaks into later
 * tests.
 */
package com.cydalin.core.xmpp.impl;

import static org.junit.Assert.assertEquals;

import app.service.flavor.FlavorConfig;

import com.cydalin.core.net.volleyframe.OnResultCallback;
import com.cydalin.spotmau.main.App;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.util.stringencoder.Base64;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SClientTest {

    @After
    public void tearDown() {
        System.clearProperty("flavor.talkServer");
        SClient.isLogin = false;
    }

    @Test
    public void connectionIsConfiguredForTheTalkServerSetting() throws Exception {
        // smack-android (not on the class path yet) would register smack's Base64 encoder.
        Base64.setEncoder(new JdkBase64());
        // The value is in host:port form, and the test expects it to be split into host
        // "localhost" and port 5299.
        System.setProperty("flavor.talkServer", "localhost:5299");
        App.getInstance().initialize(RuntimeEnvironment.getApplication(), 1, new FlavorConfig());

        SClient.getInstance(RuntimeEnvironment.getApplication()).initConnection();

        ConnectionConfiguration config = SClient.connection.getConfiguration();
        assertEquals("localhost", field(config, "host"));
        assertEquals(5299, field(config, "port"));
        assertEquals("talk.service.example", config.getXMPPServiceDomain().toString());
    }

    @Test
    public void failedReloginReachesTheCallback() throws Exception {
        Base64.setEncoder(new JdkBase64());
        // Nothing listens on this port, so the connect fails.
        System.setProperty("flavor.talkServer", "localhost:5299");
        App.getInstance().initialize(RuntimeEnvironment.getApplication(), 1, new FlavorConfig());
        // isLogin is set before restartLogin as if a session were already live; tearDown resets
        // it.
        SClient.isLogin = true;
        // A one-element array lets the anonymous callback store the code. Because the assertion
        // follows the call directly, the callback must have run by the time restartLogin returns.
        final int[] error = {0};

        SClient.getInstance(RuntimeEnvironment.getApplication()).restartLogin("u1", "pw", new OnResultCallback<Boolean>() {
            public void onSuccess(Boolean data) {
            }

            public void onError(int errorCode, Exception e) {
                error[0] = errorCode;
            }
        });

        assertEquals(-1, error[0]);
    }

    /**
     * Adapts java.util.Base64 to Smack's Base64.Encoder. The offset/len overloads copy that slice
     * first because the JDK codec works on whole arrays.
     */
    private static class JdkBase64 implements Base64.Encoder {
        public byte[] decode(String string) {
            return java.util.Base64.getDecoder().decode(string);
        }

        public byte[] decode(byte[] input, int offset, int len) {
            return java.util.Base64.getDecoder().decode(java.util.Arrays.copyOfRange(input, offset, offset + len));
        }

        public String encodeToString(byte[] input, int offset, int len) {
            return new String(encode(input, offset, len));
        }

        public byte[] encode(byte[] input, int offset, int len) {
            return java.util.Base64.getEncoder().encode(java.util.Arrays.copyOfRange(input, offset, offset + len));
        }
    }

    /**
     * Reads a private field declared on ConnectionConfiguration itself; getDeclaredField does not
     * look in superclasses, so the name must be declared on that class.
     */
    private static Object field(ConnectionConfiguration config, String name) throws Exception {
        Field field = ConnectionConfiguration.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(config);
    }
}
