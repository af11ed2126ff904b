package com.cydalin.business.upgrade;

import android.os.Binder;

/**
 * Binder that UpdateService hands to the clients that bind it; gives them the service itself.
 */
public class UpgradeBinder extends Binder {

    private final UpdateService service;

    public UpgradeBinder(UpdateService service) {
        this.service = service;
    }

    public UpdateService getService() {
        return service;
    }
}
