package com.cydalin.spotmau.settings.impl;

import android.text.TextUtils;

import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;
import app.crypto.StaCipher;

/**
 * Only string values are encrypted (StaCipher, then StringUtils); ints, longs, booleans and
 * objects are stored unencrypted by the parent.
 */
public class EncryptedAppSettingManager extends AppSettingManagerImpl {

    @Override
    public void putString(int userTag, IAppSettingManager.ModuleType moduleType, String key, String value) {
        // empty values are stored unencrypted
        if (TextUtils.isEmpty(value)) {
            // Any value already stored under this key is replaced by an empty string, so
            // getString returns it empty.
            super.putString(userTag, moduleType, key, "");
            return;
        }

        super.putString(userTag, moduleType, key, StringUtils.bytesToString(StaCipher.encryptWithRawKey(value, StaCipher.keyToken)));
    }

    @Override
    public String getString(int userTag, IAppSettingManager.ModuleType moduleType, String key) {
        String cipherValue = super.getString(userTag, moduleType, key);

        // Missing or empty entries are returned as they are, without decryption.
        return TextUtils.isEmpty(cipherValue) ? cipherValue : StaCipher.decryptToString(StringUtils.stringToBytes(cipherValue), StaCipher.keyToken);
    }
}
