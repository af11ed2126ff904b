/*
 * Holds a title, body text and drawable resource id for one declaration entry, with plain getters
 * and setters.
 */
package com.cydalin.ui.device.bean;

public class DeclareInfo {

    private int declareDrawableId;

    private String declareTitle;

    private String declareText;

    /**
     * The constructor takes title, text and drawable id in that order, which differs from the
     * field order.
     */
    public DeclareInfo(String declareTitle , String declareText , int declareDrawableId){
        this.declareTitle = declareTitle;
        this.declareText = declareText;
        this.declareDrawableId = declareDrawableId;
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

    public void setDeclareDrawableId(int declareDrawableId) {
        this.declareDrawableId = declareDrawableId;
    }

    public void setDeclareText(String declareText) {
        this.declareText = declareText;
    }

    public void setDeclareTitle(String declareTitle) {
        this.declareTitle = declareTitle;
    }
}
