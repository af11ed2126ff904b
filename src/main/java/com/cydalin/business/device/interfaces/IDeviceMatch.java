package com.cydalin.business.device.interfaces;

import com.cydalin.core.hal.bean.Device;

import java.util.List;

/**
 * Unlike IDeviceFind, matching takes the token and nodes in a single start call with no separate
 * load step. stopMatch also ends the timer, while stopMatchOnly leaves it running.
 */
public interface IDeviceMatch {
    /**
     * start match device
     */
    void startMatch(String token, String nodes);

    /**
     * stop the match(stop device match and stop timer)
     */
    void stopMatch();
    /**
     * stop match device
     */
    void stopMatchOnly();

    /**
     * reset the find duration time
     *
     * @param ms
     */
    void setFindDuration(long ms);


    /**
     * set the listener for matching
     *
     * @param listener
     */
    void setOnDeviceMatchListener(OnDeviceMatchListener listener);

    /**
     * Returns the listener given to setOnDeviceMatchListener.
     */
    OnDeviceMatchListener getOnDeviceMatchListener();

    /**
     * callback for matching Device
     */
    interface OnDeviceMatchListener {
        /**
         * callback for found device
         */
        void OnMatched(Device device);

        /**
         * when the Exception is caught
         *
         * @param ex
         */
        void onExceptionCaught(Exception ex);

        /**
         * when match is finished
         *
         * @param list
         */
        void OnMatchFinished(List<Device> list);
    }
}
