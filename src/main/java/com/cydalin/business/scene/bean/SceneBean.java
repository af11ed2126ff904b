/*
 * Carries one scene's cloud record as public fields: name, mode, icon, timer, enable flag,
 * description, delay, triggers and commands.
 */
package com.cydalin.business.scene.bean;

import com.cydalin.business.device.cbox.bean.Instruction;
import com.cydalin.spotmau.scene.bean.IntelligentBean;

import java.util.ArrayList;

/**
 * A scene as the cloud keeps it (see {@link ControlScene#toBean()} and ControlScene(SceneBean)).
 */
public class SceneBean {
    public int id;
    public String name;
    public int mode;
    public String icon;
    public TimerBean timing;
    public int enable;
    public String desc;
    public int delay;
    public ArrayList<IntelligentBean> trigger;
    /**
     * Only cmds starts as an empty list; trigger stays null until assigned, so getTrigger may
     * return null.
     */
    public ArrayList<Instruction> cmds = new ArrayList<>();

    public ArrayList<IntelligentBean> getTrigger() {
        return trigger;
    }

    @Override
    public String toString() {
        return "SceneBean [id=" + id + ", name=" + name + ", mode=" + mode + ", cmds=" + cmds + "]";
    }
}
