/*
 * Declares a settings store in which every typed put and get is addressed by three parts: an int
 * setting type, a ModuleType and a unique key string. The int, long and boolean getters take a
 * caller-supplied default. getString and getObject take none. putValue accepts any Object. remove
 * takes only a bare key, without the setting type or module that the other methods use.
 */
package com.cydalin.spotmau.settings.interfaces;

public interface IAppSettingManager {

    enum ModuleType {
        APP("APP"),
        USER("USER"),
        FAMILY("FAMILY"),
        DEVICE("DEVICE"),
        SCENE("SCENE"),
        DLOCK("DLOCK"),
        IPC("IPC"),
        MDB("MDB"),
        MESSAGE("MESSAGE");

        /**
         * Each constant's name string is spelled the same as its identifier, so getName returns
         * the same text as name() does today. Renaming a constant does not change the stored
         * string.
         */
        private final String name;

        ModuleType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    String getSettingsTag();

    void remove(String key);

    void putValue(final int settingType, final ModuleType module, final String uniqueKey, final Object value);

    void putString(final int settingType, final ModuleType module, final String uniqueKey, final String value);

    void putInt(final int settingType, final ModuleType module, final String uniqueKey, final int value);

    void putLong(final int settingType, final ModuleType module, final String uniqueKey, final long value);

    void putBoolean(final int settingType, final ModuleType module, final String uniqueKey, final boolean value);

    int getInt(final int settingType, final ModuleType module, final String uniqueKey, int defaultValue);

    long getLong(final int settingType, final ModuleType module, final String uniqueKey, long defaultValue);

    boolean getBoolean(final int settingType, final ModuleType module, final String uniqueKey, boolean defaultValue);

    String getString(final int settingType, final ModuleType module, final String uniqueKey);

    Object getObject(final int settingType, final ModuleType module, final String uniqueKey);
}
