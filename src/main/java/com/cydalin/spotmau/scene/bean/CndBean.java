/*
 * Holds one trigger condition: a key, an integer comparison code and a value of any type, plus an
 * optional list of extra sub-conditions. Setters, getters and constructors fill these fields. The
 * clone copies the sub-condition list entry by entry but keeps the same value object.
 */
package com.cydalin.spotmau.scene.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CndBean implements Cloneable, Serializable {
    public String key;
    public int cmp;
    public Object val;
    public ArrayList<SceneSubjoinBeanForV5> subjoin; // 附属条件;

    public CndBean() {

    }

    public int getCmp() {
        return cmp;
    }

    public String getKey() {
        return key;
    }

    public Object getVal() {
        return val;
    }

    public void setCmp(int cmp) {
        this.cmp = cmp;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setVal(Object val) {
        this.val = val;
    }

    @Override
    public String toString() {
        return "CndBean{" + "key='" + key + '\''
                + ", cmp=" + cmp + ", val=" + val + '}';
    }

    public CndBean(String key, int cmp, Object val) {
        this.key = key;
        this.cmp = cmp;
        this.val = val;
    }

    /**
     * The copy gets its own subjoin list, filled with clones of each element, so editing the
     * copy's sub-conditions leaves the source untouched. The val object is shared by reference.
     * Callers that store mutable values, such as the nested bean lists handled by
     * IntelligentBean.clone, must replace val themselves.
     */
    @Override
    public CndBean clone() throws CloneNotSupportedException {
        CndBean cndBean = (CndBean) super.clone();
        cndBean.key = key;
        cndBean.cmp = cmp;
        cndBean.val = val;
        // A null subjoin stays null in the copy rather than becoming an empty list.
        if (subjoin == null) {
            cndBean.subjoin = null;
        } else {
            cndBean.subjoin = new ArrayList<>();
            for (SceneSubjoinBeanForV5 sceneSubjoinBean : subjoin) {
                cndBean.subjoin.add(sceneSubjoinBean.clone());
            }
        }
        return cndBean;
    }

    public CndBean(String key, int cmp, Object val, ArrayList<SceneSubjoinBeanForV5> subjoin) {
        this.key = key;
        this.cmp = cmp;
        this.val = val;
        this.subjoin = subjoin;
    }
}
