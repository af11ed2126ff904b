/*
 * Response payload created by GeneratePwdRequest.newResPayload, holding msg, status and a
 * GeneratePwdData whose encry_password is the generated value; PasswordGenerator reads that same
 * inner class through ApiResponse.
 */
package com.cydalin.spotmau.coredev.bluetooth.bean;

import com.cydalin.common.json.JsonPayload2;

public class GeneratePwdResponse extends JsonPayload2 {
    public String msg;
    public int status;
    public GeneratePwdData result;

    @Override
    public String toString() {
        return "DlookGeneratePwdRes{" +
                '}';
    }

    public static class GeneratePwdData {
        public String encry_password;

        @Override
        public String toString() {
            return "DlookGeneratePwd{" +
                    '}';
        }
    }

}
