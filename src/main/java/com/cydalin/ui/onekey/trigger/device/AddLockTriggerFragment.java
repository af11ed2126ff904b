/*
 * Builds the door-lock trigger picker for a one-key scene. It reads an IntelligentBean from the
 * fragment arguments, resolves the lock device, and inflates one checkable row per trigger status.
 * Each time the selection changes it rewrites the bean's condition list. loadIntelligentBean must
 * succeed before populateTriggerList runs, because the latter reads the doorLock and
 * intelligentBean fields it sets. Saved conditions pre-check a row and, for the user-unlock status
 * at index 1, restore the chosen member's id, privilege id and name. A member row placed after
 * index 1 opens a picker, and its result returns through onActivityResult into applyTrigger.
 */
package com.cydalin.ui.onekey.trigger.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.base.BaseFragment;
import app.base.BasePresenter;
import app.component.AppServices;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.DoorLockV4;
import com.cydalin.spotmau.scene.bean.CndBean;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.spotmau.scene.bean.SceneSubjoinBeanForV5;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.api.UserComponent;
import com.cydalin.ui.onekey.trigger.SceneTrigger;
import com.cydalin.ui.view.SettingItemView;

import java.util.ArrayList;

/**
 * 门锁一键配置触发设备
 */
public class AddLockTriggerFragment extends BaseFragment {
    private IntelligentBean intelligentBean;//告知设备选择的是哪些
    private DoorLock doorLock;
    /**
     * Member row shown right after the user-unlock row; it is created only when
     * shouldShowUserSelect holds, so it stays null for 2005/2006 lock products.
     */
    private SettingItemView userSelectItem;
    /**
     * Tag from SceneTrigger.getTriggerTag, reused in every SceneTrigger lookup so that row titles
     * and saved conditions resolve through the same table.
     */
    private String triggerTag;
    /**
     * Rows in the same order as the status list; index 1 is the user-unlock row that the click
     * handler, the member row and onActivityResult all refer to.
     */
    private ArrayList<SettingItemView> triggerViews;

    /**
     * Member filters written as subjoin entries: userId starts as the signed-in user, privilegeId
     * stays 0 until restored or picked, and applyTrigger writes user_id in preference to
     * privilege_id.
     */
    private int userId;
    private int privilegeId;
    private String userName;

    /**
     * 点击选择用户
     */
    private void startSelectLockUser() {
        // Sends the current privilege id, user id and device id so the picker can mark the current
        // member; request code 1011 is matched again in onActivityResult.
        Intent intent = new Intent(getActivity(), OnekeySelectLockUserActivity.class);
        intent.putExtra("dlock_cur_privil_id", privilegeId);
        intent.putExtra("userId", userId);
        intent.putExtra("deviceId", doorLock.id);
        startActivityForResult(intent, 1011);
    }

    /**
     * 是否可以选择成员
     *
     * @return true 可以
     */
    private boolean shouldShowUserSelect() {
        // 2005/2006 lock products get no member row, and populateTriggerList also drops their
        // user-unlock status.
        return !doorLock.isProduct2005Or2006();
    }

    /**
     * 加载数据
     */
    private boolean loadIntelligentBean() {
        // Without arguments it returns false but leaves the host activity open, unlike the two
        // failure cases below, which finish it.
        if (getArguments() == null) {
            return false;
        }
        intelligentBean = (IntelligentBean) getArguments().getSerializable("intelligent_bean");
        if (intelligentBean == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return false;
        }

        // Only a DoorLock continues; a device that is not found also fails the instanceof check
        // and closes the host activity.
        DeviceBase deviceBase = DeviceCenter.getInstance().getDevice(intelligentBean.dev_id);
        if (!(deviceBase instanceof DoorLock)) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return false;
        }
        doorLock = (DoorLock) deviceBase;

        return true;
    }

    /**
     * 加载触发列表
     */
    private void populateTriggerList(View view) {
        triggerTag = SceneTrigger.getTriggerTag(doorLock);

        UserComponent userState = AppServices.getComponents().getUserState();
        ArrayList<String> triggerStatusList;
        String checkTriggerStatus = null;
        // Defaults come from the signed-in user; the loop below overrides them with the values
        // stored in a saved user-unlock condition.
        userId = userState.getCurrentUserId();
        userName = getUserDisplayName(userState.getUser());
        triggerStatusList = SceneTrigger.getTriggerStatusList(doorLock.category,
                triggerTag);
        // Index 1 holds the user-unlock status; removing it shifts every later status up by one,
        // so index 1 then names a different status.
        if (!isUserSelectSupported() || doorLock.isProduct2005Or2006()) {
            triggerStatusList.remove(1);
        }

        // Each saved condition is mapped back to a SceneTrigger, and the last one that maps
        // decides which single row starts checked.
        ArrayList<CndBean> getCndList = intelligentBean.getCndList();
        if (getCndList != null && !getCndList.isEmpty()) {
            for (CndBean cndBean : getCndList) {
                if (cndBean == null) {
                    continue;
                }
                SceneTrigger sceneTrigger = SceneTrigger.getSceneTrigger(doorLock.category,
                        triggerTag, String.valueOf(cndBean.key),
                        cndBean.cmp, cndBean.val);
                if (sceneTrigger == null) {
                    continue;
                }
                checkTriggerStatus = sceneTrigger.getTriggerStatus();

                //如果是用户解锁
                if (triggerStatusList.get(1).equals(checkTriggerStatus)) {
                    // Restores the member filters; ids of 0 or less are ignored so the defaults
                    // stay, while the name is taken as stored, and parseInt throws
                    // NumberFormatException on a non-numeric id.
                    if (cndBean.subjoin != null && !cndBean.subjoin.isEmpty()) {
                        for (SceneSubjoinBeanForV5 item : cndBean.subjoin) {
                            if ("user_id".equals(item.key) && Integer.parseInt(item.value) > 0) {
                                userId = Integer.parseInt(item.value);
                            }
                            if ("privilege_id".equals(item.key) && Integer.parseInt(item.value) > 0) {
                                privilegeId = Integer.parseInt(item.value);
                            }
                            if ("__USER_NAME__".equals(item.key)) {
                                userName = item.value;
                            }
                        }
                    }
                }
            }
        }

        // Rows are inflated without attaching, so the first row's LayoutParams can be cast to
        // LinearLayout params and given a top margin before addView.
        triggerViews = new ArrayList(triggerStatusList.size());
        for (int i = 0; i < triggerStatusList.size(); i++) {
            SettingItemView viewItem = (SettingItemView) LayoutInflater.from(getActivity()).inflate(R.layout
                    .view_trgger_lock_select_item, (ViewGroup) view, false);
            viewItem.getTitleTextView().setText(triggerStatusList.get(i));
            triggerViews.add(viewItem);
            if (i == 0) {
                viewItem.setItemLine(false);
                ((LinearLayout.LayoutParams) viewItem.getLayoutParams()).topMargin =
                        ResourceUtils.getDimen(R.dimen.public_list_padding_top);
            }
            if (triggerStatusList.get(i).equals(checkTriggerStatus)) {
                viewItem.setCheck(true);
            }
            // A tap toggles this row and clears every other one, so tapping the checked row leaves
            // none checked and applyTrigger only empties the bean. Example: rows A, B, C with B
            // checked; tapping A checks A, unchecks B and C, and the bean gets A's condition.
            viewItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingItemView itemView = ((SettingItemView) v);
                    itemView.setCheck(!itemView.getCheck());
                    for (SettingItemView item : triggerViews) {
                        if (item.equals(v)) {
                            continue;
                        }
                        item.setCheck(false);
                    }

                    applyTrigger(itemView);
                    if (userSelectItem != null) {//供开锁选项判断
                        userSelectItem.setItemEnabled(triggerViews.get(1).getCheck());
                    }

                }
            });
            ((ViewGroup) view).addView(viewItem);
            // The member row goes straight after row 1 and starts enabled only when row 1 was
            // pre-checked from a saved condition.
            if (i == 1 && isUserSelectSupported() && shouldShowUserSelect()) {
                userSelectItem = (SettingItemView) LayoutInflater.from(getActivity()).inflate(R.layout
                        .view_trgger_lock_normal_item, (ViewGroup) view, false);
                userSelectItem.getTitleTextView().setText(ResourceUtils.getString(R.string.onekey_addtrigger_lock_select_hint));
                userSelectItem.getContentTextView().setText(userName);
                userSelectItem.setItemEnabled(viewItem.getCheck());
                userSelectItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //选择成员
                        startSelectLockUser();
                    }
                });
                ((ViewGroup) view).addView(userSelectItem);
            }
        }
        if (doorLock instanceof DoorLockV4) {//外部触发表格添加尾部
            ((ViewGroup) view).addView(LayoutInflater.from(getActivity()).inflate(R.layout.view_scene_condition_foot,
                    (ViewGroup) view, false));
        }

    }

    /**
     * The bean travels as a Serializable under the same key that loadIntelligentBean reads back.
     */
    public static AddLockTriggerFragment newInstance(IntelligentBean intelligentBean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("intelligent_bean", intelligentBean);
        AddLockTriggerFragment fragment = new AddLockTriggerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onekey_addlock, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // When loading fails nothing is drawn, and the host activity may already be finishing.
        if (!loadIntelligentBean()) {
            return;
        }
        populateTriggerList(view);

    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Every launch from this fragment, including the member picker, uses the fade transition.
        super.startActivityForResult(intent, requestCode);
        if (getActivity() != null) {
            getActivity().overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On cancel the previous member is kept, and the trigger is still rebuilt from row 1.
        if (requestCode == 1011) {//选择解锁成员
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Missing extras fall back to 0, which applyTrigger treats as no id, and a null
                // nickname leaves out the name entry.
                userId = data.getIntExtra("userId", 0);
                privilegeId = data.getIntExtra("dlock_cur_privil_id", 0);
                userName = data.getStringExtra("nickname");
            }
            // When row 1 is unchecked, the rebuild below only clears the bean.
            userSelectItem.getContentTextView().setText(userName);
            applyTrigger(triggerViews.get(1));
        }
    }

    //应用触发
    private void applyTrigger(SettingItemView itemView) {
        // Clears all conditions first, so the bean ends up holding only the condition for the row
        // passed in, or none when that row is unchecked.
        intelligentBean.clearCndBean();
        if (itemView.getCheck()) {
            // Looks the trigger up by the row's displayed title, so row titles must match the
            // status strings that SceneTrigger maps.
            SceneTrigger sceneTrigger = SceneTrigger.getSceneTrigger(doorLock.category, triggerTag,
                    itemView.getTitleTextView().getText().toString());
            if (sceneTrigger == null) {
                return;
            }
            switch (sceneTrigger) {
                // User-unlock variants carry subjoin filters: user_id when positive, otherwise
                // privilege_id when positive, plus the display name with the != comparator.
                // Example: userId 0, privilegeId 7 and a name give privilege_id==7 and the name
                // entry.
                case LOCK_X200_2:
                case LOCK_LOS15_2:
                case LOCK_LOS20_2:
                case LOCK_W200_2:
                case LOCK_W400_2:
                case LOCK_E700_2:
                    ArrayList<SceneSubjoinBeanForV5> subjoinBeans = new ArrayList<>(2);
                    if (userId > 0) {
                        subjoinBeans.add(new SceneSubjoinBeanForV5("user_id", userId + "",
                                "=="));
                    } else if (privilegeId > 0) {
                        subjoinBeans.add(new SceneSubjoinBeanForV5("privilege_id", privilegeId +
                                "", "=="));
                    }
                    if (!TextUtils.isEmpty(userName)) {
                        subjoinBeans.add(new SceneSubjoinBeanForV5("__USER_NAME__", userName,
                                "!="));
                    }

                    intelligentBean.addCndBean(sceneTrigger.getTriggerKey(), sceneTrigger.getTriggerCmp(),
                            sceneTrigger.getTriggerValue(), subjoinBeans);
                    break;
                default:
                    intelligentBean.addCndBean(sceneTrigger.getTriggerKey(), sceneTrigger.getTriggerCmp(),
                            sceneTrigger.getTriggerValue());
                    break;
            }
        }
    }

    //获取用户名
    private String getUserDisplayName(User userInfo) {
        // Prefers the name, adding the phone or else the email through a format string; otherwise
        // it falls back to the phone, then the email, and returns null when all are empty.
        String nickName = null;
        if (!TextUtils.isEmpty(userInfo.name)) {
            nickName = userInfo.name;
            if (!TextUtils.isEmpty(userInfo.phone)) {
                nickName += ResourceUtils.formatString(R.string.onekey_edit_nickname_replenish, userInfo
                        .phone);
            } else if (!TextUtils.isEmpty(userInfo.email)) {
                nickName += ResourceUtils.formatString(R.string.onekey_edit_nickname_replenish, userInfo
                        .email);
            }
        } else if (!TextUtils.isEmpty(userInfo.phone)) {
            nickName = userInfo.phone;
        } else if (!TextUtils.isEmpty(userInfo.email)) {
            nickName = userInfo.email;
        }

        return nickName;
    }

    //是否支持用户选择
    private boolean isUserSelectSupported() {
        // Returns true unconditionally, so only the 2005/2006 product check removes the
        // user-unlock option and member row.
        return true;
    }

}
