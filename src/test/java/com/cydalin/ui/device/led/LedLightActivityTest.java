package com.cydalin.ui.device.led;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import com.cydalin.ui.entrance.activity.MainActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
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

    @Test
    public void powerButtonOfAnOffLightTurnsItOn() throws Exception {
        cloud.seed("{\"devices\":[{\"id\":\"led-3\",\"product_id\":7,\"category_id\":560,"
                + "\"state\":{\"status\":0,\"mode\":1,\"signal\":3,\"hue_h\":120,\"hue_bris\":50}}]}");
        main = CloudSession.atHomeWith(cloud, "13800000181", "led-3");
        // As AppNavigator.openLedLight opens it from the device list.
        screen = Robolectric.buildActivity(LedLightActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LedLightActivity.class).putExtra("deviceId", "led-3")).setup();
        TextView state = screen.get().findViewById(R.id.text_state);
        String off = screen.get().getString(R.string.led_close);
        assertTrue(CloudSession.idleUntil(() -> off.contentEquals(state.getText())));
        // The page asked the light for its status as it opened: the user taps once it has the answer.
        assertTrue(CloudSession.idleUntilAnswered());

        screen.get().findViewById(R.id.btn_on_off).performClick();

        assertTrue(CloudSession.idleUntil(() -> screen.get().getString(R.string.led_open).contentEquals(state.getText())));
        assertTrue(devices.received("led-3").contains("ctrl/turn_on_light {}"));
    }

    @Test
    public void brightnessSliderKeepsTheBrightnessTheLightWasSent() throws Exception {
        cloud.seed("{\"devices\":[{\"id\":\"led-6\",\"product_id\":7,\"category_id\":560,"
                + "\"state\":{\"status\":1,\"mode\":1,\"signal\":3,\"hue_h\":120,\"hue_bris\":50}}]}");
        main = CloudSession.atHomeWith(cloud, "13800000202", "led-6");
        screen = Robolectric.buildActivity(LedLightActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LedLightActivity.class).putExtra("deviceId", "led-6")).setup();
        SeekBar slider = screen.get().findViewById(R.id.seekbar_bris);
        assertTrue(CloudSession.idleUntil(() -> slider.isEnabled() && slider.getProgress() == 50));
        assertTrue(CloudSession.idleUntilAnswered());

        slider.setProgress(80);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);

        // The light reports the brightness it was sent, and the page opened again shows it.
        assertTrue(CloudSession.idleUntil(() -> String.valueOf(DeviceCenter.getInstance().getDevice("led-6")
                .getRealTimeStatus()).contains("\"hue_bris\":80")));
        assertTrue(devices.received("led-6").contains("ctrl/set_hue_bris {\"bris\":80,\"time\":500}"));
        screen.pause().stop().destroy();
        screen = Robolectric.buildActivity(LedLightActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LedLightActivity.class).putExtra("deviceId", "led-6")).setup();
        SeekBar again = screen.get().findViewById(R.id.seekbar_bris);
        assertTrue(CloudSession.idleUntil(() -> again.getProgress() == 80));
    }

    @Test
    public void eachModeTileTappedSendsItsMode() throws Exception {
        cloud.seed("{\"devices\":[{\"id\":\"led-5\",\"product_id\":7,\"category_id\":560,"
                + "\"state\":{\"status\":1,\"mode\":1,\"signal\":3,\"hue_h\":120,\"hue_bris\":50}}]}");
        main = CloudSession.atHomeWith(cloud, "13800000183", "led-5");
        screen = Robolectric.buildActivity(LedLightActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LedLightActivity.class).putExtra("deviceId", "led-5")).setup();
        TextView state = screen.get().findViewById(R.id.text_state);
        assertTrue(CloudSession.idleUntil(() -> screen.get().getString(R.string.led_open).contentEquals(state.getText())));
        assertTrue(CloudSession.idleUntilAnswered());

        // White (2), stream (3), then colour (1): each tile is tapped once the light reports the
        // mode before it (the current mode's tile is the one disabled).
        int[] tiles = {R.id.layout_white, R.id.layout_stream, R.id.layout_color};
        int[] modes = {2, 3, 1};
        for (int i = 0; i < tiles.length; i++) {
            View tile = screen.get().findViewById(tiles[i]);
            assertTrue(CloudSession.idleUntil(tile::isEnabled));
            tap(tile);
            String sent = "\"mode\":" + modes[i] + ",";
            assertTrue(CloudSession.idleUntil(() -> devices.received("led-5").stream().anyMatch(c -> c.contains(sent))));
            assertTrue(CloudSession.idleUntil(() -> String.valueOf(
                    DeviceCenter.getInstance().getDevice("led-5").getRealTimeStatus()).contains(sent)));
        }
    }

    /** A finger put down on the middle of the view and lifted there. */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
    }
}
