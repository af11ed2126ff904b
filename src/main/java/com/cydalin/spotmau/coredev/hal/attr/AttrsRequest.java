/*
 * Request body carrying a serial number, a version, an attrver value and a list of Attr entries.
 * newResPayload pairs it with AttrsResponse, and valid always returns 0. The attrs list is created
 * on the first addAttr call and dropped again by clear. getAttr searches that list by name.
 */
package com.cydalin.spotmau.coredev.hal.attr;

import android.text.TextUtils;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

import java.util.ArrayList;
import java.util.List;

/**
 * 多个属性的请求
 */
public class AttrsRequest extends JsonRequest2 {
    public Integer seri_no; //	设备序列号
    public Integer version; // 设备版本
    public List<Attr> attrs; //	属性列表
    public Integer attrver;

    public void addAttr(Attr attr){
        // attrs stays null until the first addAttr, so a request with no attributes has no list at
        // all.
        if(attrs==null){
            attrs = new ArrayList<>();
        }
        attrs.add(attr);
    }

    public void clear(){
        if(attrs!=null){
            attrs.clear();
            // The list is set back to null after emptying it, so the next addAttr starts a fresh
            // list.
            attrs = null;
        }
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new AttrsResponse();
    }


    @Override
    public int valid(){
        return 0;
    }

    public Attr getAttr(String attrName){
        // Linear scan that returns the first Attr whose name matches. A null or empty attrName, or
        // a missing list, returns null without scanning.
        if(attrs!=null&&!TextUtils.isEmpty(attrName)){
            for(Attr a: attrs){
                if(a.getAttrName().equals(attrName)){
                    return a;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // attrver is not printed.
        final StringBuffer sb = new StringBuffer("AttrsReqPayload{");
        sb.append("seri_no=").append(seri_no);
        sb.append(", version=").append(version);
        sb.append(", attrs=").append(attrs);
        sb.append('}');
        return sb.toString();
    }
}
