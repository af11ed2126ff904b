/*
 * Drives the message subscription settings screen. It requests the user's current subscription and
 * the family member list. Only when both have answered with 200 does it build the device, family
 * and home groups, with saved choices preselected, and hand them to the activity. Two flags track
 * which load has finished, so the answers may arrive in either order. Saving turns the selections
 * back into a device rule and a home rule, then creates, updates or clears the subscription
 * depending on whether one was found at load time; one shared callback reports every result.
 */
package com.cydalin.ui.message.msgsetting;

import app.base.BaseActivity;
import app.base.BasePresenter;
import app.component.AppServices;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.smessage.api.SubscribeCallback;
import com.cydalin.smessage.bean.Subscription;
import com.cydalin.smessage.bean.SubscriptionRule;
import com.cydalin.smessage.bean.SubscriptionRule.OperationInfo;
import com.cydalin.smessage.bean.SubscriptionRule.RuleParams;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.user.bean.UserProfile;
import com.cydalin.spotmau.user.api.UserComponent;
import com.cydalin.ui.message.msgsetting.SubMsgSettingAdapter.CheckableItem;
import com.cydalin.ui.message.msgsetting.SubMsgSettingAdapter.ItemGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息订阅设置界面的Presenter
 */
public class SubMsgSettingPresenter extends BasePresenter {

    private SubMsgSettingActivity activity;
    /**
     * The family and user ids are read once, when the presenter is created, and every load and
     * save request uses them.
     */
    private int familyId = FamilyStorage.getFamilyId();
    private int userId = AppServices.getComponents().getUserComponent().getCurrentUserId();

    /**
     * Set by the two load callbacks; buildGroups does nothing until both are true.
     */
    private boolean rulesLoaded;
    private boolean familyLoaded;

    /**
     * The first subscription returned when loading, or null if there is none. It decides between
     * update and create on save, and updateRules requires it to be non-null.
     */
    private Subscription subscription;

    /**
     * The device snapshot taken in buildGroups. saveSettings reuses it to apply the family
     * selection to every device when no device is chosen.
     */
    private List<DeviceBase> devices;
    private List<FamilyMemberInfo> familyMembers;
    private ArrayList<MsgSettingItem> homeOptions;
    /**
     * Held in the fixed order device, family, home (indices 0, 1, 2), which the adapter's
     * getSelected methods depend on.
     */
    private ArrayList<ItemGroup> groups;

    /**
     * Shared by the load query, create, update, delete and the clear path. Only errorCode 200
     * counts as success, and isSuc is not read.
     */
    private SubscribeCallback subscribeCallback = new SubscribeCallback() {

        @Override
        public void onCreateResult(int errorCode, boolean isSuc, String subscriptionId) {
            activity.dismissLoading();
            if (errorCode == 200) {
                activity.showToast(R.string.submsg_save_succeed);
                activity.finish();
            } else {
                activity.showToast(R.string.submsg_save_err);
            }
        }

        @Override
        public void onUpdateResult(int errorCode, boolean isSuc) {
            activity.dismissLoading();
            if (errorCode == 200) {
                activity.showToast(R.string.submsg_save_succeed);
                activity.finish();
            } else {
                activity.showToast(R.string.submsg_save_err);
            }
        }

        @Override
        public void onDeleteResult(int errorCode, boolean isSuc) {
            activity.dismissLoading();
            if (errorCode == 200) {
                activity.showToast(R.string.submsg_save_succeed);
                activity.finish();
            } else {
                activity.showToast(R.string.submsg_save_err);
            }
        }

        @Override
        public void onQueryResult(int errorCode, boolean isSuc, ArrayList<Subscription> subList) {
            // Reset first so that a failed or empty answer leaves no earlier subscription behind;
            // only the first subscription in the list is used.
            subscription = null;
            if (errorCode == 200) {
                if (subList != null && !subList.isEmpty()) {
                    subscription = subList.get(0);
                }
                rulesLoaded = true;
                // Building may still wait for the family list, since buildGroups returns until
                // familyLoaded is true.
                buildGroups();
            } else {
                rulesLoaded = false;
                activity.dismissLoading();
                activity.showToast(R.string.submsg_get_rule_err);
                activity.finish();
            }
        }
    };

    /**
     * @param activity 带有上下文环境的Activity
     */
    public SubMsgSettingPresenter(SubMsgSettingActivity activity) {
        super(activity);
        init();
    }

    @Override
    public void bindView(BaseActivity activity) {
        this.activity = (SubMsgSettingActivity) activity;
    }

    /**
     * 家人和规则都加载完成后，生成列表的分组和选中状态
     */
    @SuppressWarnings("unchecked")
    private void buildGroups() {
        // Called from both load callbacks: the first to arrive returns here and the second builds
        // the groups.
        if (!familyLoaded || !rulesLoaded) {
            return;
        }
        for (int i = 0; i < groups.size(); i++) {
            if (i == 0) {
                List<CheckableItem> deviceGroup = new ArrayList<CheckableItem>();
                // Stored in the field so that saveSettings can later spread family choices over
                // all devices.
                devices = DeviceCenter.getInstance().getAllDevices();
                for (DeviceBase device : devices) {
                    deviceGroup.add(new CheckableItem(device));
                }

                groups.get(0).children = deviceGroup;

                if (subscription != null) {
                    List<SubscriptionRule> rules = subscription.getRuleList();
                    for (SubscriptionRule rule : rules) {
                        if (rule.getSubscribeMsgType().equals("device")) {
                            ArrayList<OperationInfo> operations = rule.getParams().getDevOperationInfoList();
                            if (operations != null) {
                                for (int j = 0; j < operations.size(); j++) {
                                    OperationInfo operationInfo = operations.get(j);
                                    String devId = operationInfo.getDevId();
                                    DeviceBase device = DeviceCenter.getInstance().getDevice(devId);
                                    // A saved device that is no longer listed gets index -1 and is
                                    // skipped. For example, ops [{A}, {A, type 1, [7]}] saved with
                                    // device A and member 7 select A from the first entry; the
                                    // second carries operators and feeds the family group instead.
                                    int devIndexOf = devices.indexOf(device);
                                    // 操作人列表为空或没有操作人类型时，设备消息被选中
                                    if (devIndexOf > -1 && (operationInfo.getOperatorIdList() == null
                                            || operationInfo.getOperatorIdList().isEmpty()
                                            || operationInfo.getOperatorType() == null)) {
                                        groups.get(0).children.get(devIndexOf).selected = true;
                                        groups.get(0).selectedCount++;
                                    }
                                }
                            }
                        }
                    }

                }
            } else if (i == 1) {
                // Takes the first non-empty operator list in each device rule. The break leaves
                // only the inner loop, so with several device rules the last one that has such a
                // list wins.
                ArrayList<Integer> userIds = new ArrayList<Integer>();
                if (subscription != null) {
                    List<SubscriptionRule> rules = subscription.getRuleList();
                    for (SubscriptionRule rule : rules) {
                        if (rule.getSubscribeMsgType().equals("device")) {
                            ArrayList<OperationInfo> operations = rule.getParams().getDevOperationInfoList();
                            if (operations != null && !operations.isEmpty()) {
                                for (OperationInfo operationInfo : operations) {
                                    if (operationInfo.getOperatorIdList() != null && !operationInfo.getOperatorIdList().isEmpty()) {
                                        userIds = operationInfo.getOperatorIdList();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                List<CheckableItem> familyGroup = new ArrayList<CheckableItem>();
                for (FamilyMemberInfo member : familyMembers) {
                    CheckableItem item = new CheckableItem(member);
                    familyGroup.add(item);
                    // A member is preselected when its user_id is in the saved operator list, and
                    // the group count rises with it as the adapter requires.
                    if (userIds != null && userIds.size() > 0) {
                        if (userIds.contains(member.user_id)) {
                            item.selected = true;
                            groups.get(1).selectedCount++;
                        }
                    }
                }

                groups.get(1).children = familyGroup;
            } else if (i == 2) {
                // Taken from the last home rule if there are several.
                ArrayList<String> msgTitles = new ArrayList<String>();
                if (subscription != null) {
                    List<SubscriptionRule> rules = subscription.getRuleList();
                    for (SubscriptionRule rule : rules) {
                        if (rule.getSubscribeMsgType().equals("home")) {
                            msgTitles = rule.getParams().getMsgTitleList();
                        }
                    }
                }

                List<CheckableItem> homeOptionsGroup = new ArrayList<CheckableItem>();
                for (MsgSettingItem item : homeOptions) {
                    CheckableItem checkableItem = new CheckableItem(item);
                    homeOptionsGroup.add(checkableItem);
                    if (msgTitles != null && msgTitles.size() > 0) {
                        for (String title : msgTitles) {
                            // An option is selected when any saved title is among its entries. The
                            // break counts an option once even when several of its titles were
                            // saved, for example both titles of the add/delete-device option.
                            boolean contains = StringUtils.contains(item.entries, title);
                            if (contains) {
                                checkableItem.selected = true;
                                groups.get(2).selectedCount++;
                                break;
                            }
                        }
                    }
                }

                groups.get(2).children = homeOptionsGroup;
            }

        }

        // Family choices are saved only as operator entries attached to devices, so with no
        // devices there is nothing to attach them to and the family group is shown empty.
        if (groups.get(0).children == null || groups.get(0).children.isEmpty()) {
            groups.get(1).children = null;
        }

        activity.dismissLoading();
        activity.setAdapterItems(groups);
    }

    /**
     * 初始化家庭消息
     */
    private void initHomeOptions() {
        // Each option pairs a display name with the message titles it stands for. Saving expands
        // an option into all of its titles, and loading selects it when any one of them matches,
        // so the add/delete-device option saves two titles.
        homeOptions = new ArrayList<MsgSettingItem>();
        homeOptions.add(new MsgSettingItem("新增/删除设备", new String[]{"新增设备", "删除设备"}));
        homeOptions.add(new MsgSettingItem("手动执行场景", new String[]{"手动执行场景"}));
        homeOptions.add(new MsgSettingItem("自动执行场景", new String[]{"自动执行场景"}));
        homeOptions.add(new MsgSettingItem("家庭属性更新", new String[]{"家庭名称更新", "家庭描述更新"}));
    }

    /**
     * 加载家庭成员信息
     */
    private void loadFamilyMembers() {
        AppServices.getFamilyManager().getHomeMembers(null, familyId, new ResultCallback<List<FamilyMemberInfo>>() {

            @Override
            public void onResultCallback(int errorCode, List<FamilyMemberInfo> list) {
                // On success the list is stored and a build is attempted; on failure the screen
                // closes without building.
                if (errorCode == 200) {
                    familyLoaded = true;
                    familyMembers = list;
                    buildGroups();
                } else {
                    familyLoaded = false;
                    activity.showToast(R.string.submsg_get_family_err);
                    activity.finish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Closes the loading indicator on every exit, including the family failure path, which
        // only calls finish.
        activity.dismissLoading();
        super.onDestroy();
    }

    /**
     * 加载规则信息
     */
    private void loadRules() {
        // The answer arrives in subscribeCallback.onQueryResult, which records the subscription
        // and sets rulesLoaded.
        AppServices.getMessageManager().loadMessageCount(familyId, userId, subscribeCallback);
    }

    /**
     * 初始化数据
     */
    public void init() {
        // The indicator stays until buildGroups or a failure path dismisses it.
        activity.showLoading(ResourceUtils.getString(R.string.submsg_get_rule_loading));

        // The groups are created in the order the adapter reads them back.
        groups = new ArrayList<ItemGroup>(3);
        ItemGroup deviceMsgGroup = new ItemGroup("设备消息");
        groups.add(deviceMsgGroup);

        ItemGroup familyMsgGroup = new ItemGroup("家人消息");
        groups.add(familyMsgGroup);

        ItemGroup homeMsgGroup = new ItemGroup("家庭消息");
        groups.add(homeMsgGroup);

        loadRules();
        loadFamilyMembers();
        initHomeOptions();
        loadLinkedAccounts();
    }

    /**
     * 加载关联账号
     */
    public void loadLinkedAccounts() {
        UserComponent userComponent = AppServices.getComponents().getUserComponent();
        if (userComponent == null) {
            return;
        }
        // 请求关联账户，检查是否有关联到当前服务器的账号
        userComponent.getUserManager().getUserSettings(null, new ResultCallback<UserProfile>() {
            @Override
            public void onResultCallback(int code, UserProfile data) {
                // The guide is updated once for each linked account whose host equals the
                // configured server host. It is not updated when none match or the request fails.
                if (code == 200) {
                    if (data.linked_accounts != null && !data.linked_accounts.isEmpty()) {
                        for (UserProfile.LinkedAccount la : data.linked_accounts) {
                            if (App.getInstance().getConfig().getHost().equals(la.host)) {
                                activity.updateWxGuide(true, data.name, data.phone);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 更新规则
     *
     * @param rules 更新后的规则
     */
    private void updateRules(ArrayList<SubscriptionRule> rules) {
        // Reached only from saveSettings when a subscription exists; it sends the new rule list
        // with that subscription's id.
        AppServices.getMessageManager().sendMessageByRule(subscription.getSubscriptionId(), familyId, userId, rules,
                subscribeCallback);
    }

    /**
     * 保存消息推送设置
     *
     * @param selectedDevices    所选设备
     * @param familyMemberInfos  所选家庭成员
     * @param selectedHomeOption 家庭消息的订阅选择项
     */
    public void saveSettings(ArrayList<DeviceBase> selectedDevices, ArrayList<FamilyMemberInfo> familyMemberInfos,
            ArrayList<MsgSettingItem> selectedHomeOption) {
        activity.showLoading(ResourceUtils.getString(R.string.submsg_save_loading));

        ArrayList<SubscriptionRule> rules = new ArrayList<SubscriptionRule>();
        ArrayList<Integer> selectedUsers = new ArrayList<Integer>();

        // This single id list is later attached to every operator entry.
        if (familyMemberInfos != null && !familyMemberInfos.isEmpty()) {
            for (int i = 0; i < familyMemberInfos.size(); i++) {
                selectedUsers.add(familyMemberInfos.get(i).user_id);
            }
        }

        boolean isDevice = true;
        SubscriptionRule deviceRule = new SubscriptionRule();
        deviceRule.setSubscribeMsgType("device");
        RuleParams deviceParams = new RuleParams();
        ArrayList<OperationInfo> operationInfos;
        // With devices chosen, each chosen device gets a device-only entry, plus an operator entry
        // when members are chosen. With no device chosen, every loaded device gets only operator
        // entries: devices [A, B] and member 7 give [{A, type 1, [7]}, {B, type 1, [7]}].
        if (selectedDevices != null && !selectedDevices.isEmpty()) {
            operationInfos = buildDeviceOperations(isDevice, selectedDevices, selectedUsers);
        } else {
            operationInfos = buildDeviceOperations(!isDevice, (ArrayList<DeviceBase>) devices, selectedUsers);
        }
        deviceParams.setDevOperationInfoList(operationInfos);
        deviceRule.setParams(deviceParams);

        boolean hasDevice = false;
        boolean hasUserId = false;
        // The device rule is sent only if a device or a member was chosen; otherwise it is built
        // but dropped.
        hasDevice = selectedDevices != null && !selectedDevices.isEmpty() ? true : false;
        hasUserId = selectedUsers.isEmpty() ? false : true;
        if (hasDevice || hasUserId) {
            rules.add(deviceRule);
        }

        // The home rule lists every title of every chosen option. Choosing the manual-scene and
        // home-attribute options gives three titles.
        if (selectedHomeOption != null && !selectedHomeOption.isEmpty()) {
            SubscriptionRule homeRule = new SubscriptionRule();
            homeRule.setSubscribeMsgType("home");
            RuleParams homeParams = new RuleParams();
            ArrayList<String> msgTitleList = new ArrayList<String>();
            for (MsgSettingItem item : selectedHomeOption) {
                for (String entry : item.entries) {
                    msgTitleList.add(entry);
                }
            }
            homeParams.setMsgTitleList(msgTitleList);
            homeRule.setParams(homeParams);
            rules.add(homeRule);
        }

        // With nothing selected, an existing subscription goes to saveRulesForSubscription.
        // Without one there is nothing to store, so success is reported at once.
        if (rules.isEmpty()) {
            if (subscription != null) {
                saveRulesForSubscription(subscription.getSubscriptionId());
            } else {
                activity.dismissLoading();
                activity.showToast(R.string.submsg_save_succeed);
                activity.finish();
            }
        } else {
            // Otherwise the existing subscription is updated, or a new one is created when none
            // was loaded.
            if (subscription != null) {
                updateRules(rules);
            } else {
                createRules(rules);
            }
        }
    }

    /**
     * 生成设备规则的操作信息：选择了设备时为每个设备加一条无操作人的记录，选择了家人时再加一条带操作人的记录
     */
    private ArrayList<OperationInfo> buildDeviceOperations(boolean isDevice, ArrayList<DeviceBase> selectedDevices,
            ArrayList<Integer> selectedUsers) {
        // Example: selected [A] with users [7] and isDevice true gives [{A}, {A, type 1, [7]}].
        // Device-only entries leave operator type and list unset, which is exactly what
        // buildGroups reads back as a selected device; operator entries drive the family
        // selection.
        ArrayList<OperationInfo> operationInfos = new ArrayList<OperationInfo>();
        for (DeviceBase device : selectedDevices) {
            if (isDevice) {
                OperationInfo info = new OperationInfo();
                info.setDevId(device.id);
                operationInfos.add(info);
            }
            if (!selectedUsers.isEmpty()) {
                OperationInfo info = new OperationInfo();
                info.setDevId(device.id);
                info.setOperatorType(1);
                info.setOperatorIdList(selectedUsers);
                operationInfos.add(info);
            }
        }
        return operationInfos;
    }

    /**
     * 创建规则
     *
     * @param rules 规则
     */
    private void createRules(ArrayList<SubscriptionRule> rules) {
        // The result is reported through onCreateResult.
        AppServices.getMessageManager().sendMessagesWithCallback(familyId, userId, rules, subscribeCallback);
    }

    /**
     * 没有任何选择项时，处理已有的订阅
     */
    private void saveRulesForSubscription(String subId) {
        // familyId and userId are boxed to Integer for this call, and the result comes back
        // through subscribeCallback.
        AppServices.getMessageManager().queryRelatedMessages(subId, Integer.valueOf(familyId), Integer.valueOf(userId),
                subscribeCallback);
    }

    @Override
    public void onStart() {}

}
