/*
 * Gson TypeToken subclass that makes getType() return ECloudResp for parsing setExtendInfo
 * replies.
 */
package com.cydalin.core.cloudapi;

import com.google.gson.reflect.TypeToken;
import com.cydalin.core.cloudapi.res.ECloudResp;

class SetExtendInfoTypeToken extends TypeToken<ECloudResp> {
    final SetExtendInfoResponseListener owner;

    SetExtendInfoTypeToken(SetExtendInfoResponseListener owner)
    {
        super();
        this.owner = owner;
    }
}
