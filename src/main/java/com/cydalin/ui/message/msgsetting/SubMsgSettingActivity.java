/*
 * Shows message subscription choices in an expandable list whose groups come in through
 * setAdapterItems, with a footer row for the wx account link. On save, the devices, family members
 * and home options selected in the adapter go to SubMsgSettingPresenter, and then one usage event
 * is logged for each recognised option name and device category. The first tap on the footer
 * registers a broadcast receiver. A bind broadcast sets pendingRefresh so that onStart reloads
 * linked accounts when the user comes back, and an unbind broadcast resets the footer. A red badge
 * on the footer stays until the stored hint flag is set.
 */
package com.cydalin.ui.message.msgsetting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import app.base.BasePresenter;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.cache2.AppSettingProvider;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;

import java.util.ArrayList;

public class SubMsgSettingActivity extends BaseActivity {
    private ExpandableListView listView;

    private SubMsgSettingPresenter presenter;
    private TextView guideText;
    private String wxName;
    private String wxId;
    private WxBindReceiver wxReceiver;
    private boolean pendingRefresh;
    private SubMsgSettingAdapter adapter;

    /**
     * Reads a user-scoped flag that defaults to false; markWxHintShown sets it to true.
     */
    private boolean isWxBindHintSeen() {
        return AppSettingProvider.getSettings().getBoolean(1, IAppSettingManager.ModuleType.USER, "wx_bind_hint_3", false);
    }

    private void openWxBind() {
        AppNavigator.openWeixinUnbind(this, wxName, wxId);
    }

    private void openWxUnbind() {
        AppNavigator.openHomeLink(this);
    }

    /**
     * The null check makes repeated footer taps register only one receiver; onDestroy unregisters
     * it and clears the field.
     */
    private void registerWxReceiver() {
        if (wxReceiver != null)
            return;

        IntentFilter filter = new IntentFilter();
        filter.addAction("wx_bind_action");
        filter.addAction("wx_unbind_action");
        wxReceiver = new WxBindReceiver();
        registerReceiver(wxReceiver, filter);
    }

    private void reportSubscriptions() {
        //设置和订阅事件的上报
        ArrayList<DeviceBase> devices = adapter.getSelectedDevices();
        ArrayList<FamilyMemberInfo> members = adapter.getSelectedFamilyMembers();
        ArrayList<MsgSettingItem> options = adapter.getSelectedHomeOptions();


        // Settings go to the presenter first; the code below only logs usage events.
        presenter.saveSettings(devices, members, options);

        // options is null-checked, but devices is iterated directly, so getSelectedDevices must
        // return a list.
        if(options != null ){
            for(MsgSettingItem item : options){
                // Options are matched by their exact name text; any other name logs nothing.
                if("新增/删除设备".equals(item.name)){
                    UsageReporter.reportAppBehavior("dongtai-shezhi","dongtai-shezhi-dingyue", "dongtai-shezhi-dingyuesbxz",1, null);
                } else if("家庭属性更新".equals(item.name)){
                    UsageReporter.reportAppBehavior("dongtai-shezhi","dongtai-shezhi-dingyue", "dongtai-shezhi-dingyuejtsxgx",1, null);
                } else if("手动执行场景".equals(item.name)){
                    UsageReporter.reportAppBehavior("dongtai-shezhi","dongtai-shezhi-dingyue", "dongtai-shezhi-dingyuesdzxcj",1, null);
                } else if("自动执行场景".equals(item.name)){
                    UsageReporter.reportAppBehavior("dongtai-shezhi","dongtai-shezhi-dingyue", "dongtai-shezhi-dingyuezdzxcj",1, null);
                }
            }
        }

        for (DeviceBase device : devices) {
            // One event per selected device, so two selected cameras log two events. Both door
            // lock categories share one event, and unlisted categories log nothing.
            switch (device.category) {
                case CentralBox:
                    UsageReporter.reportAppBehavior("dongtai-shezhi", "dongtai-shezhi-dingyue", "dongtai-shezhi-dingyuewg", 1, null);
                    break;
                case IPC:
                    UsageReporter.reportAppBehavior("dongtai-shezhi", "dongtai-shezhi-dingyue", "dongtai-shezhi-dingyuesxj", 1, null);
                    break;
                case Outlet:
                    UsageReporter.reportAppBehavior("dongtai-shezhi", "dongtai-shezhi-dingyue", "dongtai-shezhi-dingyuecz", 1, null);
                    break;
                case Curtain:
                    UsageReporter.reportAppBehavior("dongtai-shezhi", "dongtai-shezhi-dingyue", "dongtai-shezhi-dingyuecl", 1, null);
                    break;
                case MDB:
                    UsageReporter.reportAppBehavior("dongtai-shezhi", "dongtai-shezhi-dingyue", "dongtai-shezhi-dingyuemy", 1, null);
                    break;
                case SensorDoorContact:
                    UsageReporter.reportAppBehavior("dongtai-shezhi", "dongtai-shezhi-dingyue", "dongtai-shezhi-dingyuemc", 1, null);
                    break;
                case SensorInfrared:
                    UsageReporter.reportAppBehavior("dongtai-shezhi", "dongtai-shezhi-dingyue", "dongtai-shezhi-dingyuhw", 1, null);
                    break;
                case Switcher:
                    UsageReporter.reportAppBehavior("dongtai-shezhi", "dongtai-shezhi-dingyue", "dongtai-shezhi-dingyuekg", 1, null);
                    break;
                case DoorLock:
                case DoorLockYW:
                    UsageReporter.reportAppBehavior("dongtai-shezhi", "dongtai-shezhi-dingyue", "dongtai-shezhi-dingyuems", 1, null);
                    break;

            }

        }
    }

    private void markWxHintShown() {
        AppSettingProvider.getSettings().putBoolean(1, IAppSettingManager.ModuleType.USER, "wx_bind_hint_3", true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped when nothing was registered, because unregistering an unknown receiver throws
        // IllegalArgumentException.
        if (wxReceiver != null) {
            unregisterReceiver(wxReceiver);
            wxReceiver = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (pendingRefresh) {
            // The flag is cleared before the presenter check, so one bind broadcast causes at most
            // one reload.
            pendingRefresh = false;
            if (presenter == null) {
                return;
            }
            presenter.loadLinkedAccounts();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_submsg_setting;
    }

    @Override
    public BasePresenter getPresenter() {
        // Created once and cached, so onStart, save and the base class all use the same presenter.
        if (presenter == null)
            presenter = new SubMsgSettingPresenter(this);
        return presenter;
    }

    @Override
    public void bindViews() {
        CustomTitlebar titlebar = (CustomTitlebar)findViewById(R.id.tb_titlebar);
        titlebar.showBackTitleAndRightText(ResourceUtils.getString(R.string.submsg_setting_title), ResourceUtils.getString(R.string.str_gobal_save));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View targetView) {
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        reportSubscriptions();
                        break;
                }
            }
        });

        listView = (ExpandableListView) findViewById(R.id.lv_submsg_setting_listview);
        adapter = new SubMsgSettingAdapter(this);
        // Removes the default expand arrows from group rows.
        listView.setGroupIndicator(null);

        View footer = LayoutInflater.from(this).inflate(R.layout.view_weixin_guide, null);
        // The footer is added before setAdapter, which older Android versions require.
        listView.addFooterView(footer);
        listView.setAdapter(adapter);
        SettingItemView itemView = (SettingItemView) footer.findViewById(R.id.siv_submsg_wx);
        guideText = itemView.getContentTextView();
        guideText.setCompoundDrawablePadding((int) ResourceUtils.getDimension(R.dimen.public_drawable_padding));
        // Starts in the unbound state, with a badge if the hint has not been seen.
        updateWxGuide(false, null, null);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerWxReceiver();
                // The visible label serves as the bound state: the bind-state text opens the
                // screen built from the stored name and id, and any other text goes to the home
                // link screen.
                if (guideText.getText().equals(ResourceUtils.getString(R.string.submsg_wx_guide_bind)))
                    openWxBind();
                else {
                    // The hint is marked and the footer redrawn before leaving, so the badge is
                    // already gone when the user returns.
                    markWxHintShown();
                    updateWxGuide(false, null, null);
                    openWxUnbind();
                }
            }
        });
    }

    /**
     * Does nothing until bindViews has set guideText. The name and id are stored for openWxBind.
     * The badge shows only when not bound and the hint is unseen: bind false with the flag false
     * gives the red shape, and bind true gives 0, meaning no drawable.
     */
    public void updateWxGuide(boolean bind, String name, String id) {
        if(guideText == null) {
            return;
        }
        guideText.setText(ResourceUtils.getString(bind ? R.string.submsg_wx_guide_bind : R.string.submsg_wx_guide_unbind));
        wxName = name;
        wxId = id;
        int resId = !isWxBindHintSeen() && !bind ? R.drawable.shape_round_red_alert_small : 0;
        guideText.setCompoundDrawablesWithIntrinsicBounds(0, 0,  resId, 0);
    }

    public void setAdapterItems(ArrayList<SubMsgSettingAdapter.ItemGroup> items) {
        this.adapter.setGroups(items);
    }

    /**
     * An inner class, so it can set pendingRefresh and call updateWxGuide on this activity
     * directly.
     */
    class WxBindReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;

            if ("wx_bind_action".equals(intent.getAction())) {
                // Only sets a flag; the reload waits for onStart when this activity is back in
                // front.
                pendingRefresh = true;
            } else if ("wx_unbind_action".equals(intent.getAction())) {
                updateWxGuide(false, null, null);
            }
        }
    }
}
