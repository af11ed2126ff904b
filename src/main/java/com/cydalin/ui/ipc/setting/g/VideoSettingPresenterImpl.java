/*
 * Keeps the video settings page in step with the camera through VideoSettingModel. The constructor
 * attaches the view and registers three device listeners on the model, and detachView removes
 * them. start draws both rows and then, if connected, fetches run_status and video_flip, redrawing
 * on success. Listener events naming either watched attribute, and any connection change for this
 * camera, trigger the same refresh; a reconnect also fetches again. Row clicks are checked in a
 * fixed order: connection, permission, closed.
 */
package com.cydalin.ui.ipc.setting.g;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.attr.Attr;
import com.cydalin.spotmau.dev.ipc.QualityLevel;
import com.cydalin.spotmau.exception.HttpStatusChecker;
import com.cydalin.ui.BasePresenter;

import java.util.List;

public class VideoSettingPresenterImpl extends BasePresenter<VideoSettingView> implements VideoSettingPresenter, MonitorHost.NamedAttributeListener, MonitorHost.ConnectStateListener, MonitorHost.AttributeListener {
    /**
     * Serves both as the fetch list and as the filter for the two attribute listeners; changes to
     * any other attribute cause no redraw.
     */
    private static final String[] watchedAttrs = new String[]{"run_status", "video_flip"};
    private VideoSettingModel model;

    public VideoSettingPresenterImpl(VideoSettingView view, VideoSettingModel model) {
        this.model = model;

        // Called last so that model is set before attachView adds listeners through it.
        attachView(view);
    }

    private void loadAttributes() {
        // isOnline here is the model's remote-connection check, so nothing is requested while
        // disconnected; onConnectState calls this again on reconnect.
        if (!model.isOnline())
            return;

        if (isViewAttached() && model.needShowLoading()) {
            getView().showLoading(ResourceUtils.getString(R.string.global_loading));
        }

        model.getIpc().reqGetAttrs(watchedAttrs, new ResultCallback<List<Attr>>() {
            @Override
            public void onResultCallback(int i, List<Attr> attrs) {
                // The dialog is dismissed only while a view is attached; the redraw on success
                // runs anyway, and refresh checks for a view itself.
                if (isViewAttached()) {
                    getView().dismissDialog();

                    // The failure message appears only when needShowLoading holds, the same
                    // condition that showed the loading dialog.
                    if (!HttpStatusChecker.isSuccess(i) && model.needShowLoading()) {
                        getView().showMessage(ResourceUtils.getString(R.string.global_loading_status_fail));
                    }
                }

                if (HttpStatusChecker.isSuccess(i)) {
                    refresh();
                }
            }
        });
    }

    private void updateFlipView() {
        if (isViewAttached()) {
            int flipModeIndex = model.getFlipIndex();
            // Both rows use the same enabled rule: connected, not closed and permitted; the arrow
            // is always passed as true.
            boolean enabled = model.isOnline() && !model.isClosed() && model.hasPermission();
            getView().showFlipMode(flipModeIndex, true, enabled, model.isFlipAvailable());
        }
    }

    private void updateQualityView() {
        if (isViewAttached()) {
            QualityLevel qualityLevel = model.getQualityLevel();
            boolean enabled = model.isOnline() && !model.isClosed() && model.hasPermission();
            getView().showQuality(qualityLevel, true, enabled);
        }
    }

    @Override
    public void onFlipClick() {
        if (isViewAttached()) {
            // The order decides which toast appears: a disconnected camera shows the offline
            // message even when permission is also missing.
            if (!model.isOnline()) {
                getView().showOffline();
                return;
            }

            if (!model.hasPermission()) {
                getView().showNoPermission();
                return;
            }

            if (model.isClosed()) {
                getView().showClosed();
                return;
            }

            getView().openFlipSettings(model.getIpc());
        }
    }

    @Override
    public void onFormatClick() {
        if (isViewAttached()) {
            if (!model.isOnline()) {
                getView().showOffline();
                return;
            }

            if (!model.hasPermission()) {
                getView().showNoPermission();
                return;
            }

            if (model.isClosed()) {
                getView().showClosed();
                return;
            }

            getView().openFormatSettings(model.getIpc());
            // Only the format click reports usage, and only after the page has been opened.
            model.reportEvent("shebei-shezhi", "shebei-shezhi-sxj", "shebei-shezhi-sxj-huamian", 1, model.getIpc().id);
        }
    }

    @Override
    public void refresh() {
        updateQualityView();
        updateFlipView();
    }

    @Override
    public void start() {
        // Draws from the current model values first, so the rows are filled before the fetch
        // answers.
        refresh();
        loadAttributes();
    }

    @Override
    public void detachView() {
        super.detachView();

        // Each cast selects one listener overload, because this class implements all three
        // listener types.
        model.removeListener((MonitorHost.NamedAttributeListener) this);
        model.removeListener((MonitorHost.ConnectStateListener) this);
        model.removeListener((MonitorHost.AttributeListener) this);
    }

    @Override
    public void attachView(VideoSettingView view) {
        super.attachView(view);

        model.addListener((MonitorHost.NamedAttributeListener) this);
        model.addListener((MonitorHost.ConnectStateListener) this);
        model.addListener((MonitorHost.AttributeListener) this);
    }

    @Override
    public void onNamedAttributes(DeviceMonitor deviceMonitor, String source, List<String> attrNames) {
        if (attrNames == null) {
            return;
        }

        boolean isUpdate = false;
        // Stops at the first watched name found; a null list is ignored above, and an empty one
        // gives no redraw.
        for (String attrName : watchedAttrs) {
            if (attrNames.contains(attrName)) {
                isUpdate = true;
                break;
            }
        }

        if (isUpdate) {
            refresh();
        }
    }

    @Override
    public void onConnectState(DeviceMonitor deviceMonitor, DeviceConnectState deviceConnectState, String source, Querying.QueryResultType queryResultType) {
        // Events for other devices are ignored; any state change for this camera redraws, and only
        // Connected also refetches.
        if (deviceMonitor.device.id.equals(model.getIpc().id)) {
            refresh();

            if (DeviceConnectState.Connected.equals(deviceConnectState)) {
                loadAttributes();
            }
        }
    }

    @Override
    public void onAttributesChanged(DeviceMonitor deviceMonitor, List<String> attrNames) {
        // Same filter as onNamedAttributes, without the source argument.
        if (attrNames == null) {
            return;
        }

        boolean isUpdate = false;
        for (String attrName : watchedAttrs) {
            if (attrNames.contains(attrName)) {
                isUpdate = true;
                break;
            }
        }

        if (isUpdate) {
            refresh();
        }
    }
}
