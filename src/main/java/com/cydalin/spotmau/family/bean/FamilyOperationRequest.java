/*
 * Shared body for most write calls in FamilyRetrofitApi, from deleting homes to auditing
 * applications. The numeric fields are boxed Integer, so each stays null when a call does not use
 * it instead of defaulting to 0.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.JsonRequest;

import java.util.List;

import androidx.collection.ArrayMap;

public class FamilyOperationRequest extends JsonRequest {
    public String action;
    public Integer black_user_id;
    public ArrayMap<String, Object> callback_params;
    public Integer del_user_id;
    public String desc;
    public String device_id;
    public String device_name;
    public Integer grant_user_id;
    public Integer home_id;
    public String home_name;
    public String image;
    public List<MdbLockInfo> mdb_lock_map;
    public String name;
    public Integer status;
    public Integer user_id;
    public String user_token;
}
