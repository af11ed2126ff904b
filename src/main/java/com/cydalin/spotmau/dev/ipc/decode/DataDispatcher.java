/*
 * Routes incoming IPC packets by their protocol number. Video and audio packets go onto two
 * bounded background queue workers, which decrypt and decode them and pass the result to the
 * channel's listeners. Data-channel packets are decrypted, written to the disk cache and announced
 * by their cache key, and every other packet is forwarded as IOCTRL. start() and stop() are
 * synchronized and replace the worker fields, which dispatch reads without locking.
 */
package com.cydalin.spotmau.dev.ipc.decode;

import android.text.TextUtils;

import com.cydalin.common.worker.QueueWorker;
import com.cydalin.core.av.AudioUtils;
import com.cydalin.core.av.jni.H264Decoder;
import com.cydalin.core.p2p.protocol.IPCPacket;
import com.cydalin.core.p2p.protocol.ProtocolDefines;
import com.cydalin.core.p2p.protocol.media.SpAudioBody;
import com.cydalin.core.p2p.protocol.media.SpStringBody;
import com.cydalin.core.p2p.protocol.media.SpVoiceBody;
import com.cydalin.spotmau.dev.ipc.DecodedBuffer;
import com.cydalin.spotmau.dev.ipc.IpcSessionBase;
import com.cydalin.spotmau.dev.ipc.IpcSpcChannel;
import com.cydalin.spotmau.dev.ipc.IpcUtils;

import app.cache.disk.DiskCache;
import app.crypto.StaCipher;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class DataDispatcher {
    private final IpcSpcChannel ipc;
    private final IpcSessionBase channel;

    private AudioWorker audioWorker;
    private VideoWorker videoWorker;

    /**
     * Both workers are only built here; their threads are started by start().
     */
    public DataDispatcher(IpcSpcChannel base, IpcSessionBase channel) {
        this.ipc = base;
        this.channel = channel;
        final IpcAudioDecoder audioDecoder = new IpcAudioDecoder(ipc);
        audioWorker = new AudioWorker(audioDecoder);

        final VideoFrameDecoder videoDecoder = new VideoFrameDecoder(ipc);
        videoWorker = new VideoWorker(videoDecoder);

    }

    /**
     * Recreates any worker that stop() set to null, so the dispatcher can be started again after a
     * stop.
     */
    public synchronized void start() {
        if (videoWorker == null) {
            final VideoFrameDecoder decoder = new VideoFrameDecoder(ipc);
            videoWorker = new VideoWorker(decoder);
        }
        videoWorker.start();

        if (audioWorker == null) {
            final IpcAudioDecoder audioDecoder = new IpcAudioDecoder(ipc);
            audioWorker = new AudioWorker(audioDecoder);
        }
        audioWorker.start();
    }

    /**
     * Shuts down and joins audio before video, blocking until each worker thread has ended. An
     * interrupt is only printed and the field is cleared anyway; the video worker's onStop
     * releases the decoders.
     */
    public synchronized void stop() {
        if (audioWorker != null) {
            audioWorker.shutdown();
            try {
                audioWorker.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            audioWorker = null;
        }
        if (videoWorker != null) {
            videoWorker.shutdown();
            try {
                videoWorker.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            videoWorker = null;
        }
    }

    private void dispatchAudio(IPCPacket packet) {
        // Reads the field once into a local, so a concurrent stop() that clears it cannot cause a
        // null dereference between the check and the call; packets that arrive while stopped are
        // discarded.
        final AudioWorker worker = audioWorker;
        if (worker != null) {
            worker.enqueue(packet);
        }
    }

    private void dispatchVideo(IPCPacket packet) {
        final VideoWorker worker = videoWorker;
        if (worker != null) {
            worker.enqueue(packet);
        }
    }

    /**
     * Protocol 10 is video, 11 is audio and 12 is the data channel; every other value is treated
     * as a control message.
     */
    public void dispatch(IPCPacket packet, boolean fromUdt) {
        int type = packet.header.proto;
        switch (type) {
            case 10:
                dispatchVideo(packet);
                break;
            case 11:
                dispatchAudio(packet);
                break;
            case 12:
                handleDataChannel(packet);
                break;
            default:
                sendIoctrl(packet);
                break;
        }
    }

    // 处理主动通知消息
    public void sendIoctrl(IPCPacket packet) {
        ipc.dispatchPacket(channel, ProtocolDefines.SPIPCChannel.IOCTRL, packet);
    }

    protected byte[] decryptPayload(byte[] data) {
        return StaCipher.decryptBytes(data, ipc.getEncryptKey());
    }

    /**
     * Counts only the backlog in the video queue, and returns 0 while stopped.
     */
    public int pendingCount() {
        if (videoWorker != null) {
            return videoWorker.pendingCount();
        }
        return 0;
    }


    private class AudioWorker extends QueueWorker<IPCPacket> {

        private final IpcAudioDecoder decoder;

        public AudioWorker(IpcAudioDecoder decoder) {
            // The audio queue holds at most 20 packets.
            super("DcAudio" + IpcUtils.getShortId(ipc),
                    new LinkedBlockingQueue<IPCPacket>(20));
            this.decoder = decoder;
        }

        @Override
        protected boolean onProcess(IPCPacket packet) {
            // Assumes protocol-11 packets carry an SpAudioBody. The audio data is decrypted in
            // place only once the channel is ready, and a null decode result is dropped.
            final SpAudioBody audioBody = (SpAudioBody) packet.body;
            if (ipc.isReady()) {
                audioBody.audioData = decryptPayload(audioBody.audioData);
            }

            final DecodedBuffer buffer = decoder.decodeAudio(audioBody);
            if (buffer != null) {
                ipc.dispatchPacketToListeners(channel, ProtocolDefines.SPIPCChannel.AUDIO, packet, buffer);
            }
            return true;
        }

    }

    private class VideoWorker extends QueueWorker<IPCPacket> {

        private final VideoFrameDecoder decoder;

        public VideoWorker(VideoFrameDecoder decoder) {
            // The video queue holds at most 50 packets, more than the audio queue.
            super("DcVideo" + IpcUtils.getShortId(ipc),
                    new LinkedBlockingQueue<IPCPacket>(50));
            this.decoder = decoder;
        }

        @Override
        protected void onStop() {
            // Tears down the native H.264 decoder and releases any hardware decoder when the
            // worker stops; this pairs with the init in onStart, once per worker lifetime.
            H264Decoder.uninit();
            if (ipc.hwDecoder != null) {
                ipc.hwDecoder.release();
            }
            super.onStop();
        }

        @Override
        protected boolean onStart() {
            H264Decoder.init();
            return super.onStart();
        }

        @Override
        protected boolean onProcess(IPCPacket packet) {
            // Assumes protocol-10 packets carry an SpVoiceBody. The decoder picks between YUV and
            // bitmap output depending on whether the channel is recording.
            final SpVoiceBody videoBody = (SpVoiceBody) packet.body;
            final DecodedFrame frame = decoder.decode(videoBody);
            if (frame != null) {
                ipc.dispatchPacketToListeners(channel, ProtocolDefines.SPIPCChannel.VIDEO, packet, frame);
            }
            return true;
        }
    }

    /**
     * The payload is decrypted once the channel is ready, then stored under a key built from the
     * device id and the body name. Listeners receive that key on IOCTRL and can read the bytes
     * from DiskCache. An empty key skips everything, and an IOException while writing means
     * listeners are not notified.
     */
    private void handleDataChannel(IPCPacket packet) {
        final SpStringBody stringBody = (SpStringBody) packet.body;
        if (ipc.isReady()) {
            stringBody.payload = decryptPayload(stringBody.payload);
        }

        String id = AudioUtils.combineSanitized(ipc.deviceId, stringBody.name);
        if (!TextUtils.isEmpty(id)) {
            try {
                DiskCache.getInstance().putBytes(id, stringBody.payload);
                ipc.dispatchPacketToListeners(channel, ProtocolDefines.SPIPCChannel.IOCTRL, packet, id);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
