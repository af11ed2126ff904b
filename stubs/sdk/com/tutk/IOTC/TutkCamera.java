/*
 * Stand-in for the camera P2P SDK (com.tutk.IOTC, native, not served by any registry): a camera
 * with its UID and password. No device is reachable through the stand-in, so connect() reports
 * CONNECTION_STATE_CONNECT_FAILED to the IOTC listeners and to the TutkCameraListener.
 */
package com.tutk.IOTC;

public class TutkCamera extends Camera {

    public interface TutkCameraListener {
        void receiveConnectChanged(TutkCamera camera, int state);

        void receiveIPCPlaying();
    }

    public String mName;
    public String mUID;
    private String mPassword;
    public boolean mEnableDither;
    private int isSupportTimeZone;
    public transient TutkCameraListener l;

    public TutkCamera(String name, String uid, String password) {
        this.mName = name;
        this.mUID = uid;
        this.mPassword = password;
    }

    public String getUID() {
        return mUID;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    /** Whether the device said it keeps a time zone; no device answers, so 0. */
    public int getIsSupportTimeZone() {
        return isSupportTimeZone;
    }

    public void connect() {
        CALLBACKS.execute(new Runnable() {
            @Override
            public void run() {
                sessionConnected = false;
                for (IRegisterIOTCListener listener : listenersCopy()) {
                    listener.receiveSessionInfo(TutkCamera.this, CONNECTION_STATE_CONNECT_FAILED);
                }
                TutkCameraListener cl = l;
                if (cl != null) {
                    cl.receiveConnectChanged(TutkCamera.this, CONNECTION_STATE_CONNECT_FAILED);
                }
            }
        });
    }

    public void disconnect() {
        sessionConnected = false;
    }
}
