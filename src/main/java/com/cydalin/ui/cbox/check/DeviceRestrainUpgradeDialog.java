/*
 * Shows a dialog that lists the devices held in RestrainHelper's restrain list and lets the user
 * start their firmware upgrades. onViewCreated wires the close, cancel and OK buttons, reads the
 * shared list into upgradeList and hands it to a DeviceUpgradeAdapter in a vertical RecyclerView.
 * Only OK acts on the list: notifyDevicesUpgrade walks upgradeList, sends Bluetooth door locks to
 * FirmwareUpdateActivity and sends every other found device an upgrade notice, then clears the
 * shared list. Close and cancel only dismiss, so the list stays as it was.
 */
package com.cydalin.ui.cbox.check;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ScreenUtil;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.ota.bean.DevVersionInfo;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.ui.device.activity.FirmwareUpdateActivity;
import com.cydalin.ui.device.adapter.DeviceUpgradeAdapter;
import com.cydalin.ui.device.manage.RestrainHelper;
import com.cydalin.common.util.DensityUtils;

import java.util.List;

public class DeviceRestrainUpgradeDialog extends ScreenSizedDialog
        implements View.OnClickListener{
    private RecyclerView recyclerView;
    private ImageButton closeButton;
    private Button cancelButton;
    private Button okButton;
    private DeviceUpgradeAdapter adapter;

    /**
     * Set in onViewCreated and read again by notifyDevicesUpgrade when OK is pressed, so the
     * upgrades go to the same entries the adapter showed.
     */
    private List<DevVersionInfo> upgradeList;

    private void notifyDevicesUpgrade() {
        for (DevVersionInfo upgrade : upgradeList) {
            // Entries whose deviceId DeviceCenter no longer knows are skipped without any message.
            DeviceBase device = DeviceCenter.getInstance().getDevice(upgrade.deviceId);
            if(device != null) {
                if(device instanceof DoorLock && ((DoorLock)device).isBluetoothLock()){
                    // Bluetooth door locks are not sent notifyDevUpgrade; the user is taken to the
                    // firmware update screen for that device id with false as the last flag.
                    getActivity().startActivity(FirmwareUpdateActivity.createIntent(getActivity(), device.id, false));
                }else{
                    // The callback only logs the status code, so the dialog neither waits for nor
                    // shows the result of each upgrade request.
                    device.notifyDevUpgrade("firmware", 1, new ResultCallback<Boolean>() {
                        @Override
                        public void onResultCallback(int i, Boolean isSuc) {
                            SpLogger.logDebug("DeviceRestrainUpgradeDialogFragment", "status:" + i);
                        }
                    });
                }
            }
        }
        // The shared list is cleared after the loop whether or not any device was found or any
        // request succeeded.
        RestrainHelper.getInstance().clearRestrainList();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState){
        return inflater.inflate(R.layout.dialog_dev_restrain_upgrade, container, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_close:
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_ok:
                // Upgrades are triggered before dismiss, while the dialog is still attached and
                // getActivity can still start the firmware screen.
                notifyDevicesUpgrade();
                dismiss();
                break;
        }
    }

    @Override
    protected int getDialogWidth() {
        // The width is 80% of the screen's short side, for example 1080 px gives (int) 864.0 = 864
        // px.
        return (int) (ScreenUtil.screenShortSide * 0.8f);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        closeButton = (ImageButton) view.findViewById(R.id.image_close);
        closeButton.setOnClickListener(this);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        okButton = (Button) view.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);

        upgradeList = RestrainHelper.getInstance().getRestrainList();
        // With more than three entries the list is capped at 250 dp so it scrolls; with three or
        // fewer, or a null list, the layout's own height is kept.
        if (upgradeList != null && upgradeList.size() > 3) {
            recyclerView.getLayoutParams().height = DensityUtils.dpToPx(250);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new DeviceUpgradeAdapter(getActivity(),upgradeList);

        recyclerView.setAdapter(adapter);
    }
}
