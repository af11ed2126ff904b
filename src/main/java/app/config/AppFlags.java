/*
 * Holds one mutable global switch, off until code sets it true.
 */
package app.config;

/**
 * 功能模块开关
 */
public class AppFlags {
    public static boolean enabled = false;
}
