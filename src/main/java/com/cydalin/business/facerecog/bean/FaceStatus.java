/*
 * Holds the same pair as FaceRegisterInfo, a status and a face_id, but keeps them private behind
 * getters and setters.
 */
package com.cydalin.business.facerecog.bean;

public class FaceStatus {

    private int status;
    private String face_id;

    public String getFace_id() {
        return face_id;
    }

    public int getStatus() {
        return status;
    }

    public void setFace_id(String face_id) {
        this.face_id = face_id;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
