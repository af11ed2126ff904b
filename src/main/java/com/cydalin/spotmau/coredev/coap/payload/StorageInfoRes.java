/*
 * Response payload of int counts for alert, captured and scene-captured images and videos, a video
 * count, and total and used capacity.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;

public class StorageInfoRes extends JsonPayload2 {
    public int alert_pic_amt;
    public int alert_video_amt;
    public int capt_img_amt;
    public int capt_video_amt;
    public int scene_capt_img_amt;
    public int scene_capt_video_amt;
    public int video_amt;
    public int total_cap;
    public int used_cap;
}
