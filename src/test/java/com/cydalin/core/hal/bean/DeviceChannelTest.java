/*
 * Checks how a Device keeps its message channels per AdapterType. A channel added later for a type
 * takes the place of an earlier one, and a type with no channel reports Disconnected. The second
 * test sets connect states through the Device and checks that a RemoteChannel's connectListener is
 * called only on an actual change, receiving the previous state.
 */
package com.cydalin.core.hal.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cydalin.core.coap.bean.CTarget;
import com.cydalin.core.coap.bean.UnknownDevice;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DeviceChannelTest {

    @Test
    public void oneChannelPerTypeAndMissingOnesCountAsDisconnected() {
        Device dev = new UnknownDevice("d1", 0);
        assertEquals(DeviceConnectState.Disconnected, dev.getDeviceConnectState(AdapterType.Remote));
        assertFalse(dev.hasChannel(AdapterType.LocalWifi));

        // Two local channels are added with a remote one between them. getLocalChannel must return
        // the second, so adding the same type again replaces the first channel instead of keeping
        // it.
        LocalChannel first = new LocalChannel(dev);
        LocalChannel second = new LocalChannel(dev);
        second.ip = "192.0.2.10";
        second.port = 5683;
        dev.addChannel(first);
        dev.addChannel(new RemoteChannel(dev));
        dev.addChannel(second);

        assertSame(second, dev.getLocalChannel());
        assertTrue(dev.hasChannel(AdapterType.LocalWifi));
        // A newly made channel reports Waiting, unlike the Disconnected reported for a type with
        // no channel.
        assertEquals(DeviceConnectState.Waiting, dev.getDeviceConnectState(AdapterType.Remote));

        // CTarget takes its ip and port from the device's local channel and its devId from the
        // device itself.
        CTarget target = new CTarget(dev);
        assertEquals("192.0.2.10", target.ip);
        assertEquals(5683, target.port);
        assertEquals("d1", target.devId);

        dev.removeChannel(AdapterType.LocalWifi);
        assertEquals(null, dev.getLocalChannel());
    }

    @Test
    public void listenerHearsOnlyRealStateChanges() {
        Device dev = new UnknownDevice("d2", 0);
        RemoteChannel remote = new RemoteChannel(dev);
        dev.addChannel(remote);
        final List<DeviceConnectState> olds = new ArrayList<>();
        remote.connectListener = new MessageChannel.OnDevConnectionListener() {
            @Override
            public void onDevConnectionChanged(Device d, AdapterType type, DeviceConnectState oldState) {
                assertEquals(AdapterType.Remote, type);
                olds.add(oldState);
            }
        };

        // Setting Connected twice notifies once. Setting LocalWifi, which has no channel, notifies
        // nothing, and so does passing null straight to the channel. The list therefore ends with
        // one entry: Waiting, the state the channel started in.
        dev.setDeviceConnectState(AdapterType.Remote, DeviceConnectState.Connected);
        dev.setDeviceConnectState(AdapterType.Remote, DeviceConnectState.Connected);
        dev.setDeviceConnectState(AdapterType.LocalWifi, DeviceConnectState.Disconnected);
        remote.setDeviceConnectState(null);

        assertTrue(dev.isRemoteConnected());
        assertEquals(1, olds.size());
        assertEquals(DeviceConnectState.Waiting, olds.get(0));
    }
}
