/*
 * Holds one extra sub-condition as three strings: key, operator and value. The clone copies all
 * three.
 */
package com.cydalin.spotmau.scene.bean;

import java.io.Serializable;

public class SceneSubjoinBeanForV5 implements Cloneable, Serializable {
    public String key;
    public String opt;
    public String value;

    /**
     * The constructor takes its arguments as key, value, then operator. This order differs from
     * the field order, so callers must pass the value second.
     */
    public SceneSubjoinBeanForV5(String key, String val, String opt) {
        this.key = key;
        this.value = val;
        this.opt = opt;
    }

    @Override
    public SceneSubjoinBeanForV5 clone() throws CloneNotSupportedException {
        // All fields are immutable Strings, so the field-by-field copy gives a fully independent
        // object.
        SceneSubjoinBeanForV5 subjoinBean = (SceneSubjoinBeanForV5) super.clone();
        subjoinBean.key = key;
        subjoinBean.opt = opt;
        subjoinBean.value = value;
        return subjoinBean;
    }
}
