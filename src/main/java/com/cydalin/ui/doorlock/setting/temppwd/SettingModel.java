/*
 * Keeps the lock's temporary passwords in a local cache, encrypted under one random key per sync,
 * and reads them back. syncDoorUsers clears the user's entries for the device and fetches the
 * password list from the lock. It pads each password with 13 random digits on both sides, encrypts
 * it with a new key, saves the entries, then stores that key in KeyCache after encrypting it with
 * StaCipher. fetchPassword reverses these steps and remembers the cipher text it read, which
 * releaseKey later deletes. Results reach the presenter only through the listener set by
 * setPresenter.
 */
package com.cydalin.ui.doorlock.setting.temppwd;

import android.content.Intent;
import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.db.bean.DeviceCredential;
import com.cydalin.spotmau.db.bean.EZKey;
import com.cydalin.spotmau.dev.door.DoorLockV4;
import com.cydalin.spotmau.dev.door.bean.DlockPwdPayload;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.ui.base.DoorLockModel;
import com.cydalin.ui.doorlock.cache.KeyCache;
import com.cydalin.ui.doorlock.cache.TempPwdCache;
import com.cydalin.ui.crypto.CryptoUtil;
import app.component.AppServices;
import app.crypto.StaCipher;

import java.util.ArrayList;

public class SettingModel extends DoorLockModel implements SettingDataSource {

    /**
     * Cipher text of the entry last read by fetchPassword. releaseKey deletes exactly this entry
     * and then clears it, so calling releaseKey before any fetch passes null.
     */
    private String cipherText;
    /**
     * Key made by the latest successful sync; this is the key saved to KeyCache.
     */
    byte[] sessionKey;
    SettingModelListener listener;

    /**
     * {@inheritDoc}
     *
     * @see DoorLockModel#DoorLockModel(Intent)
     */
    public SettingModel(Intent intent) {
        super(intent);
    }

    /**
     * Returns the stored key decrypted with StaCipher, or null when no key is stored or decryption
     * throws; the exception message is only logged.
     */
    private String loadKey(int userID, String deviceId) {
        String key = KeyCache.getKey(userID, deviceId);
        if (key != null && !TextUtils.isEmpty(key)) {
            try {
                return StaCipher.decryptToString(StringUtils.decodeBase64(key), StaCipher.keyToken);
            } catch (Exception ex) {
                SpLogger.logDebug("TokenUtils", ex.getMessage());
            }
        }

        return null;
    }

    public static int getUserId() {
        return AppServices.getUserManager().getUserId();
    }

    /**
     * Returns null unless both the cached cipher text and its key exist. Otherwise it decrypts,
     * re-encodes and decodes the text, then uses extractCode to cut out the six characters after
     * the 13-digit padding.
     */
    public String fetchPassword(int userId, String deviceId) {
        String password;
        cipherText = TempPwdCache.getTempPwd(userId, deviceId);
        String token = loadKey(userId, deviceId);

        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(cipherText)) {
            String text = StringUtils.encodeBase64(CryptoUtil.decrypt(cipherText, StringUtils.decodeBase64(token), "AES"));
            password = StringUtils.decodeText(text);
            if (password != null) {
                return extractCode(password);
            }
        }

        return null;
    }

    /**
     * The cache count is narrowed to int.
     */
    public int getCount(int userId, String deviceId) {
        return (int) TempPwdCache.countTempPwd(userId, deviceId);
    }

    /**
     * Thirteen characters, each a digit from 0 to 9 taken from Math.random; used as padding around
     * a password.
     */
    public StringBuilder randomDigits() {
        StringBuilder result = new StringBuilder();
        int n = 13;
        for (int i = 0; i < n; i++) {
            result.append(String.valueOf((int) (Math.random() * 10)));
        }

        return result;
    }

    /**
     * Falls back from name to phone to email. If all three are empty, the email value is returned
     * as it is.
     */
    public String getUserName() {
        User user = AppServices.getComponents().getUserManager().getUser();
        String username = user.name;
        if (TextUtils.isEmpty(username)) {
            username = user.phone;
        }
        if (TextUtils.isEmpty(username)) {
            username = user.email;
        }

        return username;
    }

    public void syncDoorUsers(DoorLockV4 lockV4, int userId, String deviceId) {
        // The old entries and key are deleted before the request is sent, so they are gone even if
        // the lock's reply fails.
        updatePassword(true, null, userId, deviceId);

        ArrayList<DlockPwdPayload> payloads = new ArrayList<>();
        lockV4.reqPasswordList(new ResultCallback<ArrayList<DlockPwdPayload>>() {
            @Override
            public void onResultCallback(int mode, ArrayList<DlockPwdPayload> datum) {
                if (mode == 200 && datum != null && datum.size() > 0) {
                    ArrayList<DeviceCredential> passwords = new ArrayList<>();
                    int uid = getUserId();
                    // One fresh key per sync, so every entry saved in this pass shares it. Entries
                    // are stored under the current user id, not the userId argument.
                    sessionKey = CryptoUtil.generateKey(256);
                    for (DlockPwdPayload payload : datum) {
                        // For example, a p value of "654321" becomes 13 digits + "654321" + 13
                        // digits, 32 characters in all, before encryption.
                        Object object = wrapWithRandom(payload.p);
                        object = CryptoUtil.encrypt((String) object, sessionKey);
                        passwords.add(new DeviceCredential(null, payload.i, (String) object, uid, lockV4.id));
                    }
                    TempPwdCache.saveTempPwds(passwords);

                    saveToken(sessionKey, lockV4);
                }

                // Runs after every reply, success or not. A 200 reply with an empty list also
                // reports 200.
                if (null != listener) listener.onError(mode);
            }
        });
    }

    /**
     * true wipes every entry and the key for this user and device; false removes only the entry
     * matching password.
     */
    public void updatePassword(boolean hasTempPwd, String password, int userId, String deviceId) {
        if (hasTempPwd) {
            TempPwdCache.deleteAllTempPwd(userId, deviceId);
            KeyCache.deleteKey(userId, deviceId);
        } else {
            TempPwdCache.deleteTempPwd(userId, deviceId, password);
        }
    }

    /**
     * Skips the 13-digit prefix added by wrapWithRandom and keeps the next six characters. For
     * example, "1234567890123" + "654321" + ... gives "654321". The input must be at least 19
     * characters long.
     */
    private String extractCode(String ts) {
        return ts.substring(13, 19);
    }

    /**
     * The clear request's reply is not read. The listener, which setPresenter must already have
     * set, gets 200 and flag straight after the request is sent.
     */
    public void setRemoteState(DoorLockV4 lockV4, boolean flag) {
        lockV4.reqClearPassword(new ResultCallback<JsonPayload2>() {
            @Override
            public void onResultCallback(int i, JsonPayload2 jsonPayload2) {

            }
        });

        listener.onStateChanged(200, flag);
    }

    public void releaseKey(int userId, String deviceId) {
        TempPwdCache.deleteTempPwd(userId, deviceId, cipherText);
        cipherText = null;
    }

    /**
     * Deletes the stored key for the current user and lockV4's id; the userId and deviceId
     * arguments are not read.
     */
    public void resetToken(int userId, String deviceId, DoorLockV4 lockV4) {
        saveToken(null, lockV4);
    }

    private String wrapWithRandom(String password) {
        return new StringBuilder().append(randomDigits()).append(password).append(randomDigits()).toString();
    }

    /**
     * A null token deletes the key for the current user and lock. Otherwise the key is encrypted
     * with StaCipher and saved; if encryption throws, the message is logged and the entry is saved
     * with a null value.
     */
    private void saveToken(byte[] token, DoorLockV4 lockV4) {
        if (token == null) {
            int uid = getUserId();
            KeyCache.deleteKey(uid, lockV4.id);
            return;
        }

        String result = null;
        if (token != null) {
            String tmp;
            try {
                tmp = StringUtils.bytesToString(StaCipher.encryptText(StringUtils.bytesToString(token), StaCipher.keyToken));
                result = tmp;
            } catch (Exception ex) {
                SpLogger.logDebug("TokenUtils", ex.getMessage());
            }
        }
        int uid = getUserId();
        KeyCache.saveKey(new EZKey(uid, lockV4.id, result));
    }

    /**
     * Must run before setRemoteState, which calls the listener without a null check; syncDoorUsers
     * does check for null.
     */
    public void setPresenter(SettingModelListener listener) {
        this.listener = listener;
    }

    /**
     * onError is called after every sync reply with its result code, 200 included.
     */
    public interface SettingModelListener {

        /**
         * 状态发生改变的监听
         */
        void onStateChanged(int mode, boolean state);

        /**
         * 密码列表同步结束
         */
        void onError(int mode);
    }
}
