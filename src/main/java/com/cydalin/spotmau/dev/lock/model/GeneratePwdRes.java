/*
 * Reply to password generation: a status, a message and a nested result that carries the encrypted
 * password.
 */
package com.cydalin.spotmau.dev.lock.model;

import com.cydalin.common.json.JsonPayload2;

public class GeneratePwdRes extends JsonPayload2 {
    public int status;
    public String msg;
    public GeneratePwdResult result;

    /**
     * Prints no field values, so logging the object shows none of the password data.
     */
    @Override
    public String toString() {
        return "DlookGeneratePwdRes{" +
                '}';
    }

    public static class GeneratePwdResult {
        public String encry_password;

        @Override
        public String toString() {
            return "DlookGeneratePwd{" +
                    '}';
        }
    }
}
