package com.cydalin.ui.message.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cydalin.common.log.Logger2;
import com.cydalin.spotmau.main.App;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.service.flavor.FlavorConfig;

@RunWith(RobolectricTestRunner.class)
public class PushBrandManagerTest {

    @Test
    public void initInTheMainProcessOfANonHuaweiPhoneRegistersWithMiPush() {
        Application application = RuntimeEnvironment.getApplication();
        Logger2.init(application);
        App.getInstance().initialize(application, 1, new FlavorConfig());

        PushBrandManager.getInstance().init(application);

        List<Intent> sent = shadowOf(application).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, sent.get(0).getAction());
        assertTrue(sent.get(0).hasExtra(PushMessageReceiver.EXTRA_MESSAGE));
    }
}
