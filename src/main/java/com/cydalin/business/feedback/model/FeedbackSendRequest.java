/*
 * Fields sent with one reply message; the user token is read from UserSettings when the object is
 * constructed.
 */
package com.cydalin.business.feedback.model;

import com.cydalin.common.json.JsonRequest;
import com.cydalin.spotmau.util.UserSettings;

public class FeedbackSendRequest extends JsonRequest {

    public int message_id;
    public String app_id;
    public String user_token = UserSettings.getUserToken();
    public String content;
    public String content_type;
}
