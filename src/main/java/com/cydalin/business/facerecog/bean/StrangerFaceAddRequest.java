/*
 * JsonRequest subclass carrying category_id, image and name for adding a stranger face.
 */
package com.cydalin.business.facerecog.bean;

import com.cydalin.common.json.JsonRequest;

public class StrangerFaceAddRequest extends JsonRequest {
    public long category_id;
    public String image;
    public String name; // 姓名
}
