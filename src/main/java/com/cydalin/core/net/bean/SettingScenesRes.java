/*
 * Same three public fields as GetSceneVesionRes: status, msg and a String-to-Integer result map.
 */
package com.cydalin.core.net.bean;

import java.util.Map;

/**
 * 类描述: 设置场景返回对象
 */
public class SettingScenesRes {

    public String status;

    public String msg;
    
    public Map<String,Integer>  result;

}
