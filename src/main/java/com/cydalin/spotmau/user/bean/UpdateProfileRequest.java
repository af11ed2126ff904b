package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonRequest;

/**
 * Changes the user's nickname (name) and avatar.
 */
public class UpdateProfileRequest extends JsonRequest {
    public String name;
    public String avatar;
}
