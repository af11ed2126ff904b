package com.cydalin.core.xmpp.impl;

import static org.junit.Assert.assertEquals;

import app.service.flavor.FlavorConfig;

import com.cydalin.spotmau.main.App;

import org.jivesoftware.smack.ConnectionConfiguration;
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
        System.setProperty("flavor.talkServer", "localhost:5299");
        App.getInstance().initialize(RuntimeEnvironment.getApplication(), 1, new FlavorConfig());

        SClient.getInstance(RuntimeEnvironment.getApplication()).initConnection();

        ConnectionConfiguration config = SClient.connection.getConfiguration();
        assertEquals("localhost", field(config, "host"));
        assertEquals(5299, field(config, "port"));
        assertEquals("talk.service.example", config.getXMPPServiceDomain().toString());
    }

    private static Object field(ConnectionConfiguration config, String name) throws Exception {
        Field field = ConnectionConfiguration.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(config);
    }
}
