package com.cydalin.core.xmpp.impl;

import static org.junit.Assert.assertEquals;

import app.service.flavor.FlavorConfig;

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
    }

    @Test
    public void connectionIsConfiguredForTheTalkServerSetting() throws Exception {
        // smack-android (not on the class path yet) would register smack's Base64 encoder.
        Base64.setEncoder(new JdkBase64());
        System.setProperty("flavor.talkServer", "localhost:5299");
        App.getInstance().initialize(RuntimeEnvironment.getApplication(), 1, new FlavorConfig());

        SClient.getInstance(RuntimeEnvironment.getApplication()).initConnection();

        ConnectionConfiguration config = SClient.connection.getConfiguration();
        assertEquals("localhost", field(config, "host"));
        assertEquals(5299, field(config, "port"));
        assertEquals("talk.service.example", config.getXMPPServiceDomain().toString());
    }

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

    private static Object field(ConnectionConfiguration config, String name) throws Exception {
        Field field = ConnectionConfiguration.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(config);
    }
}
