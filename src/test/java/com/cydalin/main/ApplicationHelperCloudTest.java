/*
 * Seeds the CloudStubRule server with an app_config list holding a legal_notice entry and calls
 * fetchCloudConfig. It then polls for up to 15 seconds, idling the main looper, until the config's
 * legal notice URL equals the seeded value. dropCloudConfig nulls the stored entries afterwards,
 * so later tests see the built-in defaults again.
 */
package com.cydalin.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydalin.spotmau.main.App;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import cloudstub.CloudStubRule;

/**
 * The app's cloud config through ApplicationHelper against the cloud stand-in: the maker's
 * entries replace the built-in defaults.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class ApplicationHelperCloudTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @After
    public void dropCloudConfig() {
        App.getInstance().getConfig().cloud.mCloudConfigEntries = null;
    }

    @Test
    public void fetchedCloudConfigOverridesTheBuiltInLegalNotice() throws Exception {
        String notice = "file:///android_asset/legal_notice.html";
        cloud.seed("{\"app_config\":[{\"label\":\"legal_notice\",\"value\":\"" + notice + "\"}]}");

        ApplicationHelper.getInstance().fetchCloudConfig();

        long end = System.currentTimeMillis() + 15000;
        // The loop ends as soon as the URL matches or the deadline passes; the assertion after it
        // then reports the value actually seen.
        while (!notice.equals(App.getInstance().getConfig().getLegalNoticeUrl()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(notice, App.getInstance().getConfig().getLegalNoticeUrl());
    }
}
