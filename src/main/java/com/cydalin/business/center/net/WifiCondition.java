/*
 * Tracks, for each network gateway id, whether the device is currently on that gateway and which
 * monitorable targets depend on it. from() keeps instances in a static list, so one gateway id
 * always maps to one object until reset. determineAllConditions pushes the current gateway into
 * every cached instance, which recomputes its flag and notifies its listener. reset detaches all
 * targets and listeners and empties the cache. A null gateway maps to a shared default kept
 * outside the cache.
 */
package com.cydalin.business.center.net;

import com.cydalin.business.center.device.ICondition;
import com.cydalin.business.center.device.Monitorable;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:基于WIFI环境的条件
 */
public class WifiCondition implements ICondition{

    // 全局可能出现的WIFI条件实例，以‘Gateway’置唯一id
    static ArrayList<WifiCondition> cachedWifiConditions = new ArrayList<>(3);
    /**
     * Returned for a null gateway and never added to the cache, so determineAllConditions and
     * reset never reach it, and its own determineWifiCondition does nothing because its gateway id
     * is null.
     */
    static WifiCondition defaultConditionNull = new WifiCondition(null);

    // WifiCondition的配置网关
    private String gatewayId;

    // 受本WIFI条件影响的目标列表
    private ArrayList<Monitorable> affectedTargets = new ArrayList<>();

    // 该WIFI条件是否可用，true：当前本地WIFI Great网关信息和gateway一致
    private boolean isMonitorable;

    /**
     * Only one listener is held; a later setOnConditionChangeListener replaces the previous one.
     */
    private OnConditionChangeListener conditonlistener;

    private WifiCondition(String gateway){
        gatewayId = gateway;
    }

    /**
     * 从gateway获取WifiCondition实例对象
     * 注意：gateway一旦指定，对应的WifiCondition实例则无法修改
     *
     * @param gateway 如果需要为多个WIFI创建条件(切换WIFI，需要单独配置该WIFI条件)
     */
    public static WifiCondition from(String gateway){
        // Example: from("gw1") on an empty cache misses, creates the instance and stores it at
        // index 0; a second from("gw1") finds index 0 and returns that same object.
        if(gateway == null){
            return defaultConditionNull;
        }
        int idx = indexOfCachedWifiConditions(gateway);
        WifiCondition condition;
        if(idx < 0) {
            condition = new WifiCondition(gateway);
            cachedWifiConditions.add(condition);
        }else {
            condition = cachedWifiConditions.get(idx);
        }
        return condition;
    }

    /**
     * Example: with "gw1" and "gw2" cached, calling this with "gw2" sets gw1 to false and gw2 to
     * true, and both listeners are called.
     */
    public static void determineAllConditions(String curGateway){
        for(WifiCondition cond:cachedWifiConditions){
            cond.determineWifiCondition(curGateway);
        }
    }

    /**
     * 判断本地Wifi信息和配置的WIFI条件是否一致
     *
     * @param newGatewayId
     */
    public void determineWifiCondition(String newGatewayId){
        if(gatewayId != null) {
            if(gatewayId.equals(newGatewayId)){
                isMonitorable = true;
            }else{
                isMonitorable = false;
            }
            // The listener fires on every evaluation, even when the flag is the same as before.
            if(conditonlistener != null){
                conditonlistener.onLocalConditionChanged(this,isMonitorable);
            }
        }
    }

    /**
     * 重置条件
     */
    public static void reset(){
        // Targets and listeners are cleared before the list is emptied; instances still held by
        // callers keep working but are no longer updated, and a later from() with the same gateway
        // creates a new object.
        for(WifiCondition cond:cachedWifiConditions){
            cond.resetToInit();
        }
        cachedWifiConditions.clear();
    }

    private void resetToInit(){
        affectedTargets.clear();
        conditonlistener = null;
    }

    @Override
    public String getConditionId() {
        return gatewayId;
    }

    @Override
    public void attachMonitor(Monitorable monitor) {
        if(monitor == null) return;
        // Duplicates are rejected by unique id, but a monitor whose id is null never matches, so
        // each attach adds it again.
        int idx = indexOfAffectedTargets(monitor.getUniqueId());
        if(idx < 0){
            affectedTargets.add(monitor);
        }
    }

    @Override
    public void detachMonitor(Monitorable monitor) {
        if(monitor != null) {
            detachMonitor(monitor.getUniqueId());
        }
    }

    @Override
    public void detachMonitor(String UDID) {
        int idx = indexOfAffectedTargets(UDID);
        if(idx >= 0) {
            affectedTargets.remove(idx);
        }
    }

    @Override
    public boolean isConditionOf(Monitorable monitor) {
        if(monitor == null)return false;
        return indexOfAffectedTargets(monitor.getUniqueId()) >= 0;
    }

    @Override
    public List<Monitorable> getMonitorList() {
        // ArrayList.clone gives a shallow copy: callers can change the returned list freely, but
        // the Monitorable objects are shared.
        return (List<Monitorable>)affectedTargets.clone();
    }

    @Override
    public void setOnConditionChangeListener(OnConditionChangeListener listener) {
        conditonlistener = listener;
    }

    @Override
    public OnConditionChangeListener getOnConditionChangeListener() {
        return conditonlistener;
    }

    /**
     * Linear scan comparing with equals; returns -1 for a null gateway or when no cached condition
     * matches.
     */
    private static int indexOfCachedWifiConditions(String gateway){
        if(gateway != null){
            int num = cachedWifiConditions.size();
            for(int i=0;i<num;i++){
                WifiCondition cond = cachedWifiConditions.get(i);
                if(gateway.equals(cond.getConditionId())){
                    return  i;
                }
            }
        }
        return -1;
    }

    private int indexOfAffectedTargets(String uDID){
        if(uDID != null){
            int num = affectedTargets.size();
            for(int i=0;i<num;i++){
                Monitorable tar = affectedTargets.get(i);
                if(uDID.equals(tar.getUniqueId())){
                    return  i;
                }
            }
        }
        return -1;
    }
}
