/*
 * Lets the user choose which door locks are bound to one IPC device and saves the whole family
 * lock map. On create, loadDevices resolves the IPC from the launching intent's "deviceId" extra,
 * lists every DoorLock, and marks as checked the locks the current family's saved map gives this
 * IPC. The activity reads getDevices and edits the shared lockStates map. save() swaps this IPC's
 * entry for one built from the checked locks, uploads the full list, and finishes the activity
 * with a short name summary of the chosen locks.
 */
package com.cydalin.ui.mdb.controller;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.bean.MdbLockInfo;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.mdb.activity.MdbAttachDoorLockActivity;
import app.base.BaseActivity;
import app.base.BasePresenter;
import app.component.AppServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class AttachDoorLockController extends BasePresenter{
    /**
     * Set by attach; loadDevices, save and the result helpers all use it, so attach must run
     * before onCreate.
     */
    private MdbAttachDoorLockActivity mdbActivity;
    /**
     * After loadDevices this is the very list held by the cached family's mdb_lock_map, not a
     * copy, so save's remove and add change the cached home before the server answers.
     */
    private List<MdbLockInfo> bindings = new ArrayList<>();
    private List<DeviceBase> devices;
    /**
     * Lock id to checked state. Every lock starts unchecked in loadDevices but those the family's
     * saved binding gives this IPC, and only entries set to true end up in a binding.
     */
    private HashMap<String,Boolean> lockStates = new HashMap<>();
    private BaseIPC ipc;

    public AttachDoorLockController(BaseActivity mActivity) {
        super(mActivity);
    }

    /**
     * Gathers the keys of lockStates whose value is true into a new binding for the current IPC.
     * Because lockStates is a HashMap, the order of the ids is not defined. Ids that came only
     * from the saved binding, with no current DoorLock device, stay in the result while still
     * true.
     */
    private MdbLockInfo buildBinding(){
        MdbLockInfo bind = new MdbLockInfo();
        bind.mdb_id = ipc.id;

        List<String> ids = new ArrayList<>();
        Set<String> keys = lockStates.keySet();
        for(String key : keys){
            boolean state = lockStates.get(key);
            if(state){
                ids.add(key);
            }
        }
        bind.locks = ids;
        return bind;
    }


    /**
     * Fills ipc, devices, lockStates and bindings in that order. The saved binding is applied last
     * so that it overrides the false default each lock was given.
     */
    private void loadDevices(){
        if(mdbActivity.getIntent() != null) {
            String deviceId = mdbActivity.getIntent().getStringExtra("deviceId");
            if (!TextUtils.isEmpty(deviceId)) {
                DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
                SpLogger.logDebug("MdbAttachDoorLockController","device:"+device);
                if (device instanceof BaseIPC) {
                    ipc = (BaseIPC) device;
                }
            }
        }
        // A null or empty result leaves lockStates empty, apart from ids the saved binding adds
        // below.
        devices = DeviceCenter.getInstance().getDevicesByClass(DoorLock.class);
        if(devices != null && devices.size()>0){
            for(DeviceBase device : devices) {
                lockStates.put(device.id, false);
            }
        }
        // The family's saved bindings, so that save() keeps those of the other IPCs and this IPC's
        // locks start checked.
        for(FamilyInfo home : AppServices.getFamilyManager().getCachedHomes()){
            // Only the home whose id matches the stored family id is used. If several match, the
            // last one wins. If none match, bindings stays the empty list it was created as.
            if(home.id == FamilyStorage.getFamilyId()){
                // A missing map is replaced by a new list stored on the home itself, so that later
                // edits through bindings reach the cached home.
                if(home.mdb_lock_map == null){
                    home.mdb_lock_map = new ArrayList<>();
                }
                bindings = home.mdb_lock_map;
            }
        }
        for(MdbLockInfo bind : bindings){
            // Needs ipc; when ipc is null, no lock is pre-checked and onCreate then closes the
            // screen.
            if(ipc != null && ipc.id.equals(bind.mdb_id) && bind.locks != null){
                for(String id : bind.locks){
                    lockStates.put(id, true);
                }
            }
        }
    }

    @Override
    public void attach(BaseActivity activity) {
        mdbActivity = (MdbAttachDoorLockActivity) activity;
    }

    @Override
    public void onPause() {
    }


    @Override
    public void onCreate() {
        super.onCreate();
        loadDevices();

        // save() reads ipc.id with no null check, so the screen must not stay open without a
        // resolved IPC.
        if(ipc == null){
            Toast.makeText(mdbActivity,R.string.ipc_invalid_hint,Toast.LENGTH_SHORT).show();
            mdbActivity.finish();
        }
    }

    public List<DeviceBase> getDevices(){
        return devices;
    }

    /**
     * Returns the live map, not a copy; the activity's changes to it are what buildBinding reads
     * when saving.
     */
    public HashMap<String,Boolean> getLockStates(){
        return lockStates;
    }

    /**
     * Shows a loading hint, replaces any entry for this IPC with a freshly built one, and uploads
     * the whole list for the current family. The activity is finished with a result whatever
     * status comes back; the status only chooses the success or failure toast.
     */
    public void save(){
        mdbActivity.showLoading(ResourceUtils.getString(R.string.zone_setting_hint));
        // 从保存列表中移除当前IPC
        MdbLockInfo saved = null;
        // Only the first entry whose mdb_id matches this IPC is removed, because the loop breaks
        // on the first match.
        for(MdbLockInfo bind : bindings){
            if(bind.mdb_id.equals(ipc.id)) {
                saved = bind;
                break;
            }
        }
        if(saved != null){
            bindings.remove(saved);
        }
        // 重新添加
        final MdbLockInfo info= buildBinding();
        bindings.add(info);
        // 保存
        AppServices.getFamilyManager().updateLockMap(null,
                FamilyStorage.getFamilyId(), bindings,new ResultCallback<String>() {
                    @Override
                    public void onResultCallback(int i, String o) {
                        mdbActivity.dismissLoading();
                        if(i == 200){
                            Toast.makeText(mdbActivity,R.string.zone_setting_suc,Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(mdbActivity,R.string.zone_setting_fail,Toast.LENGTH_SHORT).show();
                        }
                        finishWithResult(info);
                    }
                });
    }

    /**
     * Joins the names of the locks that DeviceCenter still knows, each followed by a comma, then
     * trims the result. For "A" and "B", "A,B," is 4 characters long and becomes "A,B". For "Front
     * door" and "Back", "Front door,Back," is 16 characters long, so it is cut to its first 10
     * characters plus "...", giving "Front door...". No locks, or none found, gives "".
     */
    private String buildNameSummary(List<String> locks){
        String summary = "";
        if(locks != null && locks.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (String id : locks) {
                DeviceBase dev = DeviceCenter.getInstance().getDevice(id);
                if (dev != null) {
                    sb.append(dev.name + ",");
                }
            }
            summary = sb.toString();
            if (summary.length() > 10) {
                summary = summary.substring(0, 10) + "...";
            } else if (summary.length() > 0) {
                summary = summary.substring(0, sb.length() - 1);
            }
        }
        return summary;
    }

    /**
     * Returns the summary to the caller under the "attachName" extra with RESULT_OK, whatever the
     * save status was.
     */
    private void finishWithResult(MdbLockInfo info){
        Intent data = new Intent();
        data.putExtra("attachName",buildNameSummary(info.locks));
        mdbActivity.setResult(Activity.RESULT_OK,data);
        mdbActivity.finish();
    }
}
