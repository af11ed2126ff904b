/*
 * Request for a feedback reply list; the user token is read from UserSettings at construction.
 */
package com.cydalin.business.feedback.model;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest;
import com.cydalin.spotmau.util.UserSettings;

public class FeedbackListRequest extends JsonRequest {
    public int step;
    public int message_id;
    public String app_id;
    public String user_token = UserSettings.getUserToken();

    /**
     * 设置返回结果列表的Payload
     *
     * @return 列表的Payload对象
     */
    @Override
	public JsonPayload2 newResPayload() {

		// The reply's payload is built as a FeedbackListResponse, whose result holds the replies.
		return new FeedbackListResponse();
	}

}
