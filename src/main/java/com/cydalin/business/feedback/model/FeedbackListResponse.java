/*
 * Reply list response; toString prints the inherited status and msg together with the result list.
 */
package com.cydalin.business.feedback.model;

import com.cydalin.common.json.JsonResponse;

import java.util.List;

public class FeedbackListResponse extends JsonResponse {

    public List<FeedbackReplyInfo> result;

    @Override
    public String toString() {
        return "[status="+status+", msg="+msg+", result="+result+"]";
    }
}
