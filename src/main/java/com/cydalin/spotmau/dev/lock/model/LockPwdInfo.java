/*
 * Gson maps the short JSON keys to these fields; the boxed types leave missing numbers null.
 */
package com.cydalin.spotmau.dev.lock.model;

import com.google.gson.annotations.SerializedName;

public class LockPwdInfo {
    @SerializedName(value = "pwid")
    public Integer pwd_id;

    @SerializedName(value = "epw")
    public String encrypt_pwd;

    @SerializedName(value = "aep")
    public String admin_pwd;

    @SerializedName(value = "pid")
    public Integer privil_id;

    @SerializedName(value = "t")
    public Integer time;

    @SerializedName(value = "pw")
    public String user_pwd;
}
