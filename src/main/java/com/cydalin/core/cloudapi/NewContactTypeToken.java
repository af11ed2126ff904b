/*
 * Gson TypeToken subclass capturing ENewContactResp, holding the AddNewContactResponseListener
 * passed to its constructor.
 */
package com.cydalin.core.cloudapi;

import com.google.gson.reflect.TypeToken;
import com.cydalin.core.cloudapi.res.ENewContactResp;

class NewContactTypeToken extends TypeToken<ENewContactResp> {
    final AddNewContactResponseListener outer;

    NewContactTypeToken(AddNewContactResponseListener outer) {
        this.outer = outer;
    }
}
