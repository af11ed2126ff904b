/*
 * Robolectric tests of the lock settings page, DoorlockInfoActivity, run against the cloud and
 * device stubs. The "type" extra, an ordinal of DoorlockSettingType, picks which section the page
 * shows. The first test drives the always-open switch through its confirm dialog to the lock
 * command and then to the switch state. The second checks which rows the alarm section shows.
 * These tests set no DoorlockManager user, so tearDown resets only the fixture.
 */
package com.cydalin.ui.doorlock.setting.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ToggleButton;

import cloudstub.CloudStubRule;
import devicestub.DeviceStubRule;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.ui.TestPhoneApplication;
import com.cydalin.ui.doorlock.LockFixture;
import com.cydalin.ui.doorlock.bean.DoorlockSettingType;
import com.cydalin.ui.doorlock.setting.DoorlockInfoActivity;
import com.cydalin.ui.view.SettingItemView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestPhoneApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-ins run in this JVM
public class DoorlockSettingInfoFragmentTest {

    /**
     * JUnit applies only devices; this cloud stub is handed to it when it is built.
     */
    public final CloudStubRule cloud = new CloudStubRule();
    @Rule
    public final DeviceStubRule devices = new DeviceStubRule(cloud);

    @After
    public void tearDown() {
        LockFixture.tearDown();
    }

    @Test
    public void alwaysOpenSwitchConfirmedTurnsTheModeOnOnTheLock() throws Exception {
        // always_open starts at 0, so the switch is expected to be unchecked before the tap.
        LockFixture.atHomeWithLock(cloud, "13800000200", "{\"mode\":1,\"freeze\":0,\"always_open\":0}");

        // The settings grid's config cell opens the lock's settings page (AppNavigator).
        ActivityController<DoorlockInfoActivity> page = Robolectric.buildActivity(DoorlockInfoActivity.class,
                LockFixture.open(DoorlockInfoActivity.class).putExtra("type", DoorlockSettingType.from_config.ordinal())).setup();
        LockFixture.idle();
        // The switch is the SettingItemView's own ToggleButton, reached through
        // getSwitchToggleButton.
        ToggleButton always = ((SettingItemView) page.get().findViewById(R.id.siv_dlock_setting_info_always)).getSwitchToggleButton();
        always.performClick();
        // The page asks first; the user confirms.
        Dialog ask = ShadowDialog.getLatestDialog();
        // The right-hand button of the latest dialog confirms; the lock command is awaited only
        // after this click.
        ask.findViewById(R.id.dialog_right_button_text).performClick();

        // The exact command for turning always-open on carries only the admin pwd.
        boolean sent = CloudSession.idleUntil(() -> devices.received(LockFixture.LOCK_ID)
                .contains("ctrl/enable_always_open {\"pwd\":\"123456\"}"));
        // Polled separately from the command; both waits must succeed for the test to pass.
        boolean shown = CloudSession.idleUntil(always::isChecked);
        page.pause().stop().destroy();
        assertTrue(sent);
        assertTrue(shown);
    }

    @Test
    public void alarmSettingsShowTheirOwnTitledRowsOnly() throws Exception {
        LockFixture.atHomeWithLock(cloud, "13800000201", "{\"mode\":1,\"freeze\":0}");

        // The settings grid's alarm cell opens the same page for the alarm section.
        ActivityController<DoorlockInfoActivity> page = Robolectric.buildActivity(DoorlockInfoActivity.class,
                LockFixture.open(DoorlockInfoActivity.class).putExtra("type", DoorlockSettingType.from_alarm.ordinal())).setup();
        LockFixture.idle();
        SettingItemView threat = page.get().findViewById(R.id.siv_dlock_setting_info_thread);
        // isShown is true only if the view and every ancestor are visible, so a hidden section
        // also hides its rows.
        boolean threatShown = threat.isShown();
        String title = threat.getTitleTextView().getText().toString();
        // The config section's always-open row must not be visible when the alarm section is
        // chosen.
        boolean configShown = page.get().findViewById(R.id.siv_dlock_setting_info_always).isShown();
        page.pause().stop().destroy();
        assertTrue(threatShown);
        // The threat row's title must come from the threat password string resource.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.doorlock_threatpwd_title), title);
        assertFalse(configShown);
    }
}
