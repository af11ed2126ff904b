/*
 * Keeps a static registry of named device lists, each holding monitors deduplicated by monitor id
 * plus an active flag. getOrCreate hands out one node per name, with a shared unnamed root for
 * null. notifyMatch then marks registered nodes whose name equals the given one as active and
 * every other registered node inactive, pushing the result to each node's listener. clearAll wipes
 * handlers and listeners and empties the registry, so nodes obtained earlier are no longer reached
 * by notifyMatch.
 */
package com.cydalin.spotmau.coredev.devmgr;

import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于记录被观察的设备所属的列表状态
 */
public class DeviceSourceNode implements MonitorGroup {
    /**
     * Registry of named nodes, searched linearly by name; the root node is never added here.
     */
    static ArrayList<DeviceSourceNode> instances = new ArrayList<>(3);
    /**
     * Shared node for a null name; its null name makes updateActive return early, so it never
     * turns active.
     */
    static DeviceSourceNode root = new DeviceSourceNode(null);
    /**
     * 是否可用
     */
    public boolean active;
    public String name;
    private MonitorGroupListener listener;
    private ArrayList<DeviceMonitor> handlers = new ArrayList<>();

    private DeviceSourceNode(String name) {
        this.name = name;
    }

    /**
     * 用于判断当前名称
     */
    public static void notifyMatch(String name) {
        // With nodes a and b, notifyMatch("b") sets a inactive and b active, and a null name
        // leaves all inactive. Listeners fire for every node, even when its flag did not change.
        for (DeviceSourceNode d : instances) {
            d.updateActive(name);
        }
    }

    public static DeviceSourceNode getOrCreate(String name) {
        if (name == null) return root;
        int p = indexOfName(name);
        if (p < 0) {
            DeviceSourceNode node = new DeviceSourceNode(name);
            instances.add(node);
            return node;
        }
        return instances.get(p);
    }

    private int indexOfHandler(String id) {
        if (id == null) return -1;

        for (int i = 0, j = handlers.size(); i < j; i++) {
            if (id.equals(handlers.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    private static int indexOfName(String name) {
        if (name == null) return -1;
        for (int i = 0, j = instances.size(); i < j; i++) {
            if (name.equals(instances.get(i).getName())) {
                return i;
            }
        }
        return -1;
    }

    public void addHandler(DeviceMonitor handler) {
        if (handler == null) return;
        // A handler whose id is null never matches, so such handlers are appended on every call.
        int p = indexOfHandler(handler.getId());
        if (p < 0) {
            handlers.add(handler);
        }
    }

    public void updateActive(String name) {
        if (this.name == null) return;

        active = this.name.equals(name);
        DeviceSourceNode.MonitorGroupListener lsn = this.listener;
        if (lsn != null) {
            lsn.onActiveChanged(this, active);
        }
    }

    /**
     * 清除所有数据
     */
    public static void clearAll() {
        for (DeviceSourceNode d : instances) {
            d.clearHandlers();
        }
        instances.clear();
    }

    public void removeHandler(String uid) {
        int p = indexOfHandler(uid);
        if (p >= 0) {
            handlers.remove(p);
        }
    }

    @Override
    public List<DeviceMonitor> getMonitors() {
        // Returns a shallow copy, so callers can iterate or modify it without touching the node's
        // own list.
        return (List<DeviceMonitor>) handlers.clone();
    }

    public String getName() {
        return name;
    }

    private void clearHandlers() {
        this.handlers.clear();
        this.listener = null;
    }

    public void setListener(MonitorGroupListener listener) {
        this.listener = listener;
    }
}
