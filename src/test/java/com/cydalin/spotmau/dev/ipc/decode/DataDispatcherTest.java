/*
 * Drives IpcSpcChannel's listener dispatch through a PpcsIpcConnection that is not connected, so
 * sendIoCtrl hands each packet back to the channel's dispatcher instead of the network. The
 * channel and the connection refer to each other: the connection is built from the channel, then
 * handed back with setSession. The nested Listener reports a single interested channel and records
 * the last packet and payload it receives, so each test can check which listeners were reached and
 * with what.
 */
package com.cydalin.spotmau.dev.ipc.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.cydalin.common.log.SpLogger;
import com.cydalin.core.p2p.protocol.IPCPacket;
import com.cydalin.core.p2p.protocol.ProtocolDefines;
import com.cydalin.core.p2p.protocol.media.SpStringBody;
import com.cydalin.spotmau.dev.ipc.IpcAudioChannel;
import com.cydalin.spotmau.dev.ipc.IpcSpcChannel;
import com.cydalin.spotmau.dev.ipc.listener.IPCChannelListener;
import com.cydalin.spotmau.main.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import app.cache.disk.DiskCache;
import app.service.flavor.FlavorConfig;
import device.ipc.protocol.IpcProtocolParser;
import device.ipc.protocol.PpcsIpcConnection;

@RunWith(RobolectricTestRunner.class)
public class DataDispatcherTest {

    /**
     * One parser is shared by the channel, the connection and the tests, so packets made with
     * newPacket are dispatched by the same parser that built them.
     */
    private final IpcProtocolParser parser = new IpcProtocolParser();
    private IpcSpcChannel channel;
    private PpcsIpcConnection connection;

    @Before
    public void setUp() {
        SpLogger.init(RuntimeEnvironment.getApplication());
        App.getInstance().initialize(RuntimeEnvironment.getApplication(), 1, new FlavorConfig());
        // The device id given here becomes the prefix of the cache keys that the image test
        // checks.
        channel = new IpcSpcChannel("CAM-0012345", parser, new IpcAudioChannel(), true, false);
        connection = new PpcsIpcConnection(channel, parser);
        channel.setSession(connection);
    }

    @Test
    public void controlPacketReachesOnlyTheIoCtrlListeners() {
        // Two listeners on different channels; the type 2 packet below must reach only the IOCTRL
        // one.
        Listener ioctrl = new Listener(ProtocolDefines.SPIPCChannel.IOCTRL);
        Listener video = new Listener(ProtocolDefines.SPIPCChannel.VIDEO);
        channel.addListener(ioctrl);
        channel.addListener(video);

        // not connected: the session hands the packet straight to its dispatcher
        IPCPacket packet = parser.newPacket((byte) 2);
        connection.sendIoCtrl(packet);

        // assertSame shows that the listener receives the exact packet object that was sent.
        assertSame(packet, ioctrl.packet);
        assertNull(video.packet);
    }

    @Test
    public void imagePacketIsCachedAndListenersGetItsCacheId() throws Exception {
        Listener ioctrl = new Listener(ProtocolDefines.SPIPCChannel.IOCTRL);
        channel.addListener(ioctrl);
        // A type 12 packet carries an SpStringBody, as the cast shows; its name and payload become
        // a disk cache entry.
        IPCPacket packet = parser.newPacket((byte) 12);
        SpStringBody body = (SpStringBody) packet.body;
        body.name = "snap/2016(1).jpg";
        body.payload = "jpeg-bytes".getBytes(StandardCharsets.UTF_8);

        connection.sendIoCtrl(packet);

        // The key is the device id, an underscore, then the cleaned name. Traced:
        // "snap/2016(1).jpg" becomes "snap-2016_1.jpg", with "/" turned into "-", "(" into "_" and
        // ")" dropped, giving "CAM-0012345_snap-2016_1.jpg".
        assertEquals("CAM-0012345_snap-2016_1.jpg", ioctrl.tag);
        // The payload is stored in DiskCache under that key as UTF-8 text, and the listener's
        // payload argument is the key, not the bytes.
        assertEquals("jpeg-bytes", DiskCache.getInstance().getString("CAM-0012345_snap-2016_1.jpg"));
    }

    private static class Listener implements IPCChannelListener {
        final ProtocolDefines.SPIPCChannel interest;
        IPCPacket packet;
        /**
         * Holds the payload argument, which for an image packet is the cache key.
         */
        Object tag;

        Listener(ProtocolDefines.SPIPCChannel interest) {
            this.interest = interest;
        }

        @Override
        public List<ProtocolDefines.SPIPCChannel> getInterestedChannel() {
            // Each listener names exactly one channel, so dispatch is decided by that single
            // entry.
            return Collections.singletonList(interest);
        }

        @Override
        public void onChannelData(IpcSpcChannel channel, ProtocolDefines.SPIPCChannel cid, IPCPacket packet, Object payload) {
            this.packet = packet;
            this.tag = payload;
        }

        @Override
        public void onChannelState(IpcSpcChannel channel, ProtocolDefines.SPIPCState state, int error) {
        }
    }
}
