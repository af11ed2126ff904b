/*
 * JSON request carrying a message and a list of user ids; valid() returns 0 without checking
 * either, and the response is a bare JsonPayload2.
 */
package com.cydalin.spotmau.dev.cbox.payload;

import com.cydalin.common.json.JsonRequest2;
import com.cydalin.common.json.JsonPayload2;

import java.util.List;

/**
 *  屏蔽用户
 */
public class CBoxIgnoreUserReqPayload extends JsonRequest2 {

    public String msg;
    public List<Integer> user_ids;

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new JsonPayload2();
    }
}
