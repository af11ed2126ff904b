/*
 * Lets the user edit the message text of a send-SMS or send-notice instruction in the current
 * control scene, and save it back. Intent extras choose the mode and the target action.
 * loadMessage copies the stored JSON payload's msg into the edit box, and a text watcher keeps a
 * remaining-character counter against a length filter that depends on the mode. On Finish,
 * saveMessage checks length and edit permission, rewrites a matching instruction or appends a new
 * one, and hands the scene to the device data service. fromType is shared state: loadMessage may
 * change it, and updateHint, updateCount and saveMessage all read it.
 */
package com.cydalin.ui.onekey.execute;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.spotmau.dev.cbox.payload.CBoxIgnoreUserReqPayload;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.Instruction;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.view.CustomTitlebar;
import app.base.BasePresenter;
import app.component.AppServices;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑智能场景执行后发信息
 */
public class OnekeyEditExecuteMsgActivity extends BaseActivity {

    private CustomTitlebar titleBar;// 标题
    private TextView countView;// 输入字数
    private TextView hintView;// 输入提醒
    private EditText messageEdit;// 消息提醒

    /**
     * Defaults to 1 (SMS) when the extra is absent; updateHint ignores any value other than 0 or
     * 1, and updateCount then counts against the SMS limit of 60.
     */
    private int fromType;// 类型：1：短信 0:推送
    /**
     * Used only to match stored instructions in loadMessage; saveMessage selects instructions by
     * fromType instead.
     */
    private String action;// 动态类型 【/ctrl/sys/send_notice：推送】【/ctrl/sys/send_sms：短信】
    /**
     * Filled by loadMessage and then changed and stored by saveMessage; while it is null, saving
     * is refused with an error message.
     */
    private ControlScene scene;// 场景对象

    /**
     * 初始化页面参数
     */
    private void initParams() {
        // 获取参数
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // fromType must be set before updateCount and updateHint run, because both branch on it.
        fromType = intent.getIntExtra("from_type", 1);
        action = intent.getStringExtra("scene_msg_action");

        // 初始化页面状态
        updateCount(0);
        updateHint();
    }

    /**
     * 显示数据信息
     */
    private void loadMessage() {
        // 获取场景数据
        scene = AppServices.getDeviceDataService().getCurrentScene();
        if (scene == null) {
            return;
        }

        // 获取数据
        List<Instruction> tmpList;
        String payload = "{}";
        // The instruction group is picked with the fromType from the intent, before the loop below
        // can switch it to the stored kind.
        if (fromType == 1) {
            tmpList = scene.getInstructionsBy("sendSms");
        } else {
            tmpList = scene.getInstructionsBy("sendNotice");
        }

        // 遍历
        for (Instruction dto : tmpList) {
            if (action.equals(dto.action)) {
                if ("/ctrl/sys/send_notice".equals(dto.action)) {// 发送通知
                    payload = dto.payload;
                    // A matched instruction fixes the mode from its own action, so a notice opened
                    // with from_type 1 is still shown and saved as a notice.
                    fromType = 0;
                } else if ("/ctrl/sys/send_sms".equals(dto.action)) {// 发送短信
                    payload = dto.payload;
                    fromType = 1;
                }
            }

            // 显示
            CBoxIgnoreUserReqPayload reqPayload = (CBoxIgnoreUserReqPayload) JsonUtils.fromJson(payload,
                    new TypeToken<CBoxIgnoreUserReqPayload>() {
                    }.getType());
            // setText fires afterTextChanged, so the counter reflects the length of the loaded
            // message.
            messageEdit.setText(reqPayload == null ? "" : reqPayload.msg);
            // Puts the cursor after the loaded text so typing appends to it.
            messageEdit.setSelection(messageEdit.getText().length());
            updateHint();
        }

    }


    /**
     * 判断是否能编辑消息
     */
    private boolean canEditMessage() {

        // Editing is allowed for the family head, for the gateway owner when sceneId is not positive,
        // or for the scene's creator.
        ControlScene controlScene = AppServices.getDeviceDataService().getCurrentScene();
        if (controlScene == null) {
            return false;
        }

        // 非当前绑定网关创建且当前用户不是创建者，就不允许修改
        return FamilyStorage.isFamilyHead()
                || (controlScene.sceneId <= 0 && AppServices.getFamilyDeviceService()
                .hasZone(AppServices.getUserManager().getUserId()))
                || AppServices.getFamilyDeviceService().hasUser(
                AppServices.getFamilyDeviceService().findZoneById(controlScene.sceneId),
                AppServices.getUserManager().getUserId());
    }

    /**
     * 完成后事件
     */
    private void saveMessage() {

        // 长度合法性 - 短信
        if (fromType == 1 && messageEdit.getText().toString().length() < 2) {
            showMessage(ResourceUtils.getString(R.string.onekey_editexecutemsg_sms_less_2));
            return;
        }

        // 长度合法性 - 推送
        if (fromType == 0 && StringUtils.isEmpty(messageEdit.getText().toString())) {
            showMessage(ResourceUtils.getString(R.string.onekey_editexecutemsg_msg_empty));
            return;
        }

        // 场景是否为空
        if (scene == null) {
            showMessage(ResourceUtils.getString(R.string.onekey_editexecutemsg_error_scene));
            return;
        }

        // 编辑权限
        if (!canEditMessage()) {
            // A user without edit rights gets no message; the screen just closes and nothing is
            // stored.
            finish();
            return;
        }

        // 指令数据
        List<Instruction> tmpList;
        // The key names the scene's instruction group, and both the update path and the create
        // path also write it into dev_id.
        String key = null;
        if (fromType == 0) {
            key = "sendNotice";
        } else if (fromType == 1) {
            key = "sendSms";
        }
        boolean isUpdate = false;


        // 获取网关
        List<DeviceBase> devList = DeviceCenter.getInstance().getDevicesByClass(CBox.class);
        // The first CBox device found is used as the scene's gateway; if there is none, the scene
        // keeps its current cboxId.
        if (devList != null && !devList.isEmpty()) {
            scene.setCboxId(devList.get(0).id);// 网关ID
        }

        // 获取指令集合
        tmpList = scene.getInstructionsBy(key);
        if (tmpList == null) {
            // A fresh list lets the create path below append and store the first instruction of
            // this kind.
            tmpList = new ArrayList<>();
        }


        // 更新指令
        if (!tmpList.isEmpty()) {
            for (Instruction dto : tmpList) {
                // Null entries are skipped; notice mode matches only send_notice actions, and any
                // other mode matches only send_sms.
                if (dto != null && ((fromType == 0 && "/ctrl/sys/send_notice".equals(dto.action))
                        || (fromType != 0 && "/ctrl/sys/send_sms".equals(dto.action)))) {
                    CBoxIgnoreUserReqPayload payload = new CBoxIgnoreUserReqPayload();
                    List<Integer> userIds = new ArrayList<Integer>();
                    // The payload carries a single user id: -1 for a notice, 0 for an SMS.
                    userIds.add(fromType == 0 ? -1 : 0);
                    payload.user_ids = userIds;
                    payload.msg = messageEdit.getText().toString();

                    dto.payload = payload.toJson();// 数据
                    dto.dev_id = key;// 指令类型
                    isUpdate = true;
                }

                // Because this check sits inside the loop, only the first matching instruction is
                // rewritten, and the screen closes straight after storing it.
                if (isUpdate) {
                    scene.updateInstructions(key, tmpList);// 更新指令集合
                    AppServices.getDeviceDataService().addScene(scene);
                    finish();
                    return;
                }
            }
        }

        // 创建指令
        Instruction dto = new Instruction();
        CBoxIgnoreUserReqPayload payload = new CBoxIgnoreUserReqPayload();
        List<Integer> userIds = new ArrayList<Integer>();
        userIds.add(fromType == 0 ? -1 : 0);
        payload.user_ids = userIds;
        payload.msg = messageEdit.getText().toString();

        dto.payload = payload.toJson();// 数据
        dto.dev_id = key;// 指令类型
        dto.action = fromType == 0 ? "/ctrl/sys/send_notice" : "/ctrl/sys/send_sms";
        dto.type = 3;// 控制智能场景
        tmpList.add(dto);
        // The whole list replaces the group under key, and addScene then stores the changed scene.
        scene.updateInstructions(key, tmpList);// 更新指令集合
        AppServices.getDeviceDataService().addScene(scene);
        finish();

    }

    /**
     * 设置提醒
     */
    private void updateHint() {
        // Besides the hint, the mode also sets the title bar text.
        if (0 == fromType) {// 推送
            hintView.setText(ResourceUtils.getString(R.string.onekey_editexecutemsg_system_hint));
            titleBar.setTitleTxt(ResourceUtils.getString(R.string.onekey_editexecutemsg_msg_title));
        } else if (1 == fromType) {// 短信
            hintView.setText(ResourceUtils.getString(R.string.onekey_editexecutemsg_phone_hint));
            titleBar.setTitleTxt(ResourceUtils.getString(R.string.onekey_editexecutemsg_phone_title));
        }

    }

    /**
     * 更新数量
     *
     * @param value 输入字符串长度
     */
    private void updateCount(int value) {
        if (0 == fromType) {// 推送（48字限制）
            // Filters are replaced on every call, because the text watcher calls updateCount on
            // each edit as well as at start-up.
            messageEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(48)});
        } else if (1 == fromType) {// 短信（60字限制）
            messageEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
        }

        // Remaining count is the limit minus the current length; for example, 15 characters in SMS
        // mode shows 45.
        int limitCount = 0 == fromType ? 48 : 60;
        countView.setText((limitCount - value) + "");
    }

    /**
     * **************************************************************
     * 生命周期函数区
     * **************************************************************
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initParams sets filters and text on the views, so the views must already be bound
        // when it runs; loadMessage then depends on fromType and action from the intent.
        initParams();// 初始化页面参数
        loadMessage();// 获取数据信息
    }

    /**
     * **************************************************************
     * 视图相关函数区
     * **************************************************************
     */

    @Override
    public void bindViews() {
        titleBar = (CustomTitlebar) findViewById(R.id.tb_editexecutemsg_titlebar);
        titleBar.showBackTitleAndRightText("", ResourceUtils.getString(R.string.str_gobal_finish));

        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {

            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View v) {
                // Back closes the screen without saving any edits.
                if (buttonType == CustomTitlebar.ButtonType.LeftimgBtn) {// 关闭
                    finish();
                } else if (buttonType == CustomTitlebar.ButtonType.RighttvBtn) {// 完成
                    saveMessage();
                }

            }


        });
        countView = (TextView) findViewById(R.id.tv_editexecutemsg_count);
        hintView = (TextView) findViewById(R.id.tv_editexecutemsg_hint);
        messageEdit = (EditText) findViewById(R.id.et_editexecutemsg_edit);
        messageEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // 不做任何处理
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // 不做任何处理
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A null Editable counts as zero characters.
                updateCount(s == null ? 0 : s.length());// 更新数量
            }
        });

        // A read-only field still leaves the Finish button active; saveMessage then closes the
        // screen without saving.
        if (!canEditMessage()) {
            messageEdit.setFocusable(false);
            messageEdit.setFocusableInTouchMode(false);
        }
    }

    @Override
    public int getLayoutId() {
        // This layout must hold the title bar, counter, hint and edit views that bindViews looks
        // up.
        return R.layout.activity_onekey_editexecutemsg;
    }

    @Override
    public BasePresenter getPresenter() {
        // No presenter; all logic runs in the activity itself.
        return null;
    }


}
