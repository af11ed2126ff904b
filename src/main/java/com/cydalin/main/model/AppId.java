/*
 * Holds the app id the server returns on device creation.
 */
package com.cydalin.main.model;

public class AppId {
    public String app_id;

    @Override
    public String toString() {
        return "AppId [app_id=" + app_id + "]";
    }
}
