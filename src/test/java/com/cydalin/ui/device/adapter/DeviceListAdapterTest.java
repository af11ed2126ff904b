/*
 * Tests for a list adapter that shows one row per named check stage, fed through updateItem(key,
 * value). The first test checks row order, that a repeated key is kept once and that a null value
 * adds no row, and the text each value becomes. The second checks that a map of online sub-devices
 * is shown as their total count.
 */
package com.cydalin.ui.device.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeviceListAdapterTest {

    @Before
    public void setUp() {
        // Runs before each test, ahead of any row being built.
        ResourceUtils.init(RuntimeEnvironment.getApplication());
    }

    /** Stages show in arrival order; a repeated stage updates its row, a null value adds none. */
    @Test
    public void stagesAreListedOnceAndUpdated() {
        DeviceListAdapter adapter = new DeviceListAdapter(RuntimeEnvironment.getApplication());
        // Calls go dns, progress, dns again, then timeout with null. Two rows are expected: dns
        // keeps its first position with its new value, progress is at 1, and the null timeout adds
        // nothing.
        adapter.updateItem("dns", 0);
        adapter.updateItem("progress", 40);
        adapter.updateItem("dns", 1);
        adapter.updateItem("timeout", null);
        assertEquals(2, adapter.getCount());
        assertEquals("dns", adapter.getItem(0));

        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View dnsRow = adapter.getView(0, null, parent);
        // The dns row, last given 1, is expected to show the pass string, so the earlier 0 must
        // have been replaced.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cbox_syscheck_pass),
                ((TextView) dnsRow.findViewById(R.id.tv_cbox_child_username)).getText().toString());
        View progressRow = adapter.getView(1, null, parent);
        // A progress value of 40 is shown as "40%".
        assertEquals("40%", ((TextView) progressRow.findViewById(R.id.tv_cbox_child_username)).getText().toString());
    }

    /** The sub-device row counts the online devices of every type. */
    @Test
    public void onlineSubDevicesAreCounted() {
        DeviceListAdapter adapter = new DeviceListAdapter(RuntimeEnvironment.getApplication());
        Map<String, List<String>> onlines = new HashMap<String, List<String>>();
        onlines.put("sensor", Arrays.asList("a", "b"));
        onlines.put("outlet", Arrays.asList("c"));
        adapter.updateItem("onlines", onlines);
        View row = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        // Two sensor ids plus one outlet id make 3, the number formatted into the onlines string.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cbox_syscheck_onlines_count, 3),
                ((TextView) row.findViewById(R.id.tv_cbox_child_username)).getText().toString());
    }
}
