/*
 * Holds one face entry with its id, name, image, ctime and category, plus two checkbox flags.
 * Every field is private behind a getter and setter, and toString prints all nine.
 */
package com.cydalin.business.facerecog.bean;

public class StrangerFaceInfo {
    private String face_id;
    private String name; // 姓名
    private String image;  // 人脸图片
    private String ctime;
    private int category_id;
    private String category_name;
    /**
     * status starts at 1 rather than 0, so an object built without calling setStatus reports 1.
     */
    private int status = 1;

    /**
     * Both checkbox flags start false and change only through their own setters; no code here
     * links one flag to the other.
     */
    private boolean showCheckbox = false;
    private boolean checkboxStatus = false;



    public int getCategory_id() {
        return category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getCtime() {
        return ctime;
    }

    public String getFace_id() {
        return face_id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public boolean isCheckboxStatus() {
        return checkboxStatus;
    }

    public boolean isShowCheckbox() {
        return showCheckbox;
    }

    /**
     * Takes an int named type and stores it as category_id, which is an int here while
     * StrangerFaceAddRequest carries category_id as a long.
     */
    public void setCategory_id(int type) {
        this.category_id = type;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public void setCheckboxStatus(boolean checkboxStatus) {
        this.checkboxStatus = checkboxStatus;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public void setFace_id(String face_id) {
        this.face_id = face_id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShowCheckbox(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "StrangerFaceInfo{" +
                "face_id='" + face_id + '\'' +
                ", name='" + name + '\'' +
                ", image='" + image + '\'' +
                ", ctime='" + ctime + '\'' +
                ", category_id=" + category_id +
                ", category_name='" + category_name + '\'' +
                ", status=" + status +
                ", showCheckbox=" + showCheckbox +
                ", checkboxStatus=" + checkboxStatus +
                '}';
    }
}
