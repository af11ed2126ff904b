/*
 * Runs the ring-call settings screen for one device: the ring-call switch, screen-on switch, call
 * interval, visitor leave-message switch and item, after-ring item and a family member list.
 * initViews reuses a FamilyRingCallPresenter passed in through setPresenter, or builds one around
 * a RingCapability, starts it and wires each control. The presenter pushes state back through the
 * update and refresh methods, and onResume asks it to refresh each time the screen returns. Switch
 * taps send 1 or 0 to the presenter when it is ready for the owner and are undone otherwise.
 * Adding members goes through SelectFamilyMemberActivity, whose result comes back through
 * onActivityResult into applyMemberSelection.
 */
package com.cydalin.ui.mdb.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.user.utils.UserShowGuideUtils;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.guide.dialog.GuideBuilder;
import com.cydalin.ui.mdb.activity.MdbCommentSelectActivity;
import com.cydalin.ui.mdb.activity.SelectFamilyMemberActivity;
import com.cydalin.ui.mdb.capability.RingCapability;
import com.cydalin.ui.mdb.contract.MainView;
import com.cydalin.ui.mdb.presenter.FamilyRingCallPresenter;
import com.cydalin.ui.mdb.view.AddRingCallMemberView;
import com.cydalin.ui.mdb.view.CustomTipsView;
import com.cydalin.ui.message.notify.CallNotifier;
import com.cydalin.ui.view.BaseAlertDialogFragment;
import com.cydalin.ui.view.SettingItemView;

import java.util.ArrayList;
import java.util.List;

public class RingCallFragment extends BaseMdbConfigFragment implements View.OnClickListener {
    /**
     * Comes from setPresenter or is built in initViews; switches check isReadyForOwner, dialog
     * items isReadyToUse and member edits isReadyFull.
     */
    FamilyRingCallPresenter ringCallPresenter;
    private AddRingCallMemberView memberView;
    private SettingItemView leaveMessageConfigItem;
    private SettingItemView leaveMessageItem;
    private SettingItemView screenOnItem, remoteCallIntervalItem;
    /**
     * The view the add-member guide points at.
     */
    private View guideAnchorLayout;
    private SettingItemView ringCallSwitch;
    private SettingItemView afterRingItem;
    /**
     * Puts the device id into the fragment arguments under "deviceId", so it is kept when Android
     * re-creates the fragment.
     */
    public static RingCallFragment newInstance(String deviceId) {
        RingCallFragment fragment = new RingCallFragment();
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The two guides are chained so they never show at once: when the add-member guide was already
     * seen, the screen-on guide is tried directly; otherwise it is tried after the add-member
     * guide is dismissed.
     */
    private void showAddMemberGuide() {
        if (UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MDB_CALL_ADD)) {
            showScreenOnGuide();
            return;
        }
        GuideBuilder guideBuilder = new GuideBuilder();
        guideBuilder.setTarget(UserShowGuideUtils.GuideKey.MDB_CALL_ADD, this.guideAnchorLayout);
        guideBuilder.setDismissListener(new BaseAlertDialogFragment.DismissListener() {
            @Override
            public void onDialogDismissed(BaseAlertDialogFragment baseAlertDialogFragment) {
                RingCallFragment.this.showScreenOnGuide();
            }
        });
        guideBuilder.show(getParentFragmentManager(), UserShowGuideUtils.GuideKey.MDB_CALL_ADD.name());
    }

    private void showScreenOnGuide() {
        // The screen-on guide needs the item to be on screen, since isShown is false when the item
        // or one of its parents is hidden.
        if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MDB_SCREEN_ON) && this.screenOnItem.isShown()) {
            GuideBuilder guideBuilder = new GuideBuilder();
            guideBuilder.setTarget(UserShowGuideUtils.GuideKey.MDB_SCREEN_ON, this.screenOnItem);
            guideBuilder.show(getParentFragmentManager(), UserShowGuideUtils.GuideKey.MDB_SCREEN_ON.name());
        }
    }

    public void setLeaveMessageText(String text) {
        leaveMessageItem.getContentTextView().setText(text);
    }

    public void setIntervalText(String text) {
        remoteCallIntervalItem.getContentTextView().setText(text);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter refreshes on every resume, including the return from a selection dialog or
        // the member selection activity.
        ringCallPresenter.refresh();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.mdb_ring_call_fragment;
    }

    @Override
    public void onClick(View v) {
        // Each item opens the host activity's selection dialog with its own code: 1 for
        // after-ring, 10 for the call interval and 17 for the visitor leave message. The cast
        // requires that the host is an MdbCommentSelectActivity, and taps do nothing while
        // isReadyToUse is false.
        switch (v.getId()) {
            case R.id.mdb_siv_ring_mdb_after_ring:
                if (ringCallPresenter.isReadyToUse()) {
                    ((MdbCommentSelectActivity) activity).showSelectDialog(activity, 1, deviceId);
                    return;
                }
                return;
            case R.id.mdb_siv_ring_remote_call_interval:
                if (ringCallPresenter.isReadyToUse()) {
                    ((MdbCommentSelectActivity) activity).showSelectDialog(activity, 10, device.id);
                    return;
                }
                return;
            case R.id.mdb_siv_visitor_leave_message:
                if (ringCallPresenter.isReadyToUse()) {
                    ((MdbCommentSelectActivity) activity).showSelectDialog(activity, 17, deviceId);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Passes i to the member view's deselectMember.
     */
    public void updateMemberCount(int i) {
        memberView.deselectMember(i);
    }

    @Override
    public void setPresenter(MainView mainView) {
        super.setPresenter(mainView);
        // The cast requires a FamilyRingCallPresenter, and it keeps this field pointing at the
        // same presenter the base class holds.
        ringCallPresenter = (FamilyRingCallPresenter) mainView;
    }


    public void updateLeaveMessageState(boolean state, boolean enable, boolean enableAlpha, boolean syn) {
        // stopLoading ends the spinner that the leave-message switch tap started.
        leaveMessageConfigItem.stopLoading();
        leaveMessageConfigItem.setItemEnabledWithAlpha(enable, enableAlpha);
        leaveMessageConfigItem.getSwitchToggleButton().setChecked(state);
        leaveMessageConfigItem.setSynVisible(syn);
    }

    @Override
    public void initViews(View _view) {
        // A presenter is built only when none was passed in earlier; it wraps the device that
        // DeviceCenter returns for deviceId, which must be an MdbIpcDevice.
        if (this.ringCallPresenter == null) {
            this.ringCallPresenter = new FamilyRingCallPresenter(this,
                    new RingCapability((MdbIpcDevice) DeviceCenter.getInstance().getDevice(deviceId)));
        }
        setPresenter(this.ringCallPresenter);
        // The presenter is started on every initViews call.
        this.ringCallPresenter.start();
        this.ringCallSwitch = _view.findViewById(R.id.mdb_siv_ring_remote_call);
        this.ringCallSwitch.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle's checked state is taken as the user's new choice. When ready, the
                // switch shows a spinner until updateRingCallState stops it, and the choice is
                // sent as 1 for on or 0 for off; otherwise the tap is flipped back.
                if (RingCallFragment.this.ringCallPresenter.isReadyForOwner()) {
                    RingCallFragment.this.ringCallSwitch.startLoading();
                    RingCallFragment.this.ringCallPresenter.setRingCallEnabled(RingCallFragment.this.ringCallSwitch.getSwitchToggleButton().isChecked() ? 1 : 0);
                    return;
                }
                RingCallFragment.this.ringCallSwitch.getSwitchToggleButton().setChecked(!RingCallFragment.this.ringCallSwitch.getSwitchToggleButton().isChecked());
            }
        });
        this.remoteCallIntervalItem = _view.findViewById(R.id.mdb_siv_ring_remote_call_interval);
        this.remoteCallIntervalItem.setOnClickListener(this);
        this.screenOnItem = _view.findViewById(R.id.mdb_siv_ring_mdb_screen_on);
        this.screenOnItem.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same pattern as the ring-call switch: the new state goes out as 1 or 0
                // through setCallInterval, with a spinner until updateScreenOnState runs.
                if (RingCallFragment.this.ringCallPresenter.isReadyForOwner()) {
                    int status = RingCallFragment.this.screenOnItem.getSwitchToggleButton().isChecked() ? 1 : 0;
                    SpLogger.logDebug("RingCallFragment", "mRingScreenOn status:" + status);
                    RingCallFragment.this.screenOnItem.startLoading();
                    RingCallFragment.this.ringCallPresenter.setCallInterval(status);
                    return;
                }
                RingCallFragment.this.screenOnItem.getSwitchToggleButton().setChecked(!RingCallFragment.this.screenOnItem.getSwitchToggleButton().isChecked());
            }
        });
        this.leaveMessageConfigItem = _view.findViewById(R.id.mdb_siv_visitor_leave_message_config);
        this.leaveMessageConfigItem.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the new leave-message state as 1 or 0; updateLeaveMessageState later stops
                // the spinner and sets the confirmed state.
                if (RingCallFragment.this.ringCallPresenter.isReadyForOwner()) {
                    int status = RingCallFragment.this.leaveMessageConfigItem.getSwitchToggleButton().isChecked() ? 1 : 0;
                    RingCallFragment.this.leaveMessageConfigItem.startLoading();
                    RingCallFragment.this.ringCallPresenter.setLeaveMessageSwitch(status);
                    return;
                }
                RingCallFragment.this.leaveMessageConfigItem.getSwitchToggleButton().setChecked(!RingCallFragment.this.leaveMessageConfigItem.getSwitchToggleButton().isChecked());
            }
        });
        // Visibility follows isUsingRingCall only once, when the views are set up.
        this.leaveMessageConfigItem.setVisibility(this.ringCallPresenter.isUsingRingCall() ? View.VISIBLE : View.GONE);
        this.leaveMessageItem = _view.findViewById(R.id.mdb_siv_visitor_leave_message);
        this.afterRingItem = _view.findViewById(R.id.mdb_siv_ring_mdb_after_ring);
        CustomTipsView captureTips = (CustomTipsView) _view.findViewById(R.id.ctv_ring_capture_tips);
        CustomTipsView callTips = (CustomTipsView) _view.findViewById(R.id.ctv_ring_call_tips);
        // Devices that support visitor leave messages get the leave-message item and both tips
        // instead of the after-ring item; other devices get only the after-ring item. Only the
        // visible one of the two items receives the click listener.
        if (this.device.supportsVisitorLeaveMessage()) {
            this.leaveMessageItem.setOnClickListener(this);
            this.leaveMessageItem.setVisibility(View.VISIBLE);
            this.afterRingItem.setVisibility(View.GONE);
            captureTips.setVisibility(View.VISIBLE);
            captureTips.setOnTipclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both tips open the visitor cloud view for this device, with filter 1 from
                    // the capture tip and 2 from the call tip.
                    AppNavigator.openVisitorCloudFiltered((Context) RingCallFragment.this.getActivity(), RingCallFragment.this.deviceId, 1);
                }
            });
            callTips.setVisibility(View.VISIBLE);
            callTips.setOnTipclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppNavigator.openVisitorCloudFiltered((Context) RingCallFragment.this.getActivity(), RingCallFragment.this.deviceId, 2);
                }
            });
        } else {
            this.afterRingItem.setOnClickListener(this);
            this.leaveMessageItem.setVisibility(View.GONE);
            this.afterRingItem.setVisibility(View.VISIBLE);
            captureTips.setVisibility(View.GONE);
            callTips.setVisibility(View.GONE);
        }
        ImageButton addButton = (ImageButton) _view.findViewById(R.id.btn_add_person);
        this.guideAnchorLayout = _view.findViewById(R.id.mdb_rl_add_layout);
        this.memberView = (AddRingCallMemberView) _view.findViewById(R.id.aiv_add_person);
        this.memberView.setAddButton(addButton);
        this.memberView.setOnOperateListener(new AddRingCallMemberView.OperateListener<List<FamilyMemberInfo>>() {
            @Override
            public void onAddClicked(List<FamilyMemberInfo> list) {
                RingCallFragment ringCallFragment = RingCallFragment.this;
                // Adding and removing members are ignored until the presenter reports isReadyFull.
                if (ringCallFragment.ringCallPresenter.isReadyFull()) {
                    RingCallFragment.this.openMemberSelect(list, ringCallFragment);
                }
            }

            @Override
            public void onMemberRemoved(int i, List<FamilyMemberInfo> list) {
                if (RingCallFragment.this.ringCallPresenter.isReadyFull()) {
                    // A removal passes the index and list with false, while a returned selection
                    // in onActivityResult passes index 0 with true.
                    RingCallFragment.this.ringCallPresenter.applyMemberSelection(i, list, false);
                }
            }
        });
        // Runs on every initViews call, with the host activity.
        CallNotifier.getInstance().showFullScreenTipIfNeeded(activity);
    }


    /**
     * checked is the checked state, enable and enableAlpha go to setItemEnabledWithAlpha, and syn
     * shows the sync marker.
     */
    public void updateScreenOnState(boolean checked, boolean enable, boolean enableAlpha, boolean syn) {
        // Stops the spinner that the screen-on tap started, then shows the state the presenter
        // confirmed.
        screenOnItem.stopLoading();
        screenOnItem.setItemEnabledWithAlpha(enable, enableAlpha);
        screenOnItem.getSwitchToggleButton().setChecked(checked);
        screenOnItem.setSynVisible(syn);
    }


    public void updateRingCallState(boolean checked, boolean enable, boolean enableAlpha, boolean syn) {
        // Stops the spinner that the ring-call tap started, then shows the state the presenter
        // confirmed.
        ringCallSwitch.stopLoading();
        ringCallSwitch.setItemEnabledWithAlpha(enable, enableAlpha);
        ringCallSwitch.getSwitchToggleButton().setChecked(checked);
        ringCallSwitch.setSynVisible(syn);
    }


    /**
     * enable and enableAlpha are ignored while the ring interval is 0. Only the sync marker follows
     * syn in that case.
     */
    public void updateIntervalState(boolean enable, boolean enableAlpha, boolean syn) {
        remoteCallIntervalItem.setSynVisible(syn);
        // The interval item stays disabled while the ring interval is 0
        if (this.ringCallPresenter.getRingInterval() == 0) {
            this.remoteCallIntervalItem.setItemEnabledWithAlpha(false, false);
        } else {
            this.remoteCallIntervalItem.setItemEnabledWithAlpha(enable, enableAlpha);
        }
    }

    public void updateLeaveMessageItem(boolean state, boolean enabled, boolean sync) {
        // The arrow follows state, and the item is enabled only when state and enabled both hold,
        // while the alpha flag follows enabled alone; for example state false with enabled true
        // gives setItemEnabledWithAlpha(false, true).
        leaveMessageItem.setItemArrow(state);
        leaveMessageItem.setSynVisible(sync);
        leaveMessageItem.setItemEnabledWithAlpha(state && enabled, enabled);
    }


    /**
     * The member list is refreshed before the guides are tried, so each refresh tries the guide
     * chain again, with isGuideShown deciding what appears.
     */
    public void refreshMembers(List<FamilyMemberInfo> list, boolean setArrow, boolean sync) {
        memberView.setItemsEnabled(setArrow, sync);
        memberView.setMemberInfos(list);
        showAddMemberGuide();
    }

    /**
     * Does nothing unless the device exists and isRemoteConnected is true. The list must be an
     * ArrayList, since it is cast for the serializable extra, and the activity is started from
     * baseFragment, so the result arrives at that fragment under request code 4103.
     */
    public void openMemberSelect(List<FamilyMemberInfo> list, androidx.fragment.app.Fragment baseFragment) {
        DeviceBase device = this.device;
        if (device != null && device.isRemoteConnected()) {
            Intent intent = new Intent(baseFragment.getContext(), SelectFamilyMemberActivity.class);
            intent.putExtra("family_member_list", (ArrayList) list);
            baseFragment.startActivityForResult(intent, 4103);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any non-null intent is applied as the selected member list, whatever requestCode and
        // resultCode hold.
        if (intent != null) {
            // The extra is read under the same key that openMemberSelect used to send the current
            // list.
            ArrayList selectedMembers = (ArrayList) intent.getSerializableExtra("family_member_list");
            ringCallPresenter.applyMemberSelection(0, selectedMembers, true);
        }
    }
}
