/*
 * Checks that AiuiAsrEngine's private loadConfig, reached through reflection, returns a JSON
 * configuration whose login auth_id is the MD5 of the given number and whose TTS play mode is sdk.
 * Logging and then the App singleton are set up before the engine is built.
 */
package com.cydalin.asr.aiui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.Md5Util;
import com.cydalin.spotmau.main.App;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/**
 * The engine's AIUI settings come from the shipped cfg/aiui_phone.cfg asset, with the home's login.
 */
@RunWith(RobolectricTestRunner.class)
public class AiuiConfigTest {

    @Test
    public void configIsReadFromTheAssetWithTheHomeLogin() throws Exception {
        SpLogger.init(RuntimeEnvironment.getApplication());
        App.getInstance().initialize(RuntimeEnvironment.getApplication(), 1, null);
        // loadConfig is private and takes an int, so it is looked up by that exact signature and
        // opened with setAccessible before it is invoked.
        Method loadConfig = AiuiAsrEngine.class.getDeclaredMethod("loadConfig", int.class);
        loadConfig.setAccessible(true);

        String config = (String) loadConfig.invoke(new AiuiAsrEngine(), 42);

        assertFalse(config.isEmpty());
        JSONObject json = new JSONObject(config);
        // The expected auth_id is the MD5 digest of the decimal string "42", not of the number
        // itself.
        assertEquals(Md5Util.getStringMd5("42"), json.getJSONObject("login").getString("auth_id"));
        assertEquals("sdk", json.getJSONObject("tts").getString("play_mode"));
    }
}
