/*
 * Holds a set of trigger conditions for one device id, together with an association mode and a
 * generated id. Conditions are appended through the addCndBean overloads and read back through
 * getCndList. Cloning copies each condition. When dev_id is "group", each condition's value is
 * itself a list of nested beans, and these are cloned recursively.
 */
package com.cydalin.spotmau.scene.bean;

import com.cydalin.spotmau.cache.SceneIdGenerator;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 智能bean 用于表示当前触发条件的情况以及id
 */
public class IntelligentBean implements Cloneable, Serializable {

    public ArrayList<CndBean> cnd = new ArrayList<>();
    public int id;
    public String dev_id;
    /**
     * The default 1 equals the WITH constant. The other code defined here is OR, which is 2.
     */
    public int asso = 1;
    public static int WITH = 1;
    public static int OR = 2;

    /**
     * Each constructed bean takes a new id from SceneIdGenerator.nextIntelligentId.
     */
    public IntelligentBean(String devId) {
        id = SceneIdGenerator.nextIntelligentId();
        dev_id = devId;
    }

    public void addCndBean(CndBean cnd) throws NullPointerException {
        this.cnd.add(cnd);
    }

    public void addCndBean(String condidtionId, int compareValue, Object obj) throws NullPointerException {
        this.cnd.add(new CndBean(condidtionId, compareValue, obj));
    }

    public void addCndBean(String condidtionId, int compareValue, Object obj, ArrayList<SceneSubjoinBeanForV5> subjoin) throws NullPointerException {
        this.cnd.add(new CndBean(condidtionId, compareValue, obj, subjoin));
    }

    public void clearCndBean() {
        this.cnd.clear();
    }

    public ArrayList<CndBean> getCndList() {
        return cnd;
    }

    /**
     * A null argument is replaced by a new empty list, so cnd stays non-null after this setter. A
     * non-null list is stored as given, not copied.
     */
    public void setCndList(ArrayList<CndBean> cnd) {
        if (cnd == null) {
            this.cnd = new ArrayList<>();
        } else {
            this.cnd = cnd;
        }
    }

    @Override
    public String toString() {
        return "IntelligentBean{" + "id=" + id +
                ", dev_id='" + dev_id + '\''
                + ", cnd=" + cnd
                + ", asso=" + asso
                + '}';
    }

    /**
     * 深拷贝自身，组合条件中的子条件也一并拷贝
     */
    @SuppressWarnings("unchecked")
    @Override
    public IntelligentBean clone() throws CloneNotSupportedException {
        // The copy keeps the source id, because the constructor that assigns ids does not run. A
        // fresh cnd list is built so that adding or removing conditions on the copy leaves the
        // source alone.
        IntelligentBean intelligentBean = (IntelligentBean) super.clone();
        intelligentBean.id = id;
        intelligentBean.dev_id = dev_id;
        intelligentBean.cnd = new ArrayList<>();
        for (CndBean cndBean : cnd) {
            // Null conditions are dropped, so the copy can be shorter than the source.
            if (cndBean == null) {
                continue;
            }
            // For a group bean, each condition's val is cast unchecked to a list of
            // IntelligentBean. The first iteration over that list throws a ClassCastException if
            // it holds other types. It throws a NullPointerException if val is null. Each nested
            // bean is cloned recursively and null entries are skipped, so a group of groups is
            // copied to any depth.
            if ("group".equals(dev_id)) {// 当前为组合条件
                CndBean tempCndBean = cndBean.clone();
                ArrayList<IntelligentBean> groupCndBean = (ArrayList<IntelligentBean>) cndBean.getVal();
                ArrayList<IntelligentBean> cloneGroupBean = new ArrayList<>();
                for (IntelligentBean intelligentBe : groupCndBean) {
                    if (intelligentBe == null) {
                        continue;
                    }
                    cloneGroupBean.add(intelligentBe.clone());
                }
                tempCndBean.setVal(cloneGroupBean);
                intelligentBean.getCndList().add(tempCndBean);
            } else {// 非组合模式条件
                intelligentBean.getCndList().add(cndBean.clone());
            }
        }
        return intelligentBean;
    }
}
