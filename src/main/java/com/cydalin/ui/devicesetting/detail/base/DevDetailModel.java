/*
 * Contract for a device detail model: connection queries, lifecycle through start and destroy, and
 * the link back to its presenter.
 */
package com.cydalin.ui.devicesetting.detail.base;

import app.base.BaseModel;

public interface DevDetailModel<P> extends BaseModel{
    boolean isBleConnected();
    boolean isSleeping();
    void destroy();
    boolean isRemoteConnected();
    boolean isDeviceFound();
    void start();
    void setPresenter(P presenter);
}
