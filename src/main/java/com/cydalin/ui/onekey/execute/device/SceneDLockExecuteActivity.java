/*
 * Edits the door-lock part of the current scene's actions: one unlock action and one of four
 * volume levels, each shown as a visible check icon. bindViews first calls loadDoorLock, which
 * gets the lock and the scene and collects unlock user ids from the scene's triggers. It then
 * shows icons for the instructions already saved for this lock. Turning unlock on goes through
 * checkLockUsers to a password check screen, whose result comes back through onActivityResult into
 * onUnlockPasswordVerified. The title bar's finish button runs saveSceneInstructions, which builds
 * instructions from the visible icons with buildUnlockInstruction, writes them into the scene and
 * closes.
 */
package com.cydalin.ui.onekey.execute.device;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.AutoDoorLock;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.scene.bean.CndBean;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.Instruction;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.spotmau.scene.bean.SceneSubjoinBeanForV5;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.onekey.execute.SceneExecute;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

import app.base.BasePresenter;
import app.component.AppServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 智能锁执行动作编辑
 */
public class SceneDLockExecuteActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set by loadDoorLock from the "device_id" intent extra; every later method reads it without a
     * null check.
     */
    private DoorLock doorLock;// 智能锁实例对象
    /**
     * The scene being edited, taken from the device data service; saveSceneInstructions changes it
     * and hands it back to that service.
     */
    private ControlScene controlScene;

    /**
     * Keyed 0, 1, 2 in the order ids are found in the triggers; the same user found twice takes
     * two entries and counts as two users.
     */
    private SparseArray<String> userIds;// 智能锁关联用户id列表
    /**
     * Set to -1 on each unlock click, to the returned id after verification, and to 0 by
     * buildUnlockInstruction when the lock supports unlocking without an id.
     */
    private int curUserId;// 开锁用户id
    private String password;//开门所需的密码
    /**
     * Lets a save that comes with no new verification reuse this exact instruction, with its
     * stored payload and extra.
     */
    private Instruction savedUnlock;// 场景中已保存的开锁指令

    //开锁 状态控件
    private View openIcon;
    //音量大小 状态控件
    private View voiceLowIcon, voiceMidIcon, voiceHeightIcon, voiceEmptyIcon;

    /**
     * Returns early with no views bound when loadDoorLock fails; that path has already shown a
     * message and called finish().
     */
    @Override
    public void bindViews() {
        if (!loadDoorLock()) {
            return;// 获取设备信息失败
        }

        CustomTitlebar topBar = (CustomTitlebar) findViewById(R.id.tb_adddlockexecute_titlebar);
        topBar.showBackTitleAndRightText("",
                ResourceUtils.getString(R.string.str_gobal_finish));
        // The back image button closes without saving; the right text button saves and then
        // closes.
        topBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {

            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttontype, View v) {
                if(buttontype == CustomTitlebar.ButtonType.LeftimgBtn) {
                    finish();
                } else if(buttontype == CustomTitlebar.ButtonType.RighttvBtn) {
                    saveSceneInstructions();
                }
            }
        });
        topBar.setTitleTxt(doorLock.name);

        View statusLl = findViewById(R.id.ll_dlock_execute_status);


        View openLl = findViewById(R.id.ll_dlock_execute_open);
        //声音
        View voiceLow = findViewById(R.id.ll_dlock_execute_voice_low);
        View voiceMid = findViewById(R.id.ll_dlock_execute_voice_mid);
        View voiceHeight = findViewById(R.id.ll_dlock_execute_voice_height);
        View voiceEmpty = findViewById(R.id.ll_dlock_execute_voice_empty);

        //初始化状态变量
        openIcon = findViewById(R.id.iv_dlock_execute_open);
        //声音
        voiceLowIcon = findViewById(R.id.iv_dlock_execute_voice_low);
        voiceMidIcon = findViewById(R.id.iv_dlock_execute_voice_mid);
        voiceHeightIcon = findViewById(R.id.iv_dlock_execute_voice_height);
        voiceEmptyIcon = findViewById(R.id.iv_dlock_execute_voice_empty);
        //点击事件
        openLl.setOnClickListener(this);
        voiceLow.setOnClickListener(this);
        voiceMid.setOnClickListener(this);
        voiceHeight.setOnClickListener(this);
        voiceEmpty.setOnClickListener(this);

        List<Instruction> instructions = controlScene.getInstructionsBy(doorLock.id);
        for(Instruction ins : instructions) {
            // Each saved instruction maps through its action and payload to a mode, and the icon
            // for that mode is shown; nothing here hides other icons, so the screen reflects
            // exactly the set that was saved.
            SceneExecute.LockExecute lockExecute = SceneExecute.LockExecute.getLockExecute(ins.action, ins.payload);
            int mode = lockExecute.mode;
            switch (mode) {
                case -1:// 开锁
                    openIcon.setVisibility(View.VISIBLE);
                    savedUnlock = ins;
                    break;
                case 0:// 静音
                    voiceEmptyIcon.setVisibility(View.VISIBLE);
                    break;
                case 1:// 低音量
                    voiceLowIcon.setVisibility(View.VISIBLE);
                    break;
                case 2:// 中音量
                    voiceMidIcon.setVisibility(View.VISIBLE);
                    break;
                case 3:// 高音量
                    voiceHeightIcon.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

        if(doorLock.isRemoteDisconnected()){//智能锁离线
            //离线不给开锁
            statusLl.setVisibility(View.GONE);
        }
        // With no collected user ids the unlock label is greyed; a click on it still reaches
        // checkLockUsers, which then shows the no-unlock dialog.
        if(userIds == null || userIds.size() < 1) {
            TextView textView = (TextView)findViewById(R.id.tv_dlock_execute_open);
            textView.setTextColor(ResourceUtils.getColor(R.color.public_color_text_offline));
        }
        //隐藏门锁状态
        findViewById(R.id.ll_dlock_execute_open_status).setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_onekey_adddlockexecute;
    }

    @Override
    public BasePresenter getPresenter() {
        // No presenter; all logic runs inside this activity.
        return null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_dlock_execute_open://开门
                // A click on unlock clears the verified password and unlock user id; only
                // onUnlockPasswordVerified sets them again.
                password = null;
                curUserId = -1;
                // isShown is also false when any ancestor view is hidden, unlike the getVisibility
                // checks on the volume rows; a shown icon is turned off directly, but turning it
                // on needs the verification flow.
                if(openIcon.isShown()){
                    openIcon.setVisibility(View.GONE);
                }else {
                    checkLockUsers();
                }
                break;
            case R.id.ll_dlock_execute_voice_low: // 低音量
                // Each volume row toggles its own icon and hides the other three, so after any
                // click at most one volume icon is visible; clicking the selected level clears the
                // volume choice.
                voiceLowIcon.setVisibility(voiceLowIcon.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                voiceMidIcon.setVisibility(View.GONE);
                voiceHeightIcon.setVisibility(View.GONE);
                voiceEmptyIcon.setVisibility(View.GONE);
                break;
            case R.id.ll_dlock_execute_voice_mid:// 中音量
                voiceMidIcon.setVisibility(voiceMidIcon.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                voiceLowIcon.setVisibility(View.GONE);
                voiceHeightIcon.setVisibility(View.GONE);
                voiceEmptyIcon.setVisibility(View.GONE);
                break;
            case R.id.ll_dlock_execute_voice_height:// 高音量
                voiceHeightIcon.setVisibility(voiceHeightIcon.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                voiceLowIcon.setVisibility(View.GONE);
                voiceMidIcon.setVisibility(View.GONE);
                voiceEmptyIcon.setVisibility(View.GONE);
                break;
            case R.id.ll_dlock_execute_voice_empty:// 静音
                voiceEmptyIcon.setVisibility(voiceEmptyIcon.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                voiceLowIcon.setVisibility(View.GONE);
                voiceMidIcon.setVisibility(View.GONE);
                voiceHeightIcon.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 检查开锁用户，单个用户时跳转开锁密码校验
     */
    private void checkLockUsers() {
        // No users shows the no-unlock dialog, more than one shows the single-user dialog, and
        // exactly one opens the password check with request code 1010, the code onActivityResult
        // waits for.
        if (userIds == null || userIds.size() < 1) {
            showNoOpenLockDialog();
        } else if (userIds.size() > 1) {
            showOnlyOpenLockDialog();
        } else {
            int userId = 0;
            try {
                // A trigger with user_id "12" gives userId 12; a value that does not parse as a
                // number leaves userId at 0.
                userId = Integer.parseInt(userIds.get(0));
            } catch (Exception e) {
            }
            AppNavigator.openOnekeyDoorlockPwdCheck(this,userId,doorLock.id,1010);
        }
    }

    /**
     * 构建门锁执行指令
     *
     * @param status 状态
     * @return 指令
     */
    private Instruction buildUnlockInstruction(String status) {
        Instruction ins = new Instruction();
        int payloadLen = 0;
        // The payload length picks a LockExecute variant: 1 for 2005/2006 products, 2 with type 4
        // for the legacy protocol, otherwise 0.
        if (doorLock.isProduct2005Or2006()) {
            payloadLen = 1;
        } else if (doorLock.isLegacyProtocol()) {
            payloadLen = 2;
            ins.type = 4;
        }
        SceneExecute.LockExecute lockExecute = SceneExecute.LockExecute.getLockExecute(status, payloadLen);
        // Null when no variant matches both the status text and the payload length.
        if(lockExecute == null){
            //没有对应的执行动作
            return null;
        }
        ins.action = lockExecute.action;
        ins.dev_id = doorLock.id;
        ins.payload = lockExecute.getPayload();
        // Only unlock actions get user handling; volume instructions carry just action, dev_id and
        // payload.
        if (lockExecute.action.equals("dev/opera/unlocking") ||
                lockExecute.action.equals("ctrl/unlocking")) {
            // With id-free support curUserId becomes 0 before any payload is built from it;
            // otherwise the extra carries the first collected user id, userIds.get(0).
            if (supportsIgnoreLockId()) {// 支持免id开锁
                curUserId = 0;
            }else {
                ins.extra = new HashMap<>();
                ins.extra.put("user_id", userIds.get(0));// 需要指定开锁用户id
            }
            // For AutoDoorLock and RemoteDoorLock the payload from above is replaced by one built
            // from the verified password and curUserId; the two checks are separate, so a lock
            // that is both types ends with the second payload.
            if(doorLock instanceof AutoDoorLock){
                ins.payload = SceneExecute.LockExecute.LOCK_LOS15_OPEN_4.getPayload(password,curUserId);
            }
            if(doorLock instanceof com.cydalin.spotmau.dev.door.RemoteDoorLock){//远程智能锁
                ins.payload = SceneExecute.LockExecute.LOCK20_OPEN_4.getPayload(password,curUserId);
            }
        }
        return ins;
    }

    private boolean supportsIgnoreLockId() {
        return doorLock.isSupportIgnoreLockId();
    }

    /**
     * 保存动作到场景中
     */
    private void saveSceneInstructions() {

        // The list order is unlock first, then the volume levels in low, mid, high, mute order.
        List<Instruction> instructions = new ArrayList<>();

        if(openIcon.isShown()){
            // The unlock instruction is added first, followed by at most one volume instruction. An
            // unlock restored from the scene and not verified again is kept as it was saved.
            instructions.add(password == null && savedUnlock != null ? savedUnlock
                    : buildUnlockInstruction(SceneExecute.LockExecute.LOCK_LOS15_OPEN_4.statusText));//15锁开锁
        }
        if(voiceLowIcon.isShown()){
            instructions.add(buildUnlockInstruction(SceneExecute.LockExecute.LOCK_LOS15_VOICE_1.statusText));//15锁声音1
        }
        if(voiceMidIcon.isShown()){
            instructions.add(buildUnlockInstruction(SceneExecute.LockExecute.LOCK_LOS15_VOICE_2.statusText));//15锁声音2
        }
        if(voiceHeightIcon.isShown()){
            instructions.add(buildUnlockInstruction(SceneExecute.LockExecute.LOCK_LOS15_VOICE_3.statusText));//15锁声音3
        }
        if(voiceEmptyIcon.isShown()){
            instructions.add(buildUnlockInstruction(SceneExecute.LockExecute.LOCK_LOS15_VOICE_0.statusText));//15锁声音0
        }

        // The lock's instructions are replaced as a group, so clearing every icon removes this
        // lock from the scene's actions.
        if(!instructions.isEmpty()) {
            controlScene.updateInstructions(doorLock.id, instructions);
        } else {// 没有选择任何控制动作，则移除
            controlScene.removeInstructionsBy(doorLock.id);
        }

        // The changed scene is passed back to the device data service before the screen closes.
        AppServices.getDeviceDataService().addScene(controlScene);
        finish();
    }

    /**
     * 获取智能锁动作基础信息
     *
     * @return true 成功
     */
    private boolean loadDoorLock() {
        // Fails when no device has this id or the device is not a DoorLock; the screen then closes
        // with a message.
        String dev_id = getIntent().getStringExtra("device_id");
        DeviceBase device = DeviceCenter.getInstance().getDevice(dev_id);
        if (device != null && device instanceof DoorLock) {
            doorLock = (DoorLock) device;
        } else {
            showMessage(ResourceUtils.getString(R.string.global_invalid_device));
            finish();
            return false;
        }
        controlScene = AppServices.getDeviceDataService().getCurrentScene();
        userIds = new SparseArray<String>();
        int index = 0;
        // Ids come only from conditions on MDB-category devices, found directly in the trigger or
        // inside a "group" trigger, and both "face_user_id" and "user_id" subjoin keys count; one
        // MDB trigger with user_id 5 and face_user_id 7 gives {0:"5", 1:"7"}, so checkLockUsers
        // shows the single-user dialog.
        if(controlScene.getTrigger()!=null && !controlScene.getTrigger().isEmpty()) {//从触发条件中收集用户id
            for (IntelligentBean cnd : controlScene.getTrigger()) {
                if ("group".equals(cnd.dev_id)) {//组类型
                    // A group trigger keeps its member conditions in the val of its first
                    // condition, read here as a list.
                    List<IntelligentBean> devlist = (ArrayList<IntelligentBean>) cnd.cnd.get(0).val;
                    for (IntelligentBean icnd : devlist) {
                        //查找到mdb类型的子设备
                        DeviceBase cdev = DeviceCenter.getInstance().getDevice(icnd.dev_id);
                        if (cdev != null && cdev.category == com.cydalin.spotmau.coredev.hal.CategoryType.MDB) {
                            for(CndBean cb : icnd.cnd){//遍历条件
                                if(cb.subjoin != null) {
                                    for (SceneSubjoinBeanForV5 subjoin : cb.subjoin) {
                                        if ("face_user_id".equals(subjoin.key)) {
                                            userIds.put(index++, subjoin.value);
                                        }
                                        if ("user_id".equals(subjoin.key)) {
                                            userIds.put(index++, subjoin.value);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    DeviceBase dev = DeviceCenter.getInstance().getDevice(cnd.dev_id);
                    if (dev != null && dev.category == com.cydalin.spotmau.coredev.hal.CategoryType.MDB) {
                        for(CndBean cb : cnd.cnd){//遍历条件
                            if(cb.subjoin != null) {
                                for (SceneSubjoinBeanForV5 subjoin : cb.subjoin) {
                                    if ("face_user_id".equals(subjoin.key)) {
                                        userIds.put(index++, subjoin.value);
                                    }
                                    if ("user_id".equals(subjoin.key)) {
                                        userIds.put(index++, subjoin.value);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * 开锁密码校验成功回调
     *
     * @param pwd String
     * @param user_id int
     */
    public void onUnlockPasswordVerified(String pwd,int user_id) {
        // These values stay until the next unlock click clears them, and buildUnlockInstruction
        // reads them when the scene is saved.
        this.password = pwd;
        this.curUserId = user_id;
        openIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 1010 with data counts; a cancel leaves the unlock icon
        // hidden, and a missing "doorlock_cur_user_id" extra gives user id 0.
        if(resultCode == Activity.RESULT_OK && requestCode ==1010 && data != null) {
            onUnlockPasswordVerified(data.getStringExtra("pwd"),data.getIntExtra("doorlock_cur_user_id",0));
        }
    }

    /**
     * 无法开锁提示
     */
    private void showNoOpenLockDialog() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setMessage(ResourceUtils.getString(R.string.onekey_edit_execute_no_open_dlock));
        dialog.setButtonTexts("", ResourceUtils.getString(R.string.common_ok));
        dialog.useSingleButtonLayout();
        // The single button only dismisses the dialog; the unlock icon stays hidden.
        dialog.setDialogCallback(new CustomDialog.DialogCallback() {

            @Override
            public void DialogsCallBack(CustomDialog.ButtonType type,
                                        CustomDialog customdia) {
                customdia.cancel();
            }
        });
        dialog.show();
    }

    /**
     * 单个用户才能开门
     */
    private void showOnlyOpenLockDialog() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setMessage(ResourceUtils.getString(R.string.onekey_edit_execute_only_open_dlock));
        dialog.setButtonTexts("", ResourceUtils.getString(R.string.common_ok));
        dialog.useSingleButtonLayout();
        // Same single-button layout with another message; dismissing changes no state.
        dialog.setDialogCallback(new CustomDialog.DialogCallback() {

            @Override
            public void DialogsCallBack(CustomDialog.ButtonType type,
                                        CustomDialog customdia) {
                customdia.cancel();
            }
        });
        dialog.show();
    }
}
