/*
 * Tracks one device's time-limited secure key through the states None, Acquiring, Valid and
 * Expired, with all access synchronized on the instance. setKey with text starts the validity
 * clock and moves the key to Valid; beginAcquire marks a fetch in progress, and cancelAcquire
 * undoes that. refreshStatus and checkStatus recompute None, Valid or Expired from the set time,
 * but leave Acquiring alone until setKey or cancelAcquire ends it. Times use
 * SystemClock.elapsedRealtime, so wall-clock changes do not shift expiry.
 */
package com.cydalin.spotmau.coredev.coap.extend;

import android.os.SystemClock;
import android.text.TextUtils;

/**安全码
 */
public class SecureKey {
    private String key;
    /**
     * Validity in seconds; as a short it tops out at 32767, and times 1000 it still fits in the
     * int arithmetic of isExpired.
     */
    private short validitySeconds = 7200;//有效时长，单位秒
    private KeyStatus status = KeyStatus.None;
    private long acquireStartTime = -1;
    private long keySetTime = -1;

    public SecureKey(String deviceId) {
        // The deviceId is not stored; this gives an instance with no key, status None and 7200 s
        // validity.
        this(deviceId, null, (short) 7200);
    }

    public SecureKey(String deviceId, String key, short validitySeconds) {
        setKey(key);
        this.validitySeconds = validitySeconds;
    }

    public void setValiditySeconds(short validitySeconds) {
        this.validitySeconds = validitySeconds;
    }

    public synchronized KeyStatus checkStatus() {
        refreshStatus();
        return status;
    }

    private synchronized void setStatus(KeyStatus status) {
        this.status = status;
    }

    private synchronized void markAcquireStart() {
        acquireStartTime = SystemClock.elapsedRealtime();
    }

    public synchronized void setKey(String key) {
        if (TextUtils.isEmpty(key)) {
            // Clearing an already-empty key changes nothing. Otherwise the key, both timestamps
            // and the status are reset, which also ends an Acquiring state.
            if (!KeyStatus.None.equals(status)) {
                this.key = null;
                keySetTime = -1;
                acquireStartTime = -1;
                setStatus(KeyStatus.None);
            }
        } else {
            this.key = key;
            keySetTime = SystemClock.elapsedRealtime();
            acquireStartTime = -1;
            setStatus(KeyStatus.Valid);
        }
    }

    public synchronized void refreshStatus() {
        // Acquiring is left as is, so a pending fetch is not reported as None or Expired.
        // Otherwise a missing set time gives None, and a set time gives Expired or Valid by
        // isExpired.
        if (KeyStatus.Acquiring.equals(status)) {
            return;
        }
        if (keySetTime < 0) {
            setStatus(KeyStatus.None);
        } else if (isExpired()) {
            setStatus(KeyStatus.Expired);
        } else {
            setStatus(KeyStatus.Valid);
        }
    }

    public synchronized KeyStatus getCurrentStatus() {
        return status;
    }

    public synchronized long getAcquireStartTime() {
        return acquireStartTime;
    }

    public synchronized String getKey() {
        return key;
    }

    public synchronized boolean isExpired() {
        // Expiry comes 5 s early: with 7200 s the limit is 7200*1000-5000 = 7,195,000 ms, so a key
        // set at 1,000 ms counts as expired from 7,196,000 ms on.
        return keySetTime < 0 || SystemClock.elapsedRealtime() - keySetTime >= validitySeconds * 1000 - 5000;
    }

    public synchronized void beginAcquire() {
        // This tests the stored status without refreshing, so a key that timed out but was not yet
        // refreshed still reads Valid and no acquisition starts.
        if (KeyStatus.Valid.equals(status)) {
            return;
        }
        setStatus(KeyStatus.Acquiring);
        markAcquireStart();
    }

    public synchronized void cancelAcquire() {
        // Only an Acquiring key drops to None. The old key and set time stay, so a later
        // refreshStatus can turn an expired key back into Expired.
        if (KeyStatus.Acquiring.equals(status)) {
            setStatus(KeyStatus.None);
        }
    }


    public enum KeyStatus {
        Valid, None, Expired, Acquiring;
    }
}
