/*
 * Plain data holder: a home_id, a sort flag and untyped show and hide lists.
 */
package com.cydalin.spotmau.user.bean;

import java.util.List;

/**
 * 类的用途 : 区域信息类
 */
public class UserAreaInfo {
    public int home_id;
    public boolean sort;
    public List<Object> show;
    public List<Object> hide;
}
