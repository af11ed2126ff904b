/*
 * Request that names one recorded file together with a key flag; its reply is read into
 * PlaybackRes to get the total and the secret key.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

/**
 * 录像回放负载
 */
public class FileEncryPayload extends JsonRequest2 {
	/**
	 * 密钥标识
	 */
	public int encry = 1;

	/**
	 * 播放的文件
	 */
	public String file;

	/**
	 * The only constructor always overwrites encry, so the initial value of 1 never outlasts
	 * construction.
	 */
	public FileEncryPayload(String file, int encry) {
		this.file = file;
		this.encry = encry;
	}

	@Override
	public int valid() {
		return 0;
	}

	@Override
	public JsonPayload2 newResPayload() {
		return new PlaybackRes();
	}
}
