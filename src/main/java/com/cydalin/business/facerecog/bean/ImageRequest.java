/*
 * Wraps one image string in a JsonRequest2; newResPayload returns a new JsonPayload2 instance on
 * each call.
 */
package com.cydalin.business.facerecog.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class ImageRequest extends JsonRequest2 {
    public String image;

    public ImageRequest(String image) {
        this.image = image;
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new JsonPayload2();
    }
}
