/*
 * A plain holder for one declaration entry: a title, body text and a drawable resource id. The
 * constructor sets all three together, and each can be changed on its own through its setter.
 */
package com.cydalin.ehouse.ui.device.bean;

/** 声明项的实体结构 */
public class DeclareItemBean {
    private int declareDrawableId;
    private String declareText;
    private String declareTitle;

    /**
     * Arguments come in the order title, text, drawable id, which differs from the field order.
     */
    public DeclareItemBean(String title, String text, int drawableId) {
        declareTitle = title;
        declareText = text;
        declareDrawableId = drawableId;
    }

    public int getDeclareDrawableId() {
        return declareDrawableId;
    }

    public String getDeclareText() {
        return declareText;
    }

    public String getDeclareTitle() {
        return declareTitle;
    }

    public void setDeclareDrawableId(int mDeclareDrawableId) {
        this.declareDrawableId = mDeclareDrawableId;
    }

    public void setDeclareText(String mDeclareText) {
        this.declareText = mDeclareText;
    }

    public void setDeclareTitle(String mDeclareTitle) {
        this.declareTitle = mDeclareTitle;
    }
}
