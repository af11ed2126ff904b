/*
 * Holds one face record with an id, an image url and a status; the three STATUS constants give
 * status codes 0, 1 and 2.
 */
package com.cydalin.business.facerecog.bean;

public class FaceInfo {
    public String id;
    public String url;
    public int status;

    public static final int STATUS_ING = 0;
    public static final int STATUS_ALREADY = 1;
    public static final int STATUS_ERR = 2;

    @Override
    public String toString() {
        return "FaceInfo{" +
                "id='" + id + '\'' +
                ", url='" + url + '\'' +
                ", status=" + status +
                '}';
    }
}
