/*
 * A mutable holder for one notification, which the go actions read to choose and build the screen
 * to open.
 */
package com.cydalin.ui.message.notify.go;

public class GoMessage {

    public String type;
    public String content;
    /**
     * 推送数据
     */
    public String pushData;
    public String url;
    public String devId;
    /**
     * 动作发生的家庭ID，用于启动时附带ID
     */
    public int familyId;
    /**
     * 其他填充
     */
    public Object extra;
}
