/*
 * Checks how IPCPlayer turns its session's state callbacks into PlayStatus values, and how a
 * real-time status push is read. setUp needs App config with an IMEI and the camera's ipcId set
 * before createSession, then adds the camera as a listener on its own session so dispatchState
 * reaches it. The status change reaches the camera through the main looper, so each test idles
 * Robolectric's main looper before reading getPlayStatus.
 */
package com.cydalin.spotmau.dev.ipc.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.JsonConfig;
import com.cydalin.core.p2p.protocol.ProtocolDefines;
import com.cydalin.spotmau.dev.ipc.PlayStatus;
import com.cydalin.spotmau.main.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.service.flavor.FlavorConfig;

@RunWith(RobolectricTestRunner.class)
public class IPCPlayerTest {

    private IPCPlayer camera;

    @Before
    public void setUp() {
        SpLogger.init(RuntimeEnvironment.getApplication());
        App.getInstance().initialize(RuntimeEnvironment.getApplication(), 1, new FlavorConfig());
        JsonConfig.setApplicationContext(RuntimeEnvironment.getApplication());
        App.getInstance().getConfig().setImei("phone-code-1");
        camera = new IPCPlayer("cam-1", 2501);
        // Set before createSession, so the session is created after the config holds this id.
        camera.config.ipcId = "PPCS-012345-ABCDE";
        camera.createSession();
        camera.session.addListener(camera);
    }

    @Test
    public void sessionStatesBecomePlayStatuses() {
        // Called with the session's inner session object, as a connection event would carry it,
        // and error 0.
        camera.session.dispatchState(camera.session.session, ProtocolDefines.SPIPCState.IPC_STATE_CONNECTING, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayStatus.Connecting, camera.getPlayStatus());

        camera.session.dispatchState(camera.session.session, ProtocolDefines.SPIPCState.IPC_STATE_CONNECTED, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayStatus.Connected, camera.getPlayStatus());
    }

    @Test
    public void lostSessionWithoutPlayModeEndsInUnknownError() {
        camera.session.dispatchState(camera.session.session, ProtocolDefines.SPIPCState.IPC_STATE_CONNECTED, 0);
        // CONNECTED followed by IDLE with error -3, with no play mode set, must end in
        // IdleUnknownErr; the looper is idled only once, after both states.
        camera.session.dispatchState(camera.session.session, ProtocolDefines.SPIPCState.IPC_STATE_IDLE, -3);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(PlayStatus.IdleUnknownErr, camera.getPlayStatus());
    }

    @Test
    public void stoppedRemoteRecordingIsNoLongerShownAsRecording() {
        // The camera reports that it records; the monitor marks it stopped once the stop is answered.
        camera.transformRealTimeStatus("{\"capt_vid_status\":1}");
        // After the push with capt_vid_status 1, isPtzSupported reads true; after
        // setCaptureVideo(false) it reads false.
        assertTrue(camera.isPtzSupported());

        camera.setCaptureVideo(false);

        assertFalse(camera.isPtzSupported());
    }
}
