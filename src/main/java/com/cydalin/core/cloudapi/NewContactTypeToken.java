package com.cydalin.core.cloudapi;

import com.google.gson.reflect.TypeToken;
import com.cydalin.core.cloudapi.res.ENewContactResp;

/**
 * A named subclass lets Gson see ENewContactResp as the runtime type.
 */
class NewContactTypeToken extends TypeToken<ENewContactResp> {
    final NewContactListener outer;

    NewContactTypeToken(NewContactListener outer) {
        this.outer = outer;
    }
}
