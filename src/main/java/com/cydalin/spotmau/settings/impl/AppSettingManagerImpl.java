/*
 * Reads and writes settings in private SharedPreferences files. The file is chosen per call: tag 0
 * picks the app-wide file, and any other tag picks a file named after the current user id, which
 * itself lives in the app-wide file. Every stored key is the module name followed directly by the
 * given key, with no separator. Objects are Java-serialized and kept as Base64 strings. Writes use
 * apply, so later reads through the same SharedPreferences see them even before they reach disk.
 */
package com.cydalin.spotmau.settings.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.cydalin.spotmau.cache2.AppSettingProvider;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class AppSettingManagerImpl implements IAppSettingManager {
    @Override
    public int getInt(int userTag, ModuleType moduleType, String key, int defaultValue) {
        // The preferences file is looked up again on every call, so a change of current user id
        // takes effect on the next call with a non-zero tag.
        SharedPreferences sp = App.getInstance().getApplication().getSharedPreferences(getPrefsName(userTag), Context.MODE_PRIVATE);
        if (sp != null) {
            // The key is the module name directly followed by key. If nothing is stored under it,
            // defaultValue is returned.
            return sp.getInt(moduleType.getName() + key, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public boolean getBoolean(int userTag, ModuleType moduleType, String key, boolean defaultValue) {
        SharedPreferences sp = App.getInstance().getApplication().getSharedPreferences(getPrefsName(userTag), Context.MODE_PRIVATE);
        if (sp != null) {
            return sp.getBoolean(moduleType.getName() + key, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public String getString(int userTag, ModuleType moduleType, String key) {
        SharedPreferences sp = App.getInstance().getApplication().getSharedPreferences(getPrefsName(userTag), Context.MODE_PRIVATE);
        if (sp != null) {
            // Returns null when the key is absent, since this getter takes no default.
            return sp.getString(moduleType.getName() + key, null);
        }
        return null;
    }

    @Override
    public long getLong(int userTag, ModuleType moduleType, String key, long defaultValue) {
        SharedPreferences sp = App.getInstance().getApplication().getSharedPreferences(getPrefsName(userTag), Context.MODE_PRIVATE);
        if (sp != null) {
            return sp.getLong(moduleType.getName() + key, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public void putBoolean(int userTag, ModuleType moduleType, String key, boolean value) {
        SharedPreferences sp = App.getInstance().getApplication().getSharedPreferences(getPrefsName(userTag), Context.MODE_PRIVATE);
        if (sp != null) {
            // apply updates memory at once and writes to disk in the background, without reporting
            // failures.
            sp.edit().putBoolean(moduleType.getName() + key, value).apply();
        }
    }

    @Override
    public void putInt(int userTag, ModuleType moduleType, String key, int value) {
        SharedPreferences sp = App.getInstance().getApplication().getSharedPreferences(getPrefsName(userTag), Context.MODE_PRIVATE);
        if (sp != null) {
            sp.edit().putInt(moduleType.getName() + key, value).apply();
        }
    }

    @Override
    public void putString(int userTag, ModuleType moduleType, String key, String value) {
        SharedPreferences sp = App.getInstance().getApplication().getSharedPreferences(getPrefsName(userTag), Context.MODE_PRIVATE);
        if (sp != null) {
            sp.edit().putString(moduleType.getName() + key, value).apply();
        }
    }

    @Override
    public void putLong(int userTag, ModuleType moduleType, String key, long value) {
        SharedPreferences sp = App.getInstance().getApplication().getSharedPreferences(getPrefsName(userTag), Context.MODE_PRIVATE);
        if (sp != null) {
            sp.edit().putLong(moduleType.getName() + key, value).apply();
        }
    }

    /**
     * Reverses putValue: it takes the Base64 string stored under the prefixed key, decodes it, and
     * deserializes one object. Returns null when nothing is stored.
     */
    @Override
    public Object getObject(int userTag, ModuleType moduleType, String key) {
        SharedPreferences sp = App.getInstance().getApplication().getSharedPreferences(getPrefsName(userTag), Context.MODE_PRIVATE);
        if (sp == null)
            return null;

        Object obj = null;
        String wholeKey = moduleType.getName() + key;
        String value = sp.getString(wholeKey, null);
        if (value != null) {
            byte[] objData = Base64.decode(value, Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(objData);
            try {
                ObjectInputStream ois = new ObjectInputStream(bais);
                // If the stream header or the object cannot be read, for example a class no longer
                // matches, the catch leaves obj null.
                obj = ois.readObject();
            } catch (Exception e) {
                // unreadable data yields null
            }
        }
        return obj;
    }

    /**
     * value should be Serializable. If it is not, writeObject throws NotSerializableException, an
     * IOException, which is printed, and nothing is stored.
     */
    @Override
    public void putValue(int userTag, ModuleType moduleType, String key, Object value) {
        SharedPreferences sp = App.getInstance().getApplication().getSharedPreferences(getPrefsName(userTag), Context.MODE_PRIVATE);
        if (sp == null)
            return;

        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bo);
            out.writeObject(value);

            // Base64.DEFAULT may insert line breaks. getObject decodes with the same flag, so the
            // stored string round-trips.
            String newData = new String(Base64.encode(bo.toByteArray(), Base64.DEFAULT));
            SharedPreferences.Editor editAction = sp.edit();
            editAction.putString(moduleType.getName() + key, newData);
            editAction.apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // stores the given value as the current user id
    @Override
    public void remove(String key) {
        // Writes through the plain manager into the app-wide file (tag 0), even when called on the
        // encrypted subclass. Later calls with a non-zero tag then use the file named after this
        // value.
        AppSettingProvider.getSettings().putString(0, IAppSettingManager.ModuleType.USER, "cur_user_id", key);
    }

    @Override
    public String getSettingsTag() {
        // Always reads through the plain manager, so the encrypted subclass sees the user id as
        // stored. Returns null if no current user id was ever saved.
        return AppSettingProvider.getSettings().getString(0, ModuleType.USER, "cur_user_id");
    }

    // 0 selects the app-wide preferences, anything else the current user's
    private String getPrefsName(int type) {
        if (type == 0) {
            return "setting_app";
        } else {
            // String concatenation turns a null tag into "setting_user_null", so all non-zero-tag
            // settings then share that one file.
            return "setting_user_" + getSettingsTag();
        }
    }
}
