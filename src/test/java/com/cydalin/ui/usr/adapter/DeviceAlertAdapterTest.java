/*
 * Checks DeviceAlertAdapter on a mixed list: a String becomes a section title row and a
 * PlaceholderDevice becomes a device row showing its name and a follow icon. setUp initialises
 * SpLogger and App with the Robolectric application before any adapter is built. Each row comes
 * from getView with no view to reuse, under a FrameLayout parent. Rows are inspected directly,
 * without an activity.
 */
package com.cydalin.ui.usr.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.coap.payload.PlaceholderDevice;
import com.cydalin.spotmau.main.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.service.flavor.FlavorConfig;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceAlertAdapterTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        SpLogger.init(app);
        App.getInstance().initialize(app, 1, new FlavorConfig());
    }

    @Test
    public void listsSectionTitleThenDeviceFollowedUnlessShielded() {
        Application app = RuntimeEnvironment.getApplication();
        PlaceholderDevice outlet = new PlaceholderDevice("outlet-3", 1001);
        outlet.name = "Hall outlet";
        List<Object> items = new ArrayList<>();
        items.add("Controls");
        items.add(outlet);
        DeviceAlertAdapter adapter = new DeviceAlertAdapter(app, null);
        // With this second argument of 1 and nothing else set on the device, its row is expected
        // to show the followed icon.
        adapter.setData(items, 1);
        FrameLayout parent = new FrameLayout(app);

        // Position 0 holds the String and position 1 the device, so the casts check that each item
        // gets its own row type.
        MsgAlertCustomTagItem tag = (MsgAlertCustomTagItem) adapter.getView(0, null, parent);
        MsgAlertCustomListItem row = (MsgAlertCustomListItem) adapter.getView(1, null, parent);

        assertEquals(2, adapter.getCount());
        assertEquals("Controls", ((TextView) tag.findViewById(R.id.room_tag)).getText().toString());
        assertEquals("Hall outlet", ((TextView) row.findViewById(R.id.listitem_text)).getText().toString());
        ImageView follow = row.findViewById(R.id.listitem_follow);
        // getCreatedFromResId reports which drawable resource the ImageView was set from, so the
        // assertion can compare resource ids.
        assertEquals(R.drawable.ws_doorlock_followed_btn, shadowOf(follow.getDrawable()).getCreatedFromResId());
    }
}
