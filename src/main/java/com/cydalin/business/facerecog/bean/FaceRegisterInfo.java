/*
 * Carries a face_id and an integer status in public fields; toString prints both inside braces.
 */
package com.cydalin.business.facerecog.bean;

public class FaceRegisterInfo {
    public String face_id;
    public int status;

    @Override
    public String toString() {
        return "FaceRegisterInfo{" +
                "face_id='" + face_id + '\'' +
                ", status=" + status +
                '}';
    }
}
