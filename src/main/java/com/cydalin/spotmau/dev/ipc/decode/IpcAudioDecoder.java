/*
 * Decodes one audio body into a new 4096-byte buffer: codec id 5 goes through the AAC decoder
 * keyed by device id, and any other id through G711. Returns null when there is no data or when
 * the decoded length is not positive.
 */
package com.cydalin.spotmau.dev.ipc.decode;

import com.decoder.util.G711Codec;
import com.cydalin.common.log.SpLogger;
import com.cydalin.core.av.FaacDecoder;
import com.cydalin.core.p2p.protocol.media.SpAudioBody;
import com.cydalin.spotmau.dev.ipc.DecodedBuffer;
import com.cydalin.spotmau.dev.ipc.IpcSpcChannel;

public class IpcAudioDecoder {
    private IpcSpcChannel ipc;


    public IpcAudioDecoder(IpcSpcChannel ipc) {
        this.ipc = ipc;
    }

    public DecodedBuffer decodeAudio(SpAudioBody audioBody) {
        final DecodedBuffer buf = new DecodedBuffer(4096);
        final byte[] audioData;
        if ((audioData = audioBody.audioData) != null) {
            if (audioBody.codecId != 5) {
                buf.length = G711Codec.decode(482, buf.data, 0, audioData, 0, audioData.length);
            } else {
                try {
                    buf.length = FaacDecoder.decode(ipc.deviceId, buf.data, audioData, audioData.length);
                } catch (Exception ex) {
                    // Setting -1 makes the length check below reject the buffer, so an AAC
                    // exception yields null instead of propagating to the worker.
                    buf.length = -1;
                    SpLogger.logError("WsIPCSPDecAu", "decode aac err=" + ex);
                }
            }

            if (buf.length > 0) {
                return buf;
            }
        }
        return null;
    }
}
