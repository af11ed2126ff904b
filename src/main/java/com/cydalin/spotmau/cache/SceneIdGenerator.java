/*
 * Hands out int ids from three independent synchronized counters, and also clones scene bean lists
 * and orders condition beans by key. Two counters start from milliseconds of uptime since class
 * load, and one starts from wall-clock seconds. Each counter returns that elapsed value, or its
 * previous id plus one when the value is not larger. This means calls made within the same
 * millisecond or second still get a larger id from the same counter. The counters share no state,
 * so ids from different methods can collide.
 */
package com.cydalin.spotmau.cache;

import android.os.SystemClock;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.scene.bean.CndBean;
import com.cydalin.spotmau.scene.bean.IntelligentBean;

import java.util.ArrayList;
import java.util.Comparator;

public class SceneIdGenerator {
    /**
     * Each counter starts at -1, below any non-negative computed value, so the first call takes
     * the elapsed value.
     */
    private static int lastSecondId = -1;

    // 自动场景使用
    private static int lastIntelligentId = -1;

    // 手动场景使用
    private static int lastCacheSceneId = -1;

    /**
     * 类加载时的uptime, 作为ID计算的起点
     */
    private static final long startUptime = SystemClock.uptimeMillis();


    /**
     * 手动场景专用
     */
    public static synchronized int nextCacheSceneId(){
        long interval = SystemClock.uptimeMillis() - startUptime;
        // The cast keeps only the low 32 bits of the millisecond count, so after about 24.8 days
        // since class load the value wraps. Math.abs then folds a negative wrap back to positive.
        int id = Math.abs((int)interval);
        // Example: a call at 500 ms returns 500. A second call still at 500 ms returns 501, and a
        // later call at 900 ms returns 900.
        if( lastCacheSceneId>= id){
            lastCacheSceneId++;
        }else {
            lastCacheSceneId = id;
        }
        return lastCacheSceneId;
    }


    /**
     * 自动场景专用
     */
    public static synchronized int nextIntelligentId(){
        long interval = SystemClock.uptimeMillis() - startUptime;
        int id = Math.abs((int)interval);
        // Logs the elapsed time, the derived id and the previous id before choosing between them.
        SpLogger.logDebug("createCacheScene",
                "interval:" + interval + " id" + id + " lastIntelligentId" + lastIntelligentId);
        if( lastIntelligentId >= id){
            lastIntelligentId++;
        }else {
            lastIntelligentId = id;
        }
        return lastIntelligentId;
    }

    /**
     * 秒级
     */
    public static synchronized int nextSecondId(){
        long interval = System.currentTimeMillis()/1000;
        int id = Math.abs((int)interval);
        // A computed value of zero is raised to 1 before the comparison.
        if(id==0) id++;
        // Keeps ids strictly increasing. A second call within the same second (id 100) returns
        // 101.
        if( lastSecondId >= id){
            lastSecondId++;
        }else {
            lastSecondId = id;
        }
        return lastSecondId;
    }

    /**
     * 克隆IntelligentBean列表, 跳过null元素
     * 自动场景使用
     *
     * @return 克隆后的列表, 参数为null时返回null
     */
    public static ArrayList<IntelligentBean> cloneIntelligentBeans(ArrayList<IntelligentBean> intelligentBeans) {
        ArrayList<IntelligentBean> cloneIntelligentBeans = null;
        // A null list returns null rather than an empty list.
        if (intelligentBeans == null) {
            return cloneIntelligentBeans;
        }
        cloneIntelligentBeans = new ArrayList<IntelligentBean>();
        for (IntelligentBean intelligentBean : intelligentBeans) {
            if (intelligentBean == null) {
                continue;
            }
            // A bean whose clone throws is only logged and left out, so the result can be shorter
            // than the input.
            try {
                cloneIntelligentBeans.add(intelligentBean.clone());
            } catch (CloneNotSupportedException e) {
                SpLogger.logDebug("克隆异常");
            }
        }
        return cloneIntelligentBeans;
    }
    /**
     * Orders beans by their key field through compareTo. A null b1 or a null b1.key throws
     * NullPointerException.
     */
    public static class CndKeyComparator implements Comparator<CndBean> {
        @Override
        public int compare(CndBean b1, CndBean b2) {
            return b1.key.compareTo(b2.key);
        }
    }
}
