/*
 * Camera id and password added to SecureData. toString prints the id and a letter-mapped form of
 * the password.
 */
package com.cydalin.business.device.ipc.bean;

import android.text.TextUtils;

import com.cydalin.core.hal.bean.SecureData;

public class IPCSecureData extends SecureData {
    public String ipc_id;
    public String ipc_password;

    /**
     * Adds 97 to each digit, so digit d becomes the letter 'a'+d; for example "907" becomes "jah".
     * Any non-digit makes parseInt throw, and the raw password is returned instead. Null or empty
     * input is returned unchanged.
     */
    private String convertPwd(){
        if(TextUtils.isEmpty(ipc_password)){
            return ipc_password;
        }else{
            String t = "";
            try{
                StringBuilder sb = new StringBuilder();
                String pp = ipc_password;
                for(int i = 0; i < pp.length(); i++){
                    int num = Integer.parseInt(String.valueOf(pp.charAt(i))) + 97;
                    sb.append((char)num);
                }
                t = sb.toString();
            }catch(Exception ex){
                t = ipc_password;
            }
            return t;
        }
    }

    @Override
    public String toString() {
        return "IPC [id=" + ipc_id + ", p=" + convertPwd() + "]";
    }

}
