package com.cydalin.ui.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cloudstub.CloudStubRule;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.ui.doorlock.LockFixture;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

/** "Check for updates" on the about screen against the versions the back office published. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class AboutActivityTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @After
    public void tearDown() {
        LockFixture.tearDown();
    }

    @Test
    public void checkingForUpdatesSaysTheAppIsTheNewestOrOffersTheNewerVersion() throws Exception {
        LockFixture.signedIn();
        CloudSession.signUp(cloud, "13800000145", "pw");
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        String newest = ResourceUtils.getString(R.string.upgrade_result_is_new);

        about.get().findViewById(R.id.rl_about_upgrade).performClick();
        assertTrue(CloudSession.idleUntil(() -> newest.equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(about.get()).getNextStartedActivity());

        cloud.seed("{\"versions\":[{\"label\":\"" + App.getInstance().getConfig().getUpgradeType()
                + "\",\"version\":\"99.1.0\",\"path\":\"/app/99.1.0.apk\"}]}");
        about.get().findViewById(R.id.rl_about_upgrade).performClick();
        assertTrue(CloudSession.idleUntil(() -> shadowOf(about.get()).peekNextStartedActivity() != null));
        Intent offer = shadowOf(about.get()).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), offer.getComponent().getClassName());
        ActivityController<UpgradeActivity> upgrade = Robolectric.buildActivity(UpgradeActivity.class, offer).setup();
        assertEquals("99.1.0", ((TextView) upgrade.get().findViewById(R.id.show_upgrade_version)).getText().toString());

        upgrade.pause().stop().destroy();
        about.pause().stop().destroy();
    }
}
