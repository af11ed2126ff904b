/*
 * Tests how IpcSettingPresenter answers a tap on the record row when the camera is offline, or
 * online with no memory card. Each test builds the presenter over a FixedState whose answers are
 * fixed, and over a RecordingView that logs every page call as a short tag in call order. The test
 * calls onRecordClick, detaches, and then asserts on that log. No camera object exists in either
 * case, so the log is the only output.
 */
package com.cydalin.ui.ipc.setting.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.coredev.hal.DeviceBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IpcSettingPresenterTest {

    @Before
    public void initLog() {
        // Points SpLogger at the Robolectric application before each test, ahead of any presenter
        // code.
        SpLogger.init(RuntimeEnvironment.getApplication());
    }

    /** A camera state with fixed answers; no camera object behind it. */
    private static class FixedState extends IpcSettingState {
        boolean online;
        boolean noStorage;

        FixedState(boolean online, boolean noStorage) {
            // Passes null as the state's camera, so the answers the presenter reads come from the
            // overrides below.
            super(null);
            this.online = online;
            this.noStorage = noStorage;
        }

        @Override public boolean isOnline() { return online; }
        /**
         * Fixed permission, open and synced answers leave online and noStorage as the only values
         * that differ between the two tests.
         */
        @Override public boolean hasPermission() { return true; }
        @Override public boolean isClosed() { return false; }
        @Override public boolean hasNoStorage() { return noStorage; }
        @Override public int getRecordValue() { return 0; }
        @Override public boolean isRecordSynced() { return true; }
    }

    /** Records what the presenter asks the page to show. */
    private static class RecordingView implements SetView {
        /**
         * Tags are kept in call order, so index 0 is the first thing the presenter asked the page
         * to do.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Starts true, so assertFalse only passes once setRecordState has been called with its
         * third argument false.
         */
        boolean recordEnabled = true;

        @Override public void setSwitchEnabled(boolean b) { calls.add("switchEnabled"); }
        @Override public void openDeviceSelector(DeviceBase device, boolean multi) { calls.add("selector"); }
        @Override public void setSwitchState(boolean on, boolean enabled, boolean alpha, boolean syn) { calls.add("switch"); }
        @Override public void setRecordState(int state, boolean enabled, boolean alpha, boolean syn) {
            calls.add("record");
            // Keeps the third argument, alpha, which is the one the offline test checks.
            recordEnabled = alpha;
        }
        @Override public void openLinkedDevice(DeviceBase device) { calls.add("night"); }
        @Override public void openDetectZone(DeviceBase ipc) { calls.add("light"); }
        @Override public void showZoneResult(boolean success) { calls.add("result"); }
        @Override public void setLightState(int s, boolean e, boolean a, boolean syn) { calls.add("lightState"); }
        @Override public void showClosed() { calls.add("closed"); }
        @Override public void setSensitivity(int s, int f, int p, int sec, boolean e, boolean a, boolean syn) { calls.add("sens"); }
        @Override public void showOffline() { calls.add("offline"); }
        @Override public void setNightViewState(int s, boolean e, boolean a, boolean syn) { calls.add("nightState"); }
        @Override public void showNoPermission() { calls.add("noPermission"); }
        @Override public void setRecordAvailable(boolean available) { calls.add("recordProgress"); }
        @Override public void showMemoryCardError() { calls.add("noCard"); }
        @Override public void showLoading(String message) { calls.add("loading"); }
        @Override public void showMessage(String message) { calls.add("message"); }
        @Override public void dismissDialog() { calls.add("dismiss"); }
        @Override public Context getContext() { return RuntimeEnvironment.getApplication(); }
    }

    @Test
    public void recordTapWhileOfflineShowsOfflineAndRedrawsTheRowDisabled() {
        RecordingView view = new RecordingView();
        // Offline, with a memory card present, so only the offline case applies.
        IpcSettingPresenter presenter = new IpcSettingPresenter(view, new FixedState(false, false));
        presenter.onRecordClick();
        // Detached as its page would be, so it does not hear later device events.
        presenter.detachView();

        // The offline notice has to come before any row redraw, and the record row has to be
        // redrawn with alpha false.
        assertEquals("offline", view.calls.get(0));
        assertTrue(view.calls.contains("record"));
        assertFalse(view.recordEnabled);
    }

    @Test
    public void turningRecordingOnWithoutMemoryCardSendsNothing() {
        RecordingView view = new RecordingView();
        // No camera stands behind the state, so a request sent here would fail the test.
        IpcSettingPresenter presenter = new IpcSettingPresenter(view, new FixedState(true, true));
        presenter.onRecordClick();
        // Detached as its page would be, so it does not hear later device events.
        presenter.detachView();

        // The card error comes first, and setRecordAvailable (tagged recordProgress) is never
        // called, so no recording is started.
        assertEquals("noCard", view.calls.get(0));
        assertFalse(view.calls.contains("recordProgress"));
    }
}
