package com.cydalin.business.device.interfaces;

import com.cydalin.core.hal.bean.Device;
import com.cydalin.exception.BaseRuntimeException;

import java.util.List;

/**
 * Two levels of control. The module calls take the db token and pair up as load/unload and
 * start/stop. startFind, stopFind and stopFindOnly act on the current search only. Search problems
 * are delivered through onDeviceFindExceptionCaught as BaseRuntimeException, next to per-device
 * and whole-list callbacks.
 */
public interface IDeviceFind {
    /**
     * 功能描述：设备查找开发接口。
     * 1 开启设备查找{@link #startDeviceFindModule(String)}。
     * 2 获取当前设备查找状态{@link #isFinding()}。
     * 3 设置查找设备节点{@link #startFind(String)}　{@link #startFind(String, String)}。
     * 4 过程中可以设置监听器{@link #setOnDeviceFindListener(OnDeviceFindListener)}
     * 获取过程数据，比如集合变化，异常信息等中解释的回调希望。
     * 5 必要包括找到过程中，定时器控制、设备查找时间、频率、空时间等，整个过程中可以调用
     * {@link #setFindDuration(long)} {@link #setFrequency(long)}。
     * 6 主动停止设备查找{@link #stopFind()}
     * 7 关闭设备查找{@link #stopDeviceFindModule(String)}。
     * 8 回收资源{@link #unloadDeviceFindModule(String)}。
     *
     * @param token db存储设备使用token
     * @return 是否开启成功
     */
    boolean loadDeviceFindModule(String token);

    /**
     * 设置开始设备拓扑查找。
     *
     * @param token db存储设备使用token
     */
    void startDeviceFindModule(String token);

    /**
     * 设置停止设备拓扑查找。
     *
     * @param token db存储设备使用token
     */
    void stopDeviceFindModule(String token);

    /**
     * 卸载设备拓扑查找。
     *
     * @param token db存储设备使用token
     */
    void unloadDeviceFindModule(String token);

    /**
     * 判断当前是否处于搜索状态：搜索就是否在执行过程中。
     *
     * @return true：正在处于设备查找状态中；false：处于空闲状态中。
     */
    boolean isFinding();

    /**
     * 启动设备查找
     */
    void startFind(String nodes);

    /**
     * 启动设备查找
     */
    void startFind(String nodes, String callback);

    //设置设备查找时间
    void setFindDuration(long ms);

    //设置设备查找间隔
    void setFrequency(long ms);

    //设置设备查找监听器
    void setOnDeviceFindListener(IDeviceFind.OnDeviceFindListener listener);

    //停止设备查找，不包括停止定时器
    void stopFindOnly();

    //停止设备查找
    void stopFind();

    /**
     * 设备查找监听器
     */
    interface OnDeviceFindListener {
        /**
         * 当找到新设备时回调
         *
         * @param dev 设备信息对象
         */
        void onDeviceFound(Device dev);

        /**
         * 当重新发现设备列表时发生
         *
         * @param list 设备查找到的在线设备
         */
        void onDeviceFindFinished(List<Device> list);

        /**
         * 当查找过程中发生了异常的回调
         */
        void onDeviceFindExceptionCaught(BaseRuntimeException e);
    }

}
