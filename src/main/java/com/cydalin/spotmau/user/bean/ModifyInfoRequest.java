package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonRequest;

/**
 * Binds a new phone or email (information, of kind modify_type) to the account, authorised by bind_token.
 */
public class ModifyInfoRequest extends JsonRequest {
    public String bind_token;
    public String information;
    public String modify_type;
}
