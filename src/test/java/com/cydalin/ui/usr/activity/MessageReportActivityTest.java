/*
 * Checks that the report screen's web view loads a URL built from the stored user token, the
 * current home id and the zone_id extra, in that order.
 */
package com.cydalin.ui.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cydalin.business.family.manager.FamilyManager;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.TestPhoneApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestPhoneApplication.class)
public class MessageReportActivityTest {

    @Test
    public void reportPageCarriesTheStoredTokenHomeAndZone() {
        // Stored before launch because the page URL is built during setup.
        TokenUtils.setUserToken("token-42");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageReportActivity.class);
        intent.putExtra("zone_id", 7);

        MessageReportActivity activity = Robolectric.buildActivity(MessageReportActivity.class, intent).setup().get();

        // The home id is read at assertion time; zone 7 comes from the intent extra, and the token
        // from the value stored above.
        assertEquals("https://my.homeservice.example/homeevent/daily/?user_token=token-42&home_id="
                        + FamilyManager.getCurrentHomeId() + "&zone_id=7",
                shadowOf(activity.webView).getLastLoadedUrl());
    }
}
