/*
 * Describes one scene task: its name, icon, run mode, delay and enable flag. It can carry a single
 * timer, a list of timing ranges, the device instructions to run, and the triggers that start it.
 * The getters and setters pass these lists by reference, so changes made through a returned list
 * change the task itself.
 */
package com.cydalin.spotmau.scene.bean;

import java.util.ArrayList;

/**
 * 场景任务
 */
public class SceneTask {

    public int id;
    public String name;
    /**
     * Defaults to 1. The enable flag below also starts at 1.
     */
    public int mode = 1;// 运行模式
    public String icon = "1";
    public String desc = "";
    public int delay; // 延时
    /**
     * There are two timing forms: timing, a single SceneTimer with times and repeat days, and
     * timing_v2, a list of TimingRange with begin and end times and a weekly window. timing_v2 has
     * no accessor and is read and written directly.
     */
    public SceneTimer timing; // 触发时间
    public ArrayList<TimingRange> timing_v2;// 定时模式
    /**
     * Starts empty. setCmds and setTrigger store any list they are given, including null, so code
     * that reads these after a setter call cannot assume they are non-null.
     */
    public ArrayList<Instruction> cmds = new ArrayList<>(); // 设备队列指令
    public ArrayList<IntelligentBean> trigger = new ArrayList<>(); // 智能触发
    public int enable = 1; // 启动、取消
    public int zone_id; // 区域ID;

    public ArrayList<Instruction> getCmds() {
        return cmds;
    }

    public int getDelay() {
        return delay;
    }

    public String getDesc() {
        return desc;
    }

    public int getEnable() {
        return enable;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public int getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public SceneTimer getTiming() {
        return timing;
    }

    public ArrayList<IntelligentBean> getTrigger() {
        return trigger;
    }

    public void setCmds(ArrayList<Instruction> cmds) {
        this.cmds = cmds;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTiming(SceneTimer timing) {
        this.timing = timing;
    }

    public void setTrigger(ArrayList<IntelligentBean> trigger) {
        this.trigger = trigger;
    }
}
