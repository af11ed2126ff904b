package com.cydalin.ui.device.led;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.widget.SeekBar;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cloudstub.CloudStubRule;
import devicestub.DeviceStubRule;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.ui.Rows;
import com.cydalin.ui.entrance.activity.MainActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.util.List;

/** The LED light's page, opened from its row on the device tab and used by tapping what it shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-ins run in this JVM
public class LedLightActivityTest {

    public final CloudStubRule cloud = new CloudStubRule();
    @Rule
    public final DeviceStubRule devices = new DeviceStubRule(cloud);
    private ActivityController<MainActivity> main;
    private ActivityController<LedLightActivity> screen;

    @After
    public void tearDown() {
        CloudSession.signOut(List.of(screen, main));
        DeviceCenter.getInstance().clearDevices();
        UserDbManager.clearAll();
    }

    /**
     * A new account whose home holds the seeded light "Desk lamp" (status given), signed in; its
     * page as the user opens it: the Devices tab, then the light's row.
     */
    private LedLightActivity openFromTheDeviceTab(String account, String id, String state) throws Exception {
        cloud.seed("{\"devices\":[{\"id\":\"" + id + "\",\"product_id\":7,\"category_id\":560,\"name\":\"Desk lamp\","
                + "\"state\":" + state + "}]}");
        main = CloudSession.atHomeWith(cloud, account, id);
        Rows.tap(main.get().findViewById(R.id.bottom_tab_layout), main.get().getString(R.string.main_tab_devices));
        View tab = main.get().findViewById(R.id.main_content);
        assertTrue(CloudSession.idleUntil(() -> Rows.find(tab, "Desk lamp") != null));
        Rows.tap(tab, "Desk lamp");
        screen = Robolectric.buildActivity(LedLightActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        return screen.get();
    }

    @Test
    public void powerButtonOfAnOffLightTurnsItOn() throws Exception {
        LedLightActivity page = openFromTheDeviceTab("13800000181", "led-3",
                "{\"status\":0,\"mode\":1,\"signal\":3,\"hue_h\":120,\"hue_bris\":50}");
        TextView state = page.findViewById(R.id.text_state);
        String off = page.getString(R.string.led_close);
        assertTrue(CloudSession.idleUntil(() -> off.contentEquals(state.getText())));
        // The page asked the light for its status as it opened: the user taps once it has the answer.
        assertTrue(CloudSession.idleUntilAnswered());

        tap(shown(page, Rows.find(page.getWindow().getDecorView(), page.getString(R.string.led_btn_open))));

        assertTrue(CloudSession.idleUntil(() -> page.getString(R.string.led_open).contentEquals(state.getText())));
        assertTrue(devices.received("led-3").contains("ctrl/turn_on_light {}"));
        // The title bar names the light, and its back mark closes the page.
        assertNotNull(Rows.find(page.findViewById(R.id.tb_basedevice_titlebar), "Desk lamp"));
        tap(shown(page, page.findViewById(R.id.iv_titlebar_left)));
        assertTrue(CloudSession.idleUntil(page::isFinishing));
    }

    @Test
    public void brightnessSliderKeepsTheBrightnessTheLightWasSent() throws Exception {
        LedLightActivity page = openFromTheDeviceTab("13800000202", "led-6",
                "{\"status\":1,\"mode\":1,\"signal\":3,\"hue_h\":120,\"hue_bris\":50}");
        SeekBar slider = page.findViewById(R.id.seekbar_bris);
        assertTrue(CloudSession.idleUntil(() -> slider.isEnabled() && slider.getProgress() == 50));
        assertTrue(CloudSession.idleUntilAnswered());

        // A finger put down on the slider at four fifths of its track and lifted there.
        shown(page, slider);
        float x = slider.getPaddingLeft() + 0.8f * (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight());
        tap(slider, x);
        int sent = slider.getProgress();
        assertTrue(sent > 70 && sent < 90);

        // The light reports the brightness it was sent, and the page opened again shows it.
        assertTrue(CloudSession.idleUntil(() -> String.valueOf(DeviceCenter.getInstance().getDevice("led-6")
                .getRealTimeStatus()).contains("\"hue_bris\":" + sent)));
        assertTrue(devices.received("led-6").contains("ctrl/set_hue_bris {\"bris\":" + sent + ",\"time\":500}"));
        screen.pause().stop().destroy();
        Rows.tap(main.get().findViewById(R.id.main_content), "Desk lamp");
        screen = Robolectric.buildActivity(LedLightActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        SeekBar again = screen.get().findViewById(R.id.seekbar_bris);
        assertTrue(CloudSession.idleUntil(() -> again.getProgress() == sent));
    }

    @Test
    public void eachModeTileTappedSendsItsMode() throws Exception {
        LedLightActivity page = openFromTheDeviceTab("13800000183", "led-5",
                "{\"status\":1,\"mode\":1,\"signal\":3,\"hue_h\":120,\"hue_bris\":50}");
        TextView state = page.findViewById(R.id.text_state);
        assertTrue(CloudSession.idleUntil(() -> page.getString(R.string.led_open).contentEquals(state.getText())));
        assertTrue(CloudSession.idleUntilAnswered());

        // White (2), stream (3), then colour (1), each tile found by its word: each is tapped once the
        // light reports the mode before it (the current mode's tile is the one disabled).
        int[] words = {R.string.led_mode_white, R.string.led_mode_stream, R.string.led_mode_color};
        int[] modes = {2, 3, 1};
        for (int i = 0; i < words.length; i++) {
            View tile = shown(page, Rows.find(page.getWindow().getDecorView(), page.getString(words[i])));
            assertTrue(CloudSession.idleUntil(tile::isEnabled));
            tap(tile);
            String sent = "\"mode\":" + modes[i] + ",";
            assertTrue(CloudSession.idleUntil(() -> devices.received("led-5").stream().anyMatch(c -> c.contains(sent))));
            assertTrue(CloudSession.idleUntil(() -> String.valueOf(
                    DeviceCenter.getInstance().getDevice("led-5").getRealTimeStatus()).contains(sent)));
        }
    }

    /**
     * The view, shown at a finger's size (40dp or more each way) and, once scrolled to as a user
     * scrolls the page, inside the page's window.
     */
    private static View shown(Activity page, View view) {
        assertNotNull(view);
        float min = 40 * view.getResources().getDisplayMetrics().density;
        assertTrue(view.isShown() && view.getWidth() >= min && view.getHeight() >= min);
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = page.getWindow().getDecorView();
        assertTrue(at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= window.getWidth()
                && at[1] + view.getHeight() <= window.getHeight());
        return view;
    }

    /** A finger put down on the middle of the view and lifted there. */
    private static void tap(View view) {
        tap(view, view.getWidth() / 2f);
    }

    private static void tap(View view, float x) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
    }
}
