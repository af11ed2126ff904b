package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonRequest;

/**
 * Asks for the signed-in user's own info; the user comes from the signed request.
 */
public class CurrentUserInfoRequest extends JsonRequest {
}
