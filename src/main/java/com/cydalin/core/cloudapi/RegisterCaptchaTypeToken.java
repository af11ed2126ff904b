/*
 * Gson TypeToken subclass capturing ECaptchaResp, so getType() gives the parser the concrete type
 * for getRegisterCaptchaToken replies.
 */
package com.cydalin.core.cloudapi;

import com.google.gson.reflect.TypeToken;
import com.cydalin.core.cloudapi.res.ECaptchaResp;

class RegisterCaptchaTypeToken extends TypeToken<ECaptchaResp> {
    final RegisterCaptchaResponseListener owner;

    RegisterCaptchaTypeToken(RegisterCaptchaResponseListener owner)
    {
        super();
        this.owner = owner;
    }
}
