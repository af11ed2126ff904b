/*
 * Presenter for the scene edit screen, working on a scene taken from a SceneEditSession built from
 * the launching intent. saveScene() loads that scene into the scene field, groups its devices by
 * room and shows its name, time options and content. setAdvancedMode runs the permission, content,
 * door-lock, abnormal-device and high-frequency checks, sets the enable flag and sends the scene
 * to the device-data service. On a 200 reply it shows the room the scene was saved to, removes the
 * recommended scene or reports usage, then checks face-recognition triggers on camera devices. Any
 * device error it records there is shown by loadScenes. setAdvancedMode reads the view and scene
 * fields that saveScene() sets, so saveScene() must run first.
 */
package com.cydalin.ui.onekey.add;

import android.content.Intent;
import android.text.TextUtils;

import app.component.AppServices;
import com.cydalin.business.facedetect.FaceDetectManager;
import com.cydalin.business.facerecog.bean.FaceInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.spotmau.exception.HttpStatusChecker;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.scene.bean.CndBean;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.Instruction;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.spotmau.scene.bean.SceneSubjoinBeanForV5;
import com.cydalin.spotmau.user.api.UserComponent;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.ui.room.util.RoomUtils;
import com.cydalin.ui.helper.HighFrequencyTrigger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class OnekeyEditPresenter extends SceneAddPresenter {

    /**
     * Built from the intent in the constructor; saveScene() reads the scene from it, and it tells
     * whether the scene is new or advanced.
     */
    private SceneEditSession sceneArgs;

    private SceneAddView view;
    private ControlScene scene;

    /**
     * -1 means no recommendation id was passed; any other value is the id of a scene removed after
     * a successful save.
     */
    private int recommendId = -1;

    /**
     * User ids found in face triggers by checkTriggerFaces; checkFaceAccess searches this list for
     * the current user.
     */
    private ArrayList<Integer> faceUserIds;

    /**
     * Set when a trigger camera lacks a required setting and cleared at the start of each
     * checkTriggerFaces run; loadScenes and verifyFaceAndNotify show them as a device description.
     */
    private String errorDevId;
    private String errorMessage;

    public OnekeyEditPresenter(Intent intent) {
        sceneArgs = new SceneEditSession(intent);
        if (null != intent) {
            // A missing extra leaves the default -1.
            recommendId = intent.getIntExtra("scene_recommend_id", -1);
        }
    }

    @Override
    public void start() {
    }

    @Override
    public void loadScenes() {
        view = getView();
        if (view == null) {
            return;
        }

        //有记录的设备错误时，显示错误说明
        if (!TextUtils.isEmpty(errorDevId) && !TextUtils.isEmpty(errorMessage)) {
            // Both the device id and the message must be non-empty before the description is
            // shown.
            view.showDescription(errorDevId, errorMessage);
        } else {
            view.hideLoading();
        }
    }

    @Override
    public void saveScene() {
        view = getView();
        if (null == view) {
            return;
        }

        // A null scene gets the generic error and the loading view is hidden, so nothing below
        // runs.
        scene = sceneArgs.getScene();
        if (null == scene) {
            view.showNameResult(false, ResourceUtils.getString(R.string.common_app_err));
            view.hideLoading();
            return;
        }

        // The room grouping is rebuilt from the scene's current devices before anything is shown.
        resetRoomIdMap();

        view.showNameEditState(scene.name, canEdit());
        // The first flag is true only for a scene with a positive id; showScene gets true when the
        // id is 0 or less.
        view.showTimeOptions(scene.sceneId > 0, isSceneEnabled(), canEdit());
        view.showScene(scene, scene.sceneId <= 0);
    }

    @Override
    public void setAdvancedMode(boolean enable) {
        // The checks run in this order, and the first one that fails shows its message and stops,
        // so nothing is saved.
        if (!canEdit()) {
            view.showNameResult(true, ResourceUtils.getString(R.string.scene_not_permission));
            return;
        }

        if (!checkSceneValid() || !checkDoorLockOperations()) {
            return;
        }

        // This checks the requested value, before it overwrites the stored enable flag.
        if (enable && scene.checkHasAbnormalDevices(scene)) {
            view.showNameResult(true, ResourceUtils.getString(R.string.onekey_edit_has_abnormal_device_can_not_open));
            return;
        }

        // Blocked only when the trigger is both high-frequency and limited.
        if (HighFrequencyTrigger.isHighFrequency() && HighFrequencyTrigger.isLimited()) {
            view.showNameResult(true, ResourceUtils.getString(R.string.onekey_edit_has_high_frequency_trigger_scene));
            return;
        }
        scene.enable = enable ? 1 : 0;
        saveScene(scene);
    }

    /**
     * 验证门锁开锁动作的触发设置
     * <p>门锁开锁动作只能采用单一触发方式；
     */
    private boolean checkDoorLockOperations() {
        //*******执行动作*******
        for (ControlScene.InstructionWrap instructionWrap : scene.getCmds()) {

            // Only commands whose device is a DoorLock are checked. For each of their unlock
            // instructions, the scene must have a single trigger that carries exactly one face id.
            // Unless the lock supports ignoring the lock user, that face id must also equal the
            // instruction's user_id extra.
            DeviceBase relativeDevice = DeviceCenter.getInstance().getDevice(instructionWrap.devId);
            //判断已选设备中是否含有门锁
            if (relativeDevice instanceof DoorLock) {
                //手动上锁与开锁设备的规则
                for (Instruction instruction : instructionWrap.instructions) {
                    // Only the two unlock actions are checked; every other lock action is skipped.
                    if (!"dev/opera/unlocking".equals(instruction.action) && !"ctrl/unlocking".equals(instruction.action)) {
                        continue;
                    }

                    ArrayList<String> faceIDList = scene.getTriggerMDBFaceIDList();
                    if (!isSingleTrigger()) {
                        view.showToast(ResourceUtils.getString(R.string.onekey_edit_only_trigger));
                        return false;
                    }
                    //门锁开锁触发人脸库时，只允许选择一个成员
                    if (null != faceIDList && faceIDList.size() == 1) {
                        //支持忽略开锁用户时不用验证人脸
                        if (!((DoorLock) relativeDevice).isSupportIgnoreLockId()
                                && !faceIDList.get(0).equals(instruction.extra.get("user_id"))) {
                            view.showToast(ResourceUtils.getString(R.string.onekey_edit_save_face_err));
                            return false;
                        }
                        continue;
                    }

                    // Reached when the face-id list is null or its size is not 1, and this gives
                    // the same single-trigger message.
                    view.showToast(ResourceUtils.getString(R.string.onekey_edit_only_trigger));
                    return false;
                }
            }
        }
        return true;
    }

    private boolean checkSceneValid() {
        boolean emptyInstructions = false;
        // A null command list does not count as empty here; only a present but empty list does.
        if (scene.getCmds() != null && scene.getCmds().isEmpty()) {
            emptyInstructions = true;
        }

        //是否仅定时
        boolean noTriggerWithTimeRange = isTimeModeWithoutTrigger(ControlScene.TimeMode.RANGE);

        // Both gaps together get one combined message before the single-gap messages are tried.
        if (emptyInstructions && noTriggerWithTimeRange) {
            view.showNameResult(true, ResourceUtils.getString(R.string.scene_need_set_trigger_execute));
            return false;
        }

        if (emptyInstructions) {
            view.showNameResult(true, ResourceUtils.getString(R.string.scene_need_set_execute));
            return false;
        }

        if (noTriggerWithTimeRange) {
            view.showNameResult(true, ResourceUtils.getString(R.string.scene_need_set_trigger));
            return false;
        }

        //触发条件无效时，则不能保存情景
        if (!scene.checkTrigger()) {
            view.showNameResult(true, ResourceUtils.getString(R.string.onekey_edit_add_trigger_invalidate));
            return false;
        }

        //执行动作无效时，则不能保存情景
        if (!scene.checkOperation()) {
            view.showNameResult(true, ResourceUtils.getString(R.string.onekey_edit_add_exute_invalidate_hint));
            return false;
        }
        // Members who are not the family head may not save a scene that runs a door lock.
        if (!FamilyStorage.isFamilyHead()) {
            List<String> excuteDevices = scene.getExcuteDevices();
            for (String devId : excuteDevices) {
                DeviceBase deviceBase = DeviceCenter.getInstance().getDevice(devId);
                if (deviceBase instanceof DoorLock) {
                    view.showNameResult(true, ResourceUtils.getString(R.string.onekey_opreate_device_doorlock));
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Runs just before each save. When the room map does not hold exactly one room, for example
     * rooms A and B, it is replaced by the first root zone with an empty list. With exactly one
     * room, the same replacement happens if any command targets sendNotice or sendSms. With no
     * root zones the map is left as it is.
     */
    private void fillTempRoomIdMap() {
        List<ZoneGroup> roomList = AppServices.getFamilyDeviceService().getRootZones();
        if (null == roomList || roomList.isEmpty()) {
            return;
        }

        //设备不能够分离到房间里面时，则加到默认分类房间里面
        if (scene.mTempRooIdMap.size() != 1) {
            scene.mTempRooIdMap.clear();
            scene.mTempRooIdMap.put(roomList.get(0).groupId, new ArrayList<String>());
        } else {
            for (ControlScene.InstructionWrap instructionWrap : scene.getCmds()) {
                if (!instructionWrap.devId.equals("sendNotice") && !instructionWrap.devId.equals("sendSms")) {
                    continue;
                }
                scene.mTempRooIdMap.clear();
                scene.mTempRooIdMap.put(roomList.get(0).groupId, new ArrayList<String>());
            }
        }
    }

    /**
     * With no triggers it hides the loading view and returns true without checking face access.
     * Otherwise it walks each trigger, and a "group" trigger is expanded into the child triggers
     * held in its first condition's value. On camera devices, a face_user_id subjoin needs
     * getMotionDetectFace() to be 1, and a user_id subjoin needs needsRestart() to be 1. The first
     * miss records the device and message, runs the face check and returns false.
     */
    private boolean checkTriggerFaces() {
        if (scene.getTrigger() == null || scene.getTrigger().isEmpty()) {
            view.hideLoading();
            return true;
        }

        DeviceBase device;
        if (faceUserIds == null) {
            faceUserIds = new ArrayList<Integer>();
        }
        faceUserIds.clear();
        errorDevId = null;
        errorMessage = null;

        for (IntelligentBean intelligentBean : scene.getTrigger()) {
            if ("group".equals(intelligentBean.dev_id)) {
                // The cast throws ClassCastException if the first condition's value is not a list
                // of triggers.
                ArrayList<IntelligentBean> mdbIntelligents = (ArrayList<IntelligentBean>) intelligentBean.cnd.get(0).val;
                for (IntelligentBean child : mdbIntelligents) {
                    device = DeviceCenter.getInstance().getDevice(child.dev_id);
                    if (device instanceof MdbIpcDevice) {
                        for (CndBean cndBean : child.cnd) {
                            if (cndBean.subjoin != null) {
                                for (SceneSubjoinBeanForV5 subjoinBean : cndBean.subjoin) {
                                    if ("face_user_id".equals(subjoinBean.key)) {
                                        // The id is added before the device check, and a
                                        // non-numeric value throws NumberFormatException.
                                        faceUserIds.add(Integer.parseInt(subjoinBean.value));
                                        if (((MdbIpcDevice) device).getMotionDetectFace() != 1) {
                                            errorDevId = child.dev_id;
                                            errorMessage = ResourceUtils.getString(R.string.onekey_edit_motion_detect_content);
                                            verifyFaceAndNotify();
                                            return false;
                                        }
                                    }
                                    if ("user_id".equals(subjoinBean.key)) {
                                        faceUserIds.add(Integer.parseInt(subjoinBean.value));
                                        if (((MdbIpcDevice) device).needsRestart() != 1) {
                                            errorDevId = child.dev_id;
                                            errorMessage = ResourceUtils.getString(R.string.onekey_edit_bioassay_content);
                                            verifyFaceAndNotify();
                                            return false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Direct triggers get the same two checks as group children.
                device = DeviceCenter.getInstance().getDevice(intelligentBean.dev_id);
                if (device instanceof MdbIpcDevice) {
                    for (CndBean cndBean : intelligentBean.cnd) {
                        if (cndBean.subjoin != null) {
                            for (SceneSubjoinBeanForV5 subjoinBean : cndBean.subjoin) {
                                if ("face_user_id".equals(subjoinBean.key)) {
                                    faceUserIds.add(Integer.parseInt(subjoinBean.value));
                                    if (((MdbIpcDevice) device).getMotionDetectFace() != 1) {
                                        errorDevId = intelligentBean.dev_id;
                                        errorMessage = ResourceUtils.getString(R.string.onekey_edit_motion_detect_content);
                                        verifyFaceAndNotify();
                                        return false;
                                    }
                                }
                                if ("user_id".equals(subjoinBean.key)) {
                                    faceUserIds.add(Integer.parseInt(subjoinBean.value));
                                    if (((MdbIpcDevice) device).needsRestart() != 1) {
                                        errorDevId = intelligentBean.dev_id;
                                        errorMessage = ResourceUtils.getString(R.string.onekey_edit_bioassay_content);
                                        verifyFaceAndNotify();
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Every check passed, so face access is still verified, this time with no error recorded.
        verifyFaceAndNotify();
        return true;
    }

    /**
     * The callback first shows a plain name result. On a success code it hides the loading view
     * when no error device is recorded, and otherwise shows that device's description. On the -1
     * code from checkFaceAccess it shows neither, which leaves the add-face prompt up.
     */
    private void verifyFaceAndNotify() {
        checkFaceAccess(new ResultCallback<Void>() {
            @Override
            public void onResultCallback(int retCode, Void data) {
                view.showNameResult(true, null);
                if (HttpStatusChecker.isSuccess(retCode)) {
                    if (TextUtils.isEmpty(errorDevId)) {
                        view.hideLoading();
                        return;
                    }
                    view.showDescription(errorDevId, errorMessage);
                }
            }
        });
    }

    /**
     * 当前用户对于这个场景是否有编辑权限
     */
    private boolean canEdit() {
        //如果是主人，则直接返回true
        if (FamilyStorage.isFamilyHead()) {
            // The family head can edit any scene.
            return true;
        }

        //新建场景时，有添加权限则可以编辑
        if (scene.sceneId <= 0 && AppServices.getFamilyDeviceService().hasZone(AppServices.getUserManager().getUserId())) {
            // A new scene, with an id of 0 or less, can be edited by a user who has a zone.
            return true;
        }

        // For an existing scene, the zone is looked up by the scene id and the current user must
        // belong to it.
        if (AppServices.getFamilyDeviceService().hasUser(AppServices.getFamilyDeviceService().findZoneById(scene.sceneId), AppServices.getUserManager().getUserId())) {
            return true;
        }

        return false;
    }

    private boolean isSceneEnabled() {
        return scene.enable == 1;
    }

    /**
     * Clears the room map, then treats the first root zone as the default room. Execute devices,
     * then trigger devices, that sit in that zone are put under it and dropped from their lists.
     * Devices left over are placed by each zone's bind_devices, in getAllZones order. For example,
     * with execute [a,b], trigger [c] and a default zone holding a and c, the map gets
     * {default:[a,c]} and b goes to the zone that binds b.
     */
    private void resetRoomIdMap() {
        SpLogger.logDebug("OnekeyEditActivity", "resetRoomIdMap start");
        scene.mTempRooIdMap.clear();
        List<String> excuteDevices = scene.getExcuteDevices();
        List<String> triggerDevices = scene.getTriggerDevices();
        if (excuteDevices.isEmpty() && triggerDevices.isEmpty()) {
            return;
        }

        List<ZoneGroup> roomList = AppServices.getFamilyDeviceService().getRootZones();
        if (null == roomList || roomList.isEmpty()) {
            return;
        }

        ZoneGroup defaultGourp = roomList.get(0);
        List<DeviceBase> deviceBaseList = AppServices.getFamilyDeviceService().getZoneDevices(defaultGourp);
        for (DeviceBase deviceBase : deviceBaseList) {
            //执行设备
            if (excuteDevices.contains(deviceBase.id)) {
                if (scene.mTempRooIdMap.get(defaultGourp.groupId) == null) {
                    scene.mTempRooIdMap.put(defaultGourp.groupId, new ArrayList<String>());
                }
                scene.mTempRooIdMap.get(defaultGourp.groupId).add(deviceBase.id);
                // The continue means a device that is both executed and a trigger is added once
                // here, and it stays in the trigger list.
                excuteDevices.remove(deviceBase.id);
                continue;
            }
            //触发设备
            if (triggerDevices.contains(deviceBase.id)) {
                if (scene.mTempRooIdMap.get(defaultGourp.groupId) == null) {
                    scene.mTempRooIdMap.put(defaultGourp.groupId, new ArrayList<String>());
                }
                scene.mTempRooIdMap.get(defaultGourp.groupId).add(deviceBase.id);
                triggerDevices.remove(deviceBase.id);
            }
        }

        //设备已全部分配到默认房间
        if (excuteDevices.isEmpty() && triggerDevices.isEmpty()) {
            SpLogger.logVerbose("devices empty!");
        } else {
            //其余设备按各分组绑定的设备分配
            List<ZoneGroup> groupList = AppServices.getFamilyDeviceService().getAllZones();
            for (ZoneGroup zoneGroup : groupList) {
                if (!excuteDevices.isEmpty()) {
                    fillRoomDevices(zoneGroup, excuteDevices);
                }
                if (!triggerDevices.isEmpty()) {
                    fillRoomDevices(zoneGroup, triggerDevices);
                }
            }
        }
        SpLogger.logDebug("OnekeyEditActivity", "resetRoomIdMap end = " + scene.mTempRooIdMap.toString());
    }

    private void saveScene(ControlScene scene) {
        // True only when the time mode is NONE and there are no triggers.
        this.scene.isSureOneKeyCtrl = isTimeModeWithoutTrigger(ControlScene.TimeMode.NONE);

        fillTempRoomIdMap();

        AppServices.getDeviceDataService().requestSceneState(scene, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int retCode, Boolean data) {
                SpLogger.logDebug("OnekeyEditActivity", " request update scene result: " + retCode + " data:" + data + " scene:" + scene);
                // 200 is success, 409 is a conflict, and every other code is a general failure.
                if (200 == retCode) {
                    ZoneGroup group = AppServices.getFamilyDeviceService().getZoneById(OnekeyEditPresenter.this.scene.zone_id);
                    String roomName = RoomUtils.getGroupDisplayName(group);
                    view.showNameResult(false, ResourceUtils.getFormattedString(R.string.onekey_edit_save_suc_room, roomName));

                    // Removing the recommended scene takes precedence; usage is reported only for
                    // new scenes that did not come from a recommendation, labelled by advanced
                    // mode.
                    if (-1 != recommendId) {
                        AppServices.getDeviceDataService().removeSceneById(recommendId, null);
                    } else if (sceneArgs.isNewScene()) {
                        UsageReporter.reportAppBehavior("changjing-ck", "changjing-ck",
                                sceneArgs.isAdvanced() ? "changjing-ck-baocun-gj" : "changjing-ck-baocun", 1, null);
                    }

                    // The face check runs only after a successful save.
                    checkTriggerFaces();
                } else if (retCode == 409) {
                    view.showNameResult(true, ResourceUtils.getString(R.string.onkey_edit_request_add_conflict));
                } else {
                    view.showNameResult(true, ResourceUtils.getString(R.string.onkey_edit_request_run_failure));
                }
            }
        });
    }

    private boolean isTimeModeWithoutTrigger(ControlScene.TimeMode timeMode) {
        // Both the given time mode and a null or empty trigger list are required.
        return ControlScene.getTimeMode(scene) == timeMode
                && (scene.getTrigger() == null || scene.getTrigger().isEmpty());
    }

    /**
     * Moves every id in devices that the group binds into the room map under the group's id and
     * removes it from devices. For example, devices [x,y] with bind_devices [y,z] adds y to the
     * group and leaves devices as [x]. The loop walks a LinkedList copy, so removing from devices
     * does not disturb the iterator.
     */
    private void fillRoomDevices(ZoneGroup group, List<String> devices) {
        List<String> bind_devices = group.bind_devices;
        if (null == bind_devices || bind_devices.isEmpty()
                || null == devices || devices.isEmpty()) {
            return;
        }

        List<String> tempExcutedevices = new LinkedList<>(devices);
        HashSet<String> set = new HashSet<>(group.bind_devices);

        String devId;
        Iterator<String> iterator = tempExcutedevices.iterator();
        while (iterator.hasNext()) {
            devId = iterator.next();
            if (set.contains(devId)) {
                //给房间依赖的设备赋值
                if (scene.mTempRooIdMap.get(group.groupId) == null) {
                    scene.mTempRooIdMap.put(group.groupId, new ArrayList<String>());
                }
                scene.mTempRooIdMap.get(group.groupId).add(devId);

                iterator.remove();
                devices.remove(devId);
            }
        }
    }

    private void checkFaceAccess(final ResultCallback<Void> callback) {
        UserComponent userComponent = AppServices.getComponents().getUserComponent();
        // Without a user component, access is reported as granted with 200.
        if (userComponent == null) {
            SpLogger.logError("OnekeyEditActivity", "mUserComponent == null");
            callback.onResultCallback(200, null);
            return;
        }

        // The face list is fetched only when the current user is among the trigger face ids;
        // otherwise 200 is reported at once.
        if (faceUserIds.indexOf(userComponent.getCurrentUserId()) < 0) {
            callback.onResultCallback(200, null);
        } else {
            FaceDetectManager.getInstance().fetchFaceList(userComponent.getCurrentUserId(), new ResultCallback<List<FaceInfo>>() {
                @Override
                public void onResultCallback(int retCode, List<FaceInfo> fiList) {
                    if (fiList != null && !fiList.isEmpty()) {
                        callback.onResultCallback(200, null);
                    } else {
                        // An empty or null list on a 200 reply means the user has no face, so -1
                        // is reported and the add-face prompt opens.
                        if (retCode == 200) {
                            callback.onResultCallback(-1, null);
                            // Offers to add a face (the view's showLoading is that dialog).
                            view.showLoading();
                        } else {
                            // A failed fetch still reports 200 so the save flow goes on, and a
                            // face-request error is shown.
                            callback.onResultCallback(200, null);
                            view.showNameResult(true, ResourceUtils.getString(R.string.onekey_edit_request_face_err));
                        }
                    }
                }
            });
        }
    }

    /**
     * 是否单一触发条件
     */
    private boolean isSingleTrigger() {

        // A null trigger list counts as not single.
        if (null == scene.getTrigger()) {
            return false;
        }

        // Exactly one trigger is needed. A non-group trigger passes, while a group passes only if
        // the list in its first condition holds exactly one member; an empty group gives false.
        if (scene.getTrigger().size() == 1) {

            //非分组触发
            if (!scene.getTrigger().get(0).dev_id.equals("group")) {
                return true;
            }

            //分组触发中只有一个成员
            return ((ArrayList) scene.getTrigger().get(0).cnd.get(0).val).size() == 1;
        }

        return false;
    }
}
