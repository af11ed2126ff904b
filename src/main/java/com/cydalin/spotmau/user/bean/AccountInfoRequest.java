package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonRequest;

/**
 * Asks where the account's verification code would be sent (the bound phone or email).
 */
public class AccountInfoRequest extends JsonRequest {
}
