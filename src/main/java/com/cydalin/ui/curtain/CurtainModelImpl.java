/*
 * Keeps the latest curtain status decoded from the device and converts between its close
 * percentage and the bar's value. start reads the first status and registers for device events,
 * and destroy unregisters, so the two calls must be paired. Status changes from onNamedAttributes
 * and device updates from onDeviceUpdated both end in presenter.refreshData, which reads
 * getProgress again. Position writes check the user's rights, invert the value for every type but
 * LeftOpen, and report failures back through the presenter.
 */
package com.cydalin.ui.curtain;

import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ListUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.curtain.Curtain;
import com.cydalin.spotmau.dev.curtain.payload.CurtainStatusPayload;
import com.cydalin.spotmau.exception.HttpStatusChecker;
import com.cydalin.ui.devicesetting.detail.base.BaseDevDetailModel;
import com.cydalin.ui.room.util.RoomUtils;

import java.util.List;

public class CurtainModelImpl extends BaseDevDetailModel<CurtainPresenter> implements CurtainModel, IDeviceSourceOperation.DeviceAddedListener {
    /**
     * Null until start runs; getProgress treats null as 0.
     */
    private CurtainStatusPayload status;

    public CurtainModelImpl(String deviceId) {
        super(deviceId);
    }

    @Override
    public void destroy() {
        super.destroy();
        DeviceCenter.getInstance().removeDeviceAddListener((IDeviceSourceOperation.DeviceAddedListener) this);
    }

    @Override
    public int getProgress() {
        // Progress is the open share: a close_per of 30 gives 70, except for LeftOpen, which uses
        // close_per as is, matching setProgress. With no status yet it is 0, and
        // it also reads 0 while calibration is needed.
        int progress = status == null ? 0 : getCurtainType() == Curtain.CurtainType.LeftOpen
                ? status.close_per : 100 - status.close_per;
        return isMoving() ? 0 : progress;
    }

    @Override
    public void start() {
        super.start();
        DeviceCenter.getInstance().addDeviceAddListener((IDeviceSourceOperation.DeviceAddedListener) this);
        status = (CurtainStatusPayload) device.transformRealTimeStatus(device.getRealTimeStatus());
    }

    @Override
    public boolean isMoving() {
        // isMoving reports the need for boundary calibration, not motion; getProgress and the
        // presenter's drag handling both depend on it.
        return ((Curtain) device).needsBoundaryCalibration();
    }

    @Override
    public Curtain.CurtainType getCurtainType() {
        return ((Curtain) device).getCurtainType();
    }

    @Override
    public void onDeviceUpdated(DeviceBase deviceBase) {
        if (presenter == null || device == null) {
            return;
        }
        if (deviceBase.id.equals(device.id)) {
            presenter.refreshData();
        }
    }

    @Override
    public void setProgress(int progress) {
        int current = getProgress();
        // A value equal to the current one is dropped, so no command is sent when the bar lands
        // where it already was.
        if (progress == current) {
            return;
        }
        if (!RoomUtils.isManageable(device)) {
            presenter.showError(ResourceUtils.getString(R.string.device_no_permission));
            // refreshData after the error redraws the bar from the unchanged status, which undoes
            // the drag on screen.
            presenter.refreshData();
            return;
        }

        if (getCurtainType() != Curtain.CurtainType.LeftOpen) {
            // The inverse of getProgress: a bar value of 70 on a two-sided curtain is sent as 30.
            progress = 100 - progress;
        }

        ((Curtain) device).setPosition(progress, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                // Only failures produce feedback here; on success nothing changes until new status
                // comes in through onNamedAttributes.
                if (!HttpStatusChecker.isSuccess(code) && presenter != null) {
                    presenter.showError(ResourceUtils.getString(R.string.curtain_progress_fail));
                    presenter.refreshData();
                }
            }
        });
    }

    @Override
    public void onNamedAttributes(DeviceMonitor monitor, String desKey, List<String> names) {
        // Ignores monitors for other devices, and events with an empty key or no names.
        if (presenter == null || device == null || !monitor.device.id.equals(device.id)
                || TextUtils.isEmpty(desKey) || !ListUtils.isNotEmpty(names)) {
            return;
        }

        status = (CurtainStatusPayload) device.transformRealTimeStatus(desKey);
        presenter.refreshData();
    }
}
