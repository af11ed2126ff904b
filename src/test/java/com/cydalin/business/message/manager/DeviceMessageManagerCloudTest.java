/*
 * Adds a device to the user's shielded list through DeviceMessageManager, lists it, removes it and
 * lists again, awaiting each step against the CloudStubRule server. The manager is a singleton
 * with a static loaded flag, and the user token is global. Both are reset after each test so a
 * later test does not see this one's list or session.
 */
package com.cydalin.business.message.manager;

import static org.junit.Assert.assertEquals;

import com.cydalin.business.user.utils.TokenUtils;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.bean.User;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.Collections;
import java.util.List;

import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

/**
 * The devices whose messages a user shields, through DeviceMessageManager (the handler-code
 * client) against the cloud stand-in, as MsgAlertCustomSettingActivity loads and changes them.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class DeviceMessageManagerCloudTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @After
    public void forgetList() {
        DeviceMessageManager.loaded = false;
        TokenUtils.setUserToken(null);
    }

    @Test
    public void shieldedDeviceIsListedUntilLetThroughAgain() throws Exception {
        User user = CloudSession.signUp(cloud, "13800000113", "pw");
        DeviceMessageManager messages = DeviceMessageManager.getInstance();

        Reply<String> added = new Reply<>();
        messages.addDevice("dev-9", added);
        assertEquals(200, added.await().code);
        Reply<List<String>> listed = new Reply<>();
        messages.loadDeviceList(listed);
        assertEquals(200, listed.await().code);
        // After one add, the list holds just dev-9.
        assertEquals(Collections.singletonList("dev-9"), listed.data);

        Reply<String> removed = new Reply<>();
        messages.removeDevice("dev-9", removed);
        assertEquals(200, removed.await().code);
        Reply<List<String>> after = new Reply<>();
        messages.loadDeviceList(after);
        assertEquals(200, after.await().code);
        // After the removal and a fresh load, findDevice gives -1 for dev-9 and the loaded list is
        // empty.
        assertEquals(-1, messages.findDevice("dev-9"));
        assertEquals(0, after.data.size());
    }
}
