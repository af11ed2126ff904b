/*
 * Main screen contract for refresh and tab selection, listening for added devices, named attribute
 * changes and connection state changes.
 */
package com.cydalin.ui.mdb.contract;

import app.base.MvpPresenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;

public interface MainView extends MvpPresenter<MainPresenter>,
        IDeviceSourceOperation.DeviceAddedListener, MonitorHost.NamedAttributeListener, MonitorHost.ConnectStateListener {

    void refresh();

    void selectTab(int index);
}
