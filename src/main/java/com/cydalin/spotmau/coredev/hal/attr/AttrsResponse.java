/*
 * Response body with an attrver value, a remaining time in seconds, a serial number, a device
 * version and a list of Attr entries. It uses the same lazy-list helpers as AttrsRequest. getAttr
 * returns the first entry whose name matches, or null.
 */
package com.cydalin.spotmau.coredev.hal.attr;

import android.text.TextUtils;

import com.cydalin.common.json.JsonPayload2;

import java.util.ArrayList;
import java.util.List;

public class AttrsResponse extends JsonPayload2 {
    public Integer attrver;
    public int remain_time; // ：单位：秒
    public int seri_no;	//：序号
    public int version;	//：设备版本号
    public List<Attr> attrs;	//：属性列表

    public void addAttr(Attr attr){
        // Created on demand, as in AttrsRequest; clear nulls it again.
        if(attrs==null){
            attrs = new ArrayList<>();
        }
        attrs.add(attr);
    }

    public void clear(){
        if(attrs!=null){
            attrs.clear();
            attrs = null;
        }
    }

    public Attr getAttr(String attrName){
        // A null or empty name, or no list, returns null.
        if(attrs!=null&&!TextUtils.isEmpty(attrName)){
            for(Attr a: attrs){
                if(a.getAttrName().equals(attrName)){
                    return a;
                }
            }
        }
        return null;
    }
}
