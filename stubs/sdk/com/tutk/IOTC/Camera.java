/*
 * Stand-in for the camera P2P SDK (com.tutk.IOTC, native, not served by any registry). A camera
 * session object: it keeps its listeners and channel requests, but no device is reachable
 * through it, so a connect reports a failed session, channel starts report failure, IO control
 * messages are dropped, and no frame ever arrives (so there is nothing to snapshot).
 */
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Camera {
    private static final String TAG = "IOTCamera";
    /** Session result reported when no device could be reached. */
    public static final int CONNECTION_STATE_CONNECT_FAILED = 8;

    /** SDK callbacks come from a worker thread, as a network SDK's would. */
    static final ExecutorService CALLBACKS = Executors.newSingleThreadExecutor();

    private final transient List<IRegisterIOTCListener> listeners = new ArrayList<IRegisterIOTCListener>();
    private transient CameraListener cameraListener;
    protected transient boolean sessionConnected;

    public boolean registerIOTCListener(IRegisterIOTCListener listener) {
        synchronized (listeners) {
            if (listener == null || listeners.contains(listener)) {
                return false;
            }
            return listeners.add(listener);
        }
    }

    public boolean unregisterIOTCListener(IRegisterIOTCListener listener) {
        synchronized (listeners) {
            return listeners.remove(listener);
        }
    }

    protected List<IRegisterIOTCListener> listenersCopy() {
        synchronized (listeners) {
            return new ArrayList<IRegisterIOTCListener>(listeners);
        }
    }

    public void SetCameraListener(CameraListener listener) {
        this.cameraListener = listener;
    }

    public boolean isSessionConnected() {
        return sessionConnected;
    }

    public boolean isChannelConnected(int avChannel) {
        return false;
    }

    /** Starting a channel needs a session; without one the listeners hear of the failure. */
    public void start(final int avChannel) {
        CALLBACKS.execute(new Runnable() {
            @Override
            public void run() {
                for (IRegisterIOTCListener l : listenersCopy()) {
                    l.receiveChannelInfo(Camera.this, avChannel, CONNECTION_STATE_CONNECT_FAILED);
                }
            }
        });
    }

    public void stop(int avChannel) {
        Log.d(TAG, "stop channel " + avChannel);
    }

    public void sendIOCtrl(int avChannel, int type, byte[] data) {
        Log.w(TAG, "no session: IO control 0x" + Integer.toHexString(type) + " on channel " + avChannel + " dropped");
    }

    public void startShow(int avChannel, boolean restart, boolean isSoftCodec, boolean autoCollectJpg) {
        Log.w(TAG, "no session: no video on channel " + avChannel);
    }

    public void stopShow(int avChannel) {
        Log.d(TAG, "stop show " + avChannel);
    }

    public void startListening(int avChannel, boolean restart) {
        Log.w(TAG, "no session: no audio on channel " + avChannel);
    }

    public void stopListening(int avChannel) {
        Log.d(TAG, "stop listening " + avChannel);
    }

    public void startSpeaking(int avChannel) {
        Log.w(TAG, "no session: cannot speak on channel " + avChannel);
    }

    public void stopSpeaking(int avChannel) {
        Log.d(TAG, "stop speaking " + avChannel);
    }

    /** No frame ever arrives through the stand-in, so there is none to give. */
    public Bitmap Snapshot(int avChannel) {
        return null;
    }

    /**
     * Would write the next frame to path and then tell the CameraListener; no frame ever arrives
     * through the stand-in, so nothing is written and nothing is reported.
     */
    public void setSnapshot(Context context, String path) {
        Log.w(TAG, "no frame to snapshot into " + path + " (listener " + cameraListener + ")");
    }
}
