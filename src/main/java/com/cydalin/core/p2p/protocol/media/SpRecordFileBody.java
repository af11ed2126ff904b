/*
 * Holds the values that describe a recorded file as public fields. The video side has codec, fps,
 * total length, total frame count, videoWide and videoHigh. The audio side has codec, sound track,
 * byte width, fps, kHz, total length and total frame count. toString prints every field for
 * logging, with videoCodec last.
 */
package com.cydalin.core.p2p.protocol.media;

import com.cydalin.core.p2p.protocol.PacketBody;

public abstract class SpRecordFileBody extends PacketBody {

  public byte videoCodec;
  public byte videoFps;
  public int videoTotalLen;
  public int videoTotalFrame;
  public short videoWide;
  public short videoHigh;
  public byte audioCodec;
  public byte audioSoundTrack;
  public byte audioByteWide;
  public byte audioFps;
  public int audioKHz;
  public int audioTotalLength;
  public int audioTotalFrame;


  @Override public String toString() {
    return "SpRecordFileBody{" +
        "videoFps=" + videoFps +
        ", videoTotalLen=" + videoTotalLen +
        ", videoTotalFrame=" + videoTotalFrame +
        ", videoHigh=" + videoHigh +
        ", videoWide=" + videoWide +
        ", audioCodec=" + audioCodec +
        ", audioSoundTrack=" + audioSoundTrack +
        ", audioByteWide=" + audioByteWide +
        ", audioFps=" + audioFps +
        ", audioKHz=" + audioKHz +
        ", audioTotalLength=" + audioTotalLength +
        ", audioTotalFrame=" + audioTotalFrame +
        ", videoCodec=" + videoCodec +
        '}';
  }
}
