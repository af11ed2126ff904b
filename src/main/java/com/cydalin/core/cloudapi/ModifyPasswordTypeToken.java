/*
 * Gson TypeToken subclass that lets getType() yield ECloudResp, used to parse modifyPassword
 * replies.
 */
package com.cydalin.core.cloudapi;

import com.google.gson.reflect.TypeToken;
import com.cydalin.core.cloudapi.res.ECloudResp;

class ModifyPasswordTypeToken extends TypeToken<ECloudResp> {
    final ModifyPasswordResponseListener owner;

    ModifyPasswordTypeToken(ModifyPasswordResponseListener owner)
    {
        super();
        this.owner = owner;
    }
}
