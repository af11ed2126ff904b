/*
 * Deprecated request carrying a voice setting and an optional password; the one-argument
 * constructor leaves pwd null.
 */
package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

/** 设置门锁提示音 */
@Deprecated
public class DlockSetVoiceReq extends JsonRequest2{
  public int voice;
	public String pwd;

  public DlockSetVoiceReq(int voice) {
    this.voice = voice;
  }

	public DlockSetVoiceReq(int voice, String pwd) {
		this.voice = voice;
		this.pwd = pwd;
	}

	@Override
	public JsonPayload2 newResPayload() {
		// Replies parse into a plain JsonPayload2.
		return new JsonPayload2();
	}

	@Override
	public int valid() {
		return 0;
	}

	/**
	 * Prints pwd in full, along with voice.
	 */
	@Override
	public String toString() {
		return "DLookSetVoiceReqPayload{" +
				"voice=" + voice +
				", pwd='" + pwd + '\'' +
				'}';
	}
}
