/*
 * Request that carries one video_flip integer set by the constructor, accepted without checks and
 * answered by a bare JsonPayload2.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

/**
 * 视频翻转负载
 */

public class VideoFlipPayload extends JsonRequest2 {
    public VideoFlipPayload(int video_flip) {
        this.video_flip = video_flip;
    }

    public int video_flip;
	
	@Override
	public int valid() {
		return 0;
	}

	@Override
	public JsonPayload2 newResPayload() {
		return new JsonPayload2();
	}
}
