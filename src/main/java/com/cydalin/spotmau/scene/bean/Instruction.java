/*
 * Describes one control command for a device: an id, a type, an action, a payload and an extra
 * map. Each new instance takes a fresh id from the scene id generator, and a clone keeps the id of
 * its source.
 */
package com.cydalin.spotmau.scene.bean;

import com.cydalin.spotmau.cache.SceneIdGenerator;

import java.util.Map;

/**
 * 指令bean 此类用于提供控制方面的指令
 *
 */
public class Instruction implements Cloneable {
    public int id; // 唯一标志；
    public int type = 1; // 类型
    public String dev_id; // 设备id；
    public String action; // 行为动作；
    public String payload; // 载荷
    public Map<String, String> extra; // 数据字典

    /**
     * Every constructed instruction draws the next id from SceneIdGenerator.nextCacheSceneId, so
     * two new instances never share an id through this path.
     */
    public Instruction() {
        id = SceneIdGenerator.nextCacheSceneId();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone does not run the constructor, so the copy keeps the source's id instead of
        // drawing a new one. The extra map is left shared by reference.
        Instruction instruction = (Instruction) super.clone();
        instruction.id = id;
        instruction.type = type;
        instruction.dev_id = dev_id;
        instruction.action = action;
        instruction.payload = payload;
        return instruction;
    }

    @Override
    public String toString() {
        return "Instruction{" + "payload='" + payload + '\''
                + ", id=" + id + ", dev_id='" + dev_id + '\''
                + ", action='" + action + '\'' + '}';
    }

}
