/*
 * Gson TypeToken subclass whose getType() returns ERegisterResp for parsing register replies.
 */
package com.cydalin.core.cloudapi;

import com.google.gson.reflect.TypeToken;
import com.cydalin.core.cloudapi.res.ERegisterResp;

class RegisterTypeToken extends TypeToken<ERegisterResp> {

   final RegisterResponseListener owner;

   RegisterTypeToken(RegisterResponseListener owner)
   {
       super();
       this.owner = owner;
   }
}
