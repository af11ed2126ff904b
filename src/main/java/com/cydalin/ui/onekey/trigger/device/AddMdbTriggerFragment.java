/*
 * Builds the trigger screen for an MdbIpcDevice in a one-key scene. loadDeviceAndUser reads the
 * IntelligentBean from the arguments and checks the device type. bindViews then wires the fixed
 * layout rows, and updateItemTitles fills their titles and pre-checks rows from saved conditions.
 * Each click goes through onClick, which keeps at most one trigger row checked and enables a
 * member row only next to its checked parent; applyTrigger then replaces the bean's condition. The
 * family and live rows each have a member picker whose result comes back through onActivityResult,
 * and shared fields hold the face and live member ids and names, which resolveTrigger also updates
 * while reading saved conditions.
 */
package com.cydalin.ui.onekey.trigger.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.BaseFragment;
import app.base.BasePresenter;
import app.component.AppServices;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.scene.bean.CndBean;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.spotmau.scene.bean.SceneSubjoinBeanForV5;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.api.UserComponent;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.helper.HighFrequencyTrigger;
import com.cydalin.ui.onekey.trigger.SceneTrigger;
import com.cydalin.ui.view.SettingItemView;

import java.util.ArrayList;

/**
 * 猫眼一键配置触发设备
 */
public class AddMdbTriggerFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Resolved from the bean's dev_id in loadDeviceAndUser; its coap version picks between the
     * plain and _V4 trigger variants.
     */
    private DeviceBase device;//设备
    private IntelligentBean intelligentBean;//触发条件

    /**
     * Live-monitor member written as user_id; the stranger branch of applyTrigger also requires it
     * to be at least 1.
     */
    private int userId;
    /**
     * Face-recognition member written as face_user_id; it starts equal to userId and changes only
     * through resolveTrigger or the 1011 picker result.
     */
    private int faceUserId;
    private String liveUserName;//实时监视选择的用户名称
    private String faceUserName;//人脸识别选择的用户名称

    private SettingItemView ringItem;           //有人按门铃
    private SettingItemView peopleItem;         //检测到有人
    private SettingItemView familyItem;         //家庭成员来访b
    private SettingItemView familySelectItem;   //选择家庭成员
    private SettingItemView liveItem;           //实时监视b
    private SettingItemView liveSelectItem;     //选择实时监视成员
    private SettingItemView strangerItem;       //陌生人b
    private SettingItemView detachItem;         //设备断开
    private SettingItemView hoverItem;          //检测到徘徊

    /**
     * 开启新界面
     */
    private void startSelectActivity(int requestCode, int userId) {
        // The request code decides which member set onActivityResult updates: 1011 for the face
        // member and 1012 for the live member.
        Intent intent = new Intent(getActivity(), OnekeySelectMemActivity.class);
        intent.putExtra("userId", userId);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 根据触发条件设置选项选择状态
     */
    private void applyTriggerState(SceneTrigger sceneTrigger) {
        // Checks the row for a resolved trigger; each plain and _V4 variant lands on the same row,
        // since titles are shared.
        UserComponent userState = AppServices.getComponents().getUserState();
        switch (sceneTrigger) {
            case MDB_1:
            case MDB_1_V4:
                detachItem.setCheck(true);
                break;
            case MDB_2:
            case MDB_2_V4:
                hoverItem.setCheck(true);
                break;
            case MDB_3:
            case MDB_3_V4:
                peopleItem.setCheck(true);
                break;
            case MDB_4:
            case MDB_4_V4:
                ringItem.setCheck(true);
                break;
            case MDB_5:
            case MDB_5_V4:
                familyItem.setCheck(true);
                // In high-frequency mode the family member row stays disabled even though the
                // family row is shown checked.
                if (HighFrequencyTrigger.isHighFrequency()) {
                    familySelectItem.setItemEnabled(false);
                } else {
                    familySelectItem.setItemEnabled(true);
                }
                familySelectItem.getContentTextView().setText(faceUserName);
                // A family condition resets the live name to the signed-in user, and the MDB_7
                // case does the same to the face name, so only the matching member keeps the name
                // that resolveTrigger wrote into both fields.
                liveUserName = getUserDisplayName(userState.getUser());
                break;
            case MDB_6:
            case MDB_6_V4:
                strangerItem.setCheck(true);
                break;
            case MDB_7:
            case MDB_7_V4:
                liveItem.setCheck(true);
                liveSelectItem.setItemEnabled(true);
                liveSelectItem.getContentTextView().setText(liveUserName);
                faceUserName = getUserDisplayName(userState.getUser());
                break;
            default:
                break;
        }
    }

    /**
     * 绑定view以及监听事件
     */
    private void bindViews(View view) {
        ringItem = (SettingItemView) view.findViewById(R.id.siv_mdb_trigger_ring);
        peopleItem = (SettingItemView) view.findViewById(R.id.siv_mdb_trigger_people);
        familyItem = (SettingItemView) view.findViewById(R.id.siv_mdb_trigger_family);
        familySelectItem = (SettingItemView) view.findViewById(R.id.siv_mdb_trigger_family_select);
        liveItem = (SettingItemView) view.findViewById(R.id.siv_mdb_trigger_live);
        liveSelectItem = (SettingItemView) view.findViewById(R.id.siv_mdb_trigger_live_select);
        strangerItem = (SettingItemView) view.findViewById(R.id.siv_mdb_trigger_stranger);
        detachItem = (SettingItemView) view.findViewById(R.id.siv_mdb_trigger_detach);
        hoverItem = (SettingItemView) view.findViewById(R.id.siv_mdb_trigger_hover);
        TextView helpTextView = (TextView) view.findViewById(R.id.tv_help_hint);
        helpTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpPage();
            }
        });

        // Colours and underlines characters 0 to 6 and 8 to 14 of the help text; setSpan throws if
        // the text is shorter than 15 characters.
        SpannableString spannableString = new SpannableString(helpTextView.getText());
        //给示例设置下划线以及颜色
        spannableString.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.public_color_main)), 0, 7,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //给示例设置下划线以及颜色
        spannableString.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.public_color_main)), 8, 15,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), 8, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        helpTextView.setText(spannableString);
        // Member rows start disabled; onClick or applyTriggerState enables them once their parent
        // row is checked.
        familySelectItem.setItemEnabled(false);
        liveSelectItem.setItemEnabled(false);

        // Every row shares this fragment as its listener, so onClick tells the rows apart by view
        // id.
        ringItem.setOnClickListener(this);
        peopleItem.setOnClickListener(this);
        familyItem.setOnClickListener(this);
        familySelectItem.setOnClickListener(this);
        liveItem.setOnClickListener(this);
        liveSelectItem.setOnClickListener(this);
        strangerItem.setOnClickListener(this);
        detachItem.setOnClickListener(this);
        hoverItem.setOnClickListener(this);
    }

    private int getCoapVersion() {
        // Compared against 4 in isCoapVersion4 and passed to getMDBSceneTrigger, so the plain and
        // _V4 variants share one set of row titles.
        return device.getCoapVer();
    }

    /**
     * 展示帮助的页面
     *
     */
    private void showHelpPage() {
        // Opens the configured help URL inside the app; tapping the underlined help text comes
        // here.
        String url = App.getInstance().getConfig().getHelpUrl();
        AppNavigator.openUrlInApp(getActivity(), url);
    }

    /**
     * 更新数据
     */
    private void updateItemTitles() {
        // Titles come from the plain trigger constants; applyTrigger maps a title back through
        // getMDBSceneTrigger together with the coap version.
        ringItem.getTitleTextView().setText(SceneTrigger.MDB_4.getTriggerStatus());
        peopleItem.getTitleTextView().setText(SceneTrigger.MDB_3.getTriggerStatus());
        familyItem.getTitleTextView().setText(SceneTrigger.MDB_5.getTriggerStatus());
        liveItem.getTitleTextView().setText(SceneTrigger.MDB_7.getTriggerStatus());
        familySelectItem.getTitleTextView().setText(ResourceUtils.getString(R.string.onekey_addtrigger_mdb_select));
        liveSelectItem.getTitleTextView().setText(ResourceUtils.getString(R.string.onekey_addtrigger_mdb_select));
        // Shows the names set in loadDeviceAndUser; the loop below may replace them, and
        // applyTriggerState then rewrites the row text.
        familySelectItem.getContentTextView().setText(faceUserName);
        liveSelectItem.getContentTextView().setText(liveUserName);
        strangerItem.getTitleTextView().setText(SceneTrigger.MDB_6.getTriggerStatus());
        detachItem.getTitleTextView().setText(SceneTrigger.MDB_1.getTriggerStatus());
        hoverItem.getTitleTextView().setText(SceneTrigger.MDB_2.getTriggerStatus());

        // The live-monitor rows are hidden here, yet a saved MDB_7 condition still checks liveItem
        // and enables liveSelectItem.
        liveItem.setVisibility(View.GONE);
        liveSelectItem.setVisibility(View.GONE);

        // High-frequency mode disables the people, family and stranger rows, but a saved condition
        // can still show one of them checked.
        if (HighFrequencyTrigger.isHighFrequency()) {
            peopleItem.setItemEnabled(false);
            familyItem.setItemEnabled(false);
            strangerItem.setItemEnabled(false);
        }

        ArrayList<CndBean> getCndList = intelligentBean.getCndList();
        if (getCndList != null && !getCndList.isEmpty()) {
            for (CndBean cndBean : getCndList) {
                if (cndBean == null) {
                    continue;
                }

                SceneTrigger sceneTrigger = resolveTrigger(cndBean);

                if (sceneTrigger == null) {
                    continue;
                }
                applyTriggerState(sceneTrigger);
            }
        }

    }

    private boolean isCoapVersion4() {
        return getCoapVersion() == 4;
    }

    @Override
    public void onClick(View v) {
        // Every row's state is recomputed: only the tapped row flips, and all other trigger rows
        // are cleared, so at most one stays checked. Tapping a member row keeps its parent's
        // check. Example: family checked, tap the family member row; family stays checked, its
        // member row is enabled, the rest clear and the 1011 picker opens.
        ringItem.setCheck(v.getId() == ringItem.getId() && !ringItem.getCheck());
        peopleItem.setCheck(v.getId() == peopleItem.getId() && !peopleItem.getCheck());
        familyItem.setCheck((v.getId() == familyItem.getId() && !familyItem.getCheck()) ||
                (v.getId() == familySelectItem.getId() && familyItem.getCheck()));
        familySelectItem.setItemEnabled((v.getId() == familyItem.getId() && familyItem.getCheck()) ||
                (v.getId() == familySelectItem.getId() && familyItem.getCheck()));

        liveItem.setCheck((v.getId() == liveItem.getId() && !liveItem.getCheck()) ||(
                v.getId() == liveSelectItem.getId() && liveItem.getCheck()));
        liveSelectItem.setItemEnabled((v.getId() == liveItem.getId() && liveItem.getCheck()) ||(
                v.getId() == liveSelectItem.getId() && liveItem.getCheck()));

        strangerItem.setCheck(v.getId() == strangerItem.getId() && !strangerItem.getCheck());
        detachItem.setCheck(v.getId() == detachItem.getId() && !detachItem.getCheck());
        hoverItem.setCheck(v.getId() == hoverItem.getId() && !hoverItem.getCheck());

        // Only the two member rows open a picker; the parent's condition is still applied below
        // before the result arrives.
        switch (v.getId()) {
            case R.id.siv_mdb_trigger_family_select:
            //选择家庭成员
            startSelectActivity(1011, faceUserId);
            break;
            case R.id.siv_mdb_trigger_live_select:
            //选择实时监视成员
            startSelectActivity(1012, userId);
            break;
        }

        if (v instanceof SettingItemView) {
            // A member row applies its parent's trigger, so the condition is rebuilt from the
            // family or live row using the current member.
            applyTrigger(v == familySelectItem ? familyItem : v == liveSelectItem ? liveItem : (SettingItemView) v);
        }
    }

    /**
     * Closes the host activity when the bean is missing or the device is not an MdbIpcDevice;
     * onViewCreated repeats both checks to stop before binding views.
     */
    public void loadDeviceAndUser() {
        if (getArguments() != null) {
            intelligentBean = (IntelligentBean) getArguments().getSerializable("intelligent_bean");
        }
        if (intelligentBean == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }
        device = DeviceCenter.getInstance().getDevice(intelligentBean.dev_id);
        if (!(device instanceof MdbIpcDevice)) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }

        UserComponent userState = AppServices.getComponents().getUserState();
        // Both members default to the signed-in user and share a display name built by
        // getUserDisplayName.
        userId = userState.getCurrentUserId();
        faceUserId = userId;
        liveUserName = getUserDisplayName(userState.getUser());
        faceUserName = liveUserName;
    }

    /**
     * The bean travels as a Serializable under the key that loadDeviceAndUser reads back.
     */
    public static AddMdbTriggerFragment newInstance(IntelligentBean intelligentBean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("intelligent_bean", intelligentBean);
        AddMdbTriggerFragment fragment = new AddMdbTriggerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onekey_addmdb, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        loadDeviceAndUser();
        if (intelligentBean == null || !(device instanceof MdbIpcDevice)) {
            return;
        }
        bindViews(view);
        // Must follow bindViews, because updateItemTitles and applyTriggerState write to the row
        // fields that bindViews assigns.
        updateItemTitles();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    private SceneTrigger resolveTrigger(CndBean cndBean) {

        // Looks the condition up under CategoryType.MDB with an empty tag, then lets subjoin
        // entries override it: face_result 1 gives MDB_6, face_result 2 gives MDB_5, and any
        // result key gives MDB_7, each as the _V4 variant on version 4; the last matching entry
        // wins.
        SceneTrigger sceneTrigger = SceneTrigger.getSceneTrigger(CategoryType.MDB, "", String.valueOf(cndBean.key),
                cndBean.cmp, cndBean.val);

        if (cndBean.subjoin != null && !cndBean.subjoin.isEmpty()) {
            for (SceneSubjoinBeanForV5 item : cndBean.subjoin) {
                if (item.key.equals("face_result") &&
                        item.value.equals("1")) {
                    sceneTrigger = isCoapVersion4() ? SceneTrigger.MDB_6_V4 : SceneTrigger.MDB_6;
                } else if (item.key.equals("face_result") &&
                        item.value.equals("2")) {
                    sceneTrigger = isCoapVersion4() ? SceneTrigger.MDB_5_V4 : SceneTrigger.MDB_5;
                } else if (item.key.equals("result")) {
                    sceneTrigger = isCoapVersion4() ? SceneTrigger.MDB_7_V4 : SceneTrigger.MDB_7;
                }
                // Also restores member ids and the shared name; unlike the range checks elsewhere,
                // any parsed id is taken, and parseInt throws on a non-numeric value.
                if ("face_user_id".equals(item.key)) {//人脸选择用户
                    faceUserId = Integer.parseInt(item.value);
                }
                if ("user_id".equals(item.key)) {//实时监视选择用户
                    userId = Integer.parseInt(item.value);
                }
                if ("__USER_NAME__".equals(item.key)) {
                    faceUserName = liveUserName = item.value;
                }
            }
        }

        return sceneTrigger;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Fades the transition for each picker launch from this fragment.
        getActivity().overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result changes nothing; RESULT_OK without data keeps the old member but
        // still rebuilds the condition.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1011://选择触发的成员
                    if (data != null) {
                        // A missing userId extra becomes -1, and applyTrigger then adds no family
                        // condition because it needs faceUserId of at least 1.
                        faceUserId = data.getIntExtra("userId", -1);
                        faceUserName = data.getStringExtra("nickname");
                    }
                    familySelectItem.getContentTextView().setText(faceUserName);
                    applyTrigger(familyItem);
                    break;
                case 1012:
                    if (data != null) {
                        // A missing extra gives -1 here as well; the live branch of applyTrigger
                        // writes the id without a range check.
                        userId = data.getIntExtra("userId", -1);
                        liveUserName = data.getStringExtra("nickname");
                    }
                    liveSelectItem.getContentTextView().setText(liveUserName);
                    applyTrigger(liveItem);
                    break;
            }
        }

    }

    //应用触发
    private void applyTrigger(SettingItemView itemView) {
        // Clears all conditions first, then adds at most one, chosen from the row title and the
        // coap version.
        intelligentBean.clearCndBean();
        if (itemView.getCheck()) {
            SceneTrigger sceneTrigger = SceneTrigger.getMDBSceneTrigger(itemView.getTitleTextView().getText()
                    .toString(), getCoapVersion());
            if (sceneTrigger == null) {
                return;
            }
            switch (sceneTrigger) {
                case MDB_5:
                case MDB_5_V4:
                    // The family condition needs a picked face member; below 1 the bean is left
                    // empty. Otherwise it carries face_result==2, the face_user_id, the percent
                    // entry with >= and the face name with !=.
                    if (faceUserId < 1) {
                        return;
                    }
                    SceneSubjoinBeanForV5 subjoinBean1 = new SceneSubjoinBeanForV5("face_result",
                            "2", "==");
                    SceneSubjoinBeanForV5 subjoinBean2 = new SceneSubjoinBeanForV5("face_user_id"
                            , faceUserId + "", "==");
                    SceneSubjoinBeanForV5 subjoinBean4 = new SceneSubjoinBeanForV5("percent",
                            "USER_FACE_PERCENT", ">=");

                    SceneSubjoinBeanForV5 subjoinBean3 = new SceneSubjoinBeanForV5("__USER_NAME__",
                            faceUserName, "!=");
                    ArrayList<SceneSubjoinBeanForV5> subjoinBeans2 = new ArrayList<>(4);
                    subjoinBeans2.add(subjoinBean1);
                    subjoinBeans2.add(subjoinBean2);
                    subjoinBeans2.add(subjoinBean4);
                    subjoinBeans2.add(subjoinBean3);
                    intelligentBean.addCndBean(sceneTrigger.getTriggerKey(), sceneTrigger.getTriggerCmp(),
                            sceneTrigger.getTriggerValue(), subjoinBeans2);
                    break;
                case MDB_6:
                case MDB_6_V4:
                    // The stranger condition is added only when userId is at least 1, and it
                    // carries just face_result==1.
                    if (userId < 1) {
                        return;
                    }
                    SceneSubjoinBeanForV5 subjoinBean5 = new SceneSubjoinBeanForV5("face_result",
                            "1", "==");
                    ArrayList<SceneSubjoinBeanForV5> subjoinBeans3 = new ArrayList<>(1);
                    subjoinBeans3.add(subjoinBean5);
                    intelligentBean.addCndBean(sceneTrigger.getTriggerKey(), sceneTrigger.getTriggerCmp(),
                            sceneTrigger.getTriggerValue(), subjoinBeans3);
                    break;
                case MDB_7:
                case MDB_7_V4:
                    // The live condition carries result==1, the live member's user_id and the live
                    // name with !=, so resolveTrigger can map it back to MDB_7 through the result
                    // key.
                    SceneSubjoinBeanForV5 subjoinBean6 = new SceneSubjoinBeanForV5("result",
                            "1", "==");
                    SceneSubjoinBeanForV5 subjoinBean7 = new SceneSubjoinBeanForV5("user_id", userId
                            + "", "==");
                    SceneSubjoinBeanForV5 subjoinBean8 = new SceneSubjoinBeanForV5("__USER_NAME__",
                            liveUserName, "!=");

                    ArrayList<SceneSubjoinBeanForV5> subjoinBeans = new ArrayList<>(1);
                    subjoinBeans.add(subjoinBean6);
                    subjoinBeans.add(subjoinBean7);
                    subjoinBeans.add(subjoinBean8);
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
        // Returns the first non-empty value of name, phone or email, without the suffix the lock
        // screen adds, or null when all three are empty.
        String nickName = null;
        if (!TextUtils.isEmpty(userInfo.name)) {
            nickName = userInfo.name;
        } else if (!TextUtils.isEmpty(userInfo.phone)) {
            nickName = userInfo.phone;
        } else if (!TextUtils.isEmpty(userInfo.email)) {
            nickName = userInfo.email;
        }

        return nickName;
    }
}
