/*
 * Pairing flow: startPairing initializes the session, requestPairing sends a token with an adapter
 * id, and a PairingCallback hears onStarted and a result that pairs a success flag with the
 * found-device payload.
 */
package com.cydalin.spotmau.coredev.api;

import com.cydalin.spotmau.coredev.coap.payload.FindDeviceRes;

/**
 * 配对会话
 */
public interface PairingSession {

    /***
     *  配对初始化
     * ***/
    public void startPairing();
    /***
     *  设置结果回调
     * ***/
    void setPairingCallback(PairingCallback pairingCallback);
    void requestPairing(String token, String adapterId); // adapterId: 适配器id

    interface PairingCallback {
        void onStarted();
        void onResult(boolean success, FindDeviceRes findDeviceRes);
    }

}
