/*
 * Robolectric tests of the door lock settings grid. Each test signs in with a lock through
 * LockFixture and opens the grid the way the app does, passing the lock id under both "deviceId"
 * and "device_id". The tests then work the real views. One test taps the info cell, follows the
 * started intent into the info page, and checks the lock id shown there. The other checks that the
 * footer's delete button is fully on screen, at least 48 dp tall, and opens a removal confirmation
 * dialog.
 */
package com.cydalin.ui.doorlock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.Rows;
import com.cydalin.ui.TestPhoneApplication;
import com.cydalin.ui.doorlock.LockFixture;
import com.cydalin.ui.doorlock.bean.DoorlockSettingType;
import com.cydalin.ui.doorlock.setting.DoorlockInfoActivity;
import com.cydalin.ui.view.SettingItemView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestPhoneApplication.class)
public class DoorlockSettingGridActivityTest {

    @After
    public void tearDown() {
        // Undoes what LockFixture set up, so the next test's signedInWithLock starts from its own
        // fixture.
        LockFixture.tearDown();
    }

    @Test
    public void lockInfoCellOpensTheInfoPageOfTheLock() {
        LockFixture.signedInWithLock("{\"voice\":1,\"freeze\":0}");
        // As AppNavigator.openDoorlockSettings opens the grid.
        Intent settings = new Intent(RuntimeEnvironment.getApplication(), DoorlockSettingGridActivity.class)
                .putExtra("deviceId", LockFixture.LOCK_ID).putExtra("device_id", LockFixture.LOCK_ID);
        DoorlockSettingGridActivity grid = Robolectric.buildActivity(DoorlockSettingGridActivity.class, settings)
                .setup().get();
        // The id is spelled as the layout declares it.
        RecyclerView cells = grid.findViewById(R.id.setting_itemt_list);
        // A RecyclerView makes no view holders until it is measured and laid out. So the test
        // scrolls to the cell first, then measures and lays out at an exact 1080 by 1920 pixels.
        // Without this, findViewHolderForAdapterPosition(4) would return null.
        cells.scrollToPosition(4);
        cells.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        cells.layout(0, 0, 1080, 1920);
        // Adapter position 4, the fifth cell, is the lock info cell that the test name refers to.
        cells.findViewHolderForAdapterPosition(4).itemView.performClick();

        Intent info = shadowOf(grid).getNextStartedActivity();
        assertEquals(DoorlockInfoActivity.class.getName(), info.getComponent().getClassName());
        // The info page picks its section from the ordinal of from_info. The default of -1 makes a
        // missing extra fail the check instead of matching by accident.
        assertEquals(DoorlockSettingType.from_info.ordinal(), info.getIntExtra("type", -1));

        // The info page lists the lock's own settings.
        DoorlockInfoActivity page = Robolectric.buildActivity(DoorlockInfoActivity.class, info).setup().get();
        // Runs the page's pending main-looper work, so its items are filled before they are read.
        LockFixture.idle();
        SettingItemView idItem = page.findViewById(R.id.siv_setting_device_id);
        assertEquals(LockFixture.LOCK_ID, idItem.getContentTextView().getText().toString());
    }

    @Test
    public void deleteDeviceShowsUnderTheTilesAndAsksToRemoveTheLock() {
        LockFixture.signedInWithLock("{\"voice\":1,\"freeze\":0}");
        DoorlockSettingGridActivity grid = Robolectric.buildActivity(DoorlockSettingGridActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DoorlockSettingGridActivity.class)
                        .putExtra("deviceId", LockFixture.LOCK_ID).putExtra("device_id", LockFixture.LOCK_ID)).setup().get();
        LockFixture.idle();

        // The footer's Delete device is on the screen, whole and finger-sized.
        View delete = grid.findViewById(R.id.mdb_btn_dev_del);
        Rect shown = new Rect();
        assertTrue(delete.getGlobalVisibleRect(shown));
        // Equal heights mean no part of the button is clipped by the tile list above it.
        assertEquals(delete.getHeight(), shown.height());
        // 48 dp is converted to pixels with the display density. For example, a density of 2.0
        // requires at least 96 px.
        assertTrue(shown.height() >= 48 * delete.getResources().getDisplayMetrics().density);
        delete.performClick();
        View ask = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Searches the dialog's view tree for the delete hint text. A non-null result means the
        // dialog shows it.
        assertNotNull(Rows.find(ask, grid.getString(R.string.normal_setting_del_dev_hint)));
    }
}
