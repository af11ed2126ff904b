/*
 * Builds the body for setting message alert levels: a list of FamilyLevelSettingParam entries plus
 * the user token. The constructors accept a ready list, a single param, or a raw home id and
 * level. The last two wrap a single entry in a new ArrayList.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.JsonRequest;
import com.cydalin.spotmau.family.storage.FamilyStorage;

import java.util.ArrayList;
import java.util.List;

public class FamilyLevelSettingRequest extends JsonRequest {
    private List<FamilyLevelSettingParam> level_cfg;
    /**
     * Set from FamilyStorage.getUserToken() when the object is created, before any constructor
     * body runs. The token is therefore fixed at construction, and a later change in storage is
     * not picked up unless setUserToken is called.
     */
    private String user_token = FamilyStorage.getUserToken();

    /**
     * Keeps a reference to the caller's list, so later edits to that list show up in this request,
     * and a null list stays null.
     */
    public FamilyLevelSettingRequest(List<FamilyLevelSettingParam> list) {
        this.level_cfg = list;
    }

    public FamilyLevelSettingRequest(FamilyLevelSettingParam familyLevelSettingParam) {
        ArrayList arrayList = new ArrayList();
        arrayList.add(familyLevelSettingParam);
        this.level_cfg = arrayList;
    }

    /**
     * Example: (5, 2) yields a level_cfg list holding one entry with home_id 5 and msg_alert_level
     * 2.
     */
    public FamilyLevelSettingRequest(int i, int i2) {
        FamilyLevelSettingParam familyLevelSettingParam = new FamilyLevelSettingParam(i, i2);
        ArrayList arrayList = new ArrayList();
        arrayList.add(familyLevelSettingParam);
        this.level_cfg = arrayList;
    }

    public List<FamilyLevelSettingParam> getFamilyLevelSettingList() {
        return this.level_cfg;
    }

    public String getUserToken() {
        return this.user_token;
    }

    public void setFamilyLevelSettingList(List<FamilyLevelSettingParam> list) {
        this.level_cfg = list;
    }

    public void setUserToken(String str) {
        this.user_token = str;
    }
}
